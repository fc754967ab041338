package com.evnoza.battery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.evnoza.activities.SubscribeActivity;
import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.R;
import com.evnoza.battery.activities.FbActivity;
import com.evnoza.battery.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuFragmentTest extends AppTestCase
{
	ResolveInfo target(String packageName, String label)
	{
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}
	
	String next()
	{
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
	
	@Test
	public void theMenuSharesAndOpensEachScreen()
	{
		login();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target("com.facebook.katana", "Facebook"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target("com.example.mail", "Mail"));
		MenuBuilder menu = new MenuBuilder(activity);
		((MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("menu")).onCreateOptionsMenu(menu, null);
		SubMenu targets = menu.addSubMenu("Share");
		((ShareActionProvider) menu.findItem(R.id.menu_share).getActionProvider()).onPrepareSubMenu(targets);
		assertEquals("Facebook Mail", targets.getItem(0).getTitle() + " " + targets.getItem(1).getTitle());
		
		targets.performIdentifierAction(0, 0);
		assertEquals(FbActivity.class.getName(), next());
		targets.performIdentifierAction(1, 0);
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.mail " + activity.getString(R.string.message_share), shared.getComponent().getPackageName() + " " + shared.getStringExtra(Intent.EXTRA_TEXT));
		
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), next());
		shadowOf(activity).clickMenuItem(R.id.action_subscribe);
		assertEquals("battery_plus_monthly", shadowOf(activity).peekNextStartedActivity().getStringExtra("sku"));
		assertEquals(SubscribeActivity.class.getName(), next());
		shadowOf(activity).clickMenuItem(R.id.action_help);
		assertTrue(current() instanceof TourFragment);
		shadowOf(activity).clickMenuItem(R.id.action_faq);
		assertEquals("file:///android_asset/faq.html", current().getArguments().getString("url"));
		shadowOf(activity).clickMenuItem(R.id.action_privacy);
		assertEquals(activity.getString(R.string.privacy_policy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
