/*
 * Adds the main options menu to the host activity and handles its items: settings, subscribe,
 * context help, FAQ, privacy policy and sharing. The share item gets a plain text intent and a
 * listener that, for one package name, replaces the normal share with FbActivity. Settings and
 * that share path both start activities with request code 1234 after setAllowKill(false), and
 * onActivityResult turns allow-kill back on when that code returns.
 */
package com.evnoza.battery.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.evnoza.activities.SubscribeActivity;
import com.evnoza.battery.R;
import com.evnoza.battery.activities.FbActivity;
import com.evnoza.battery.activities.MainActivity;
import com.evnoza.battery.activities.SettingsActivity;
import com.evnoza.battery.helpers.FlurryHelper;
import com.evnoza.utilities.PrivacyUtils;

import java.util.Locale;

public class MenuFragment extends SherlockFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected on this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    getSherlockActivity().getSupportMenuInflater().inflate(R.menu.main, menu);

    MenuItem shareActionItem = menu.findItem(R.id.menu_share);
    ShareActionProvider actionProvider = (ShareActionProvider) shareActionItem.getActionProvider();

    // The provider records chosen targets in this file to rank them in its list.
    actionProvider.setShareHistoryFileName("share_history.xml");
    actionProvider.setShareIntent(createShareIntent());
    actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
      @Override
      public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
        // Returning false lets the provider send the share intent as usual; true means the choice
        // was handled here.
        boolean result = false;

          ComponentName cn = intent.getComponent();

          FlurryHelper.logAppShared(cn.getPackageName());

          // For this one package the share goes to FbActivity instead, with request code 1234 so
          // that onActivityResult re-enables kill afterwards.
          if (cn.getPackageName().equalsIgnoreCase("com.facebook.katana")) {
              MainActivity context = (MainActivity) getActivity();

              context.setAllowKill(false);

              MenuFragment.this.getActivity().startActivityForResult(new Intent(getActivity(), FbActivity.class), 1234);

              result = true;
          }

        return result;
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_settings:
        MainActivity context = (MainActivity) getActivity();

        context.setAllowKill(false);

        getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 1234);

        return true;
      case R.id.action_subscribe:
        context = (MainActivity) getActivity();

        context.setAllowKill(false);

        Intent intent = new Intent(getActivity(), SubscribeActivity.class);

        intent.putExtra("sku", getString(R.string.sku).toLowerCase(Locale.US));

        getActivity().startActivity(intent);
        // Unlike the other items this breaks instead of returning true, so it falls through to
        // super.onOptionsItemSelected, as the privacy item does.
        break;
      case R.id.action_help:
        MainActivity activity = (MainActivity) getActivity();
        // Help depends on which fragment currently fills R.id.content. Each instanceof check runs
        // on its own, an AreasFragment opens the tour through onAreaSelected instead of showHelp,
        // and with no match nothing is shown but the item still counts as handled.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);

        if (fragment instanceof AreasFragment)
          activity.onAreaSelected(R.id.tour);
        if (fragment instanceof LogsFragment)
          activity.showHelp(R.id.help_logs);

        if (fragment instanceof FilesFragment)
          activity.showHelp(R.id.help_files);

        if (fragment instanceof PeopleFragment)
          activity.showHelp(R.id.help_people);
        if (fragment instanceof PersonFragment)
          activity.showHelp(R.id.help_person);

        if (fragment instanceof BrowserFragment)
          activity.showHelp(R.id.help_browser);

        return true;
      case R.id.action_faq:
        activity = (MainActivity) getActivity();

        activity.showHelp(R.id.help_faq);

        return true;
      case R.id.action_privacy:
        PrivacyUtils.showPrivacyPolicy(getActivity());
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Settings and Facebook sharing both use this request code
    if (requestCode == 1234) {
        MainActivity context = (MainActivity) getActivity();

        context.setAllowKill(true);
    }
  }

  /**
   * Plain text carrying R.string.message_share; it is built once, when the menu is created.
   */
  private Intent createShareIntent() {
    return ShareCompat.IntentBuilder.from(getActivity())
            .setType("text/plain")
            .setText(getActivity().getText(R.string.message_share))
            .getIntent();
  }
}
