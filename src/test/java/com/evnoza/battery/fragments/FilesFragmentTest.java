/*
 * Tests the vault's file browser: listing, creating and entering folders, copy, move and paste,
 * delete and unhide, files shared in from other apps, and opening a file in a viewer. The helpers
 * seed the provider directly. folder() makes a directory under a random path plus a paths row;
 * hide() adds a files row and writes the display name as the file's content. file() resolves a row
 * back to its disk location through its paths row. shown() joins the listed names in order,
 * assertShown() polls for an expected list, and select() and open() act on rows by name.
 */
package com.evnoza.battery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.battery.App;
import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.R;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

public class FilesFragmentTest extends AppTestCase
{
	ListView list()
	{
		return (ListView) activity.findViewById(R.id.list);
	}
	
	String shown()
	{
		StringBuilder builder = new StringBuilder();
		// Reads names from the adapter's cursor rows in display order; the asserts show folders
		// first, then files, each alphabetical.
		for(int i = 0; i < list().getAdapter().getCount(); i++)
		{
			Cursor row = (Cursor) list().getAdapter().getItem(i);
			builder.append(row.getString(row.getColumnIndex("name"))).append(' ');
		}
		return builder.toString().trim();
	}
	
	void assertShown(String names) throws Exception
	{
		waitFor(() -> shown().equals(names));
	}
	
	int position(String name)
	{
		// Returns -1 when the name is absent; with duplicates, as in "Work Work top.txt", the
		// first match is taken.
		return java.util.Arrays.asList(shown().split(" ")).indexOf(name);
	}
	
	View select(String name)
	{
		View row = list().getAdapter().getView(position(name), null, list());
		// Clicking the row's icon toggles selection rather than opening the row.
		row.findViewById(R.id.icon).performClick();
		return row;
	}
	
	void open(String name)
	{
		int position = position(name);
		list().performItemClick(null, position, list().getAdapter().getItemId(position));
	}
	
	long folder(String name, Long parent)
	{
		// Each folder's directory lives at a random slash-prefixed path in the vault; the row
		// keeps that path apart from the display name.
		String path = "/" + UUID.randomUUID();
		FileSystemHelper.getAbsoluteFile(path).mkdir();
		return insert(HiddenData.Tables.Paths.CONTENT_URI, "name", name, "parent", parent, "path", path);
	}
	
	File file(long id)
	{
		Cursor row = activity.getContentResolver().query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_URI, id), null, null, null, null);
		row.moveToFirst();
		String file = row.getString(row.getColumnIndex("file"));
		// A null path column means the vault root; otherwise the file sits in its folder's
		// directory.
		Cursor path = row.isNull(row.getColumnIndex("path")) ? null : activity.getContentResolver().query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_URI, row.getLong(row.getColumnIndex("path"))), null, null, null, null);
		row.close();
		if(path == null) return FileSystemHelper.getAbsoluteFile(file);
		path.moveToFirst();
		File result = FileSystemHelper.getAbsoluteFile(path.getString(path.getColumnIndex("path")), file);
		path.close();
		return result;
	}
	
	long hide(String name, String type, Long folder, String origin) throws Exception
	{
		// The disk file name is a random UUID, unrelated to the display name.
		long id = insert(HiddenData.Tables.Files.CONTENT_URI, "name", name, "type", type, "file", UUID.randomUUID(), "path", folder, "origin", origin);
		FileOutputStream out = new FileOutputStream(file(id));
		out.write(name.getBytes("UTF-8"));
		out.close();
		return id;
	}
	
	long count(String table, String selection)
	{
		// Queries by table name appended to the provider's base URI, e.g. "paths" or "files".
		Cursor cursor = activity.getContentResolver().query(android.net.Uri.withAppendedPath(HiddenData.CONTENT_URI, table), null, selection, null, null);
		long count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	void confirm()
	{
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmed action's posted work run.
		idle(10);
	}
	
	@Test
	public void theVaultListsCreatesOpensAndLeavesFolders() throws Exception
	{
		start(new Intent());
		hide("notes.txt", "text/plain", null, null);
		folder("Work", null);
		login();
		click(R.id.files);
		assertShown("Work notes.txt");
		// Hints start out visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hints).getVisibility());
		
		// Create opens a dialog whose view is the name field; Trips is typed there and confirmed.
		click(R.id.create);
		((TextView) shadowOf(dialog()).getView()).setText("Trips");
		confirm();
		assertShown("Trips Work notes.txt");
		// The new folder is a top-level paths row whose directory exists on disk.
		Cursor trips = activity.getContentResolver().query(HiddenData.Tables.Paths.CONTENT_URI, new String[] { "path" }, "name = 'Trips' AND parent IS NULL", null, null);
		trips.moveToFirst();
		assertTrue(FileSystemHelper.getAbsoluteFile(trips.getString(0)).isDirectory());
		trips.close();
		
		// An empty folder lists nothing, and Back returns to its parent rather than leaving the
		// screen.
		open("Work");
		assertShown("");
		activity.onBackPressed();
		assertShown("Trips Work notes.txt");
		
		// The hint stops showing once dismissed
		click(R.id.remove);
		assertFalse(App.Settings.doShowFilesHint());
		// Back from the help page returns to the top folder, and the next Back to the areas
		click(R.id.help);
		activity.onBackPressed();
		assertShown("Trips Work notes.txt");
		activity.onBackPressed();
		assertTrue(current() instanceof AreasFragment);
		click(R.id.files);
		assertShown("Trips Work notes.txt");
		// The dismissed hint stays hidden on reopening, since the setting keeps it off.
		assertEquals(View.GONE, activity.findViewById(R.id.hints).getVisibility());
	}
	
	@Test
	public void copyAndMoveThenPasteTakeFilesAndFoldersWithTheirContents() throws Exception
	{
		start(new Intent());
		long work = folder("Work", null);
		long sub = folder("Sub", work);
		hide("plan.txt", "text/plain", work, null);
		long deep = hide("deep.txt", "text/plain", sub, null);
		folder("Archive", null);
		long top = hide("top.txt", "text/plain", null, null);
		login();
		click(R.id.files);
		assertShown("Archive Work top.txt");
		
		// Paste before any Cut or Copy only shows a toast.
		click(R.id.paste);
		assertEquals("Must first Cut or Copy.", ShadowToast.getTextOfLatestToast());
		View row = select("Work");
		// Selection is kept apart from the views: a freshly built row for Work also shows as
		// checked.
		assertTrue(((Checkable) row).isChecked() && ((Checkable) list().getAdapter().getView(position("Work"), null, list())).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tools).getVisibility());
		click(R.id.copy);
		// The copy and move help stops showing once its box is ticked
		AlertDialog help = dialog();
		((ViewGroup) shadowOf(help).getView()).getChildAt(0).performClick();
		help.dismiss();
		open("Archive");
		assertShown("");
		// Pasting the copied Work into Archive copies its whole tree: Work with Sub and plan.txt,
		// and Sub with deep.txt.
		click(R.id.paste);
		assertShown("Work");
		open("Work");
		assertShown("Sub plan.txt");
		open("Sub");
		assertShown("deep.txt");
		// The copy is the deep.txt row with another ID, and its disk file holds the same bytes.
		Cursor copy = activity.getContentResolver().query(HiddenData.Tables.Files.CONTENT_URI, new String[] { "_id" }, "name = 'deep.txt' AND _id != " + deep, null, null);
		copy.moveToFirst();
		assertEquals("deep.txt", new String(Files.readAllBytes(file(copy.getLong(0)).toPath()), "UTF-8"));
		copy.close();
		// Five paths: Work, Sub and Archive plus the copied Work and Sub.
		assertEquals(5, count("paths", null));
		
		// Three Backs climb from Sub through Work and Archive to the top.
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onBackPressed();
		assertShown("Archive Work top.txt");
		// A folder never goes into itself or its own subfolders
		select("Work");
		click(R.id.move);
		// The help dialog does not open again once its box was ticked, so the latest dialog is
		// still the earlier one.
		assertEquals(help, dialog());
		open("Work");
		assertShown("Sub plan.txt");
		open("Sub");
		assertShown("deep.txt");
		// Pasting Work into its own Sub is refused: Work stays a top-level folder.
		click(R.id.paste);
		assertEquals(1, count("paths", "parent IS NULL AND _id = " + work));
		activity.onBackPressed();
		activity.onBackPressed();
		assertShown("Archive Work top.txt");
		
		// A file and a folder are moved together into Archive; the file's disk location changes,
		// the old one is gone, and Work no longer has a null parent.
		File before = file(top);
		select("top.txt");
		select("Work");
		click(R.id.move);
		open("Archive");
		click(R.id.paste);
		// Archive now lists both the copied Work and the moved one.
		assertShown("Work Work top.txt");
		assertEquals("top.txt", new String(Files.readAllBytes(file(top).toPath()), "UTF-8"));
		assertFalse(before.exists());
		assertEquals(0, count("paths", "parent IS NULL AND _id = " + work));
	}
	
	@Test
	public void deleteAndUnhideEmptyTheVault() throws Exception
	{
		start(new Intent());
		long work = folder("Work", null);
		// plan.txt sits in Work to check that deleting the folder also removes its files and its
		// directory.
		File plan = file(hide("plan.txt", "text/plain", work, null));
		// letter.txt records an origin on external storage, so unhiding writes it back there.
		File origin = new File(Environment.getExternalStorageDirectory(), "Documents/letter.txt");
		hide("letter.txt", "text/plain", null, origin.getPath());
		hide("clip.mp4", "video/mp4", null, null);
		hide("lost.txt", "text/plain", null, null);
		// A second clip.mp4 inside Old, which collides with the first when both are unhidden.
		hide("clip.mp4", "video/mp4", folder("Old", null), null);
		login();
		click(R.id.files);
		assertShown("Old Work clip.mp4 letter.txt lost.txt");
		
		// Delete with nothing selected only shows a toast.
		click(R.id.delete);
		assertEquals("Nothing selected.", ShadowToast.getTextOfLatestToast());
		select("Work");
		click(R.id.delete);
		confirm();
		assertShown("Old clip.mp4 letter.txt lost.txt");
		assertEquals(0, count("paths", "_id = " + work) + count("files", "name = 'plan.txt'"));
		// Both the file and its folder's directory are gone from disk.
		assertFalse(plan.exists() || plan.getParentFile().exists());
		
		Cursor lost = activity.getContentResolver().query(HiddenData.Tables.Files.CONTENT_URI, new String[] { "_id" }, "name = 'lost.txt'", null, null);
		lost.moveToFirst();
		// Removing lost.txt's disk file makes its unhide fail.
		file(lost.getLong(0)).delete();
		lost.close();
		select("clip.mp4");
		select("letter.txt");
		select("lost.txt");
		// Old's clip.mp4 finds the first in its place and stays hidden, and so does Old
		select("Old");
		click(R.id.unhide);
		confirm();
		// Unhidden files leave the list; Old and the failed lost.txt remain.
		assertShown("Old lost.txt");
		assertEquals("letter.txt", new String(Files.readAllBytes(origin.toPath()), "UTF-8"));
		// A video with no recorded origin lands in the public Movies directory.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4").exists());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Unable to unhide file: lost.txt (Source not found)"));
	}
	
	void share(Intent intent) throws Exception
	{
		// Resolves the intent as Android would and starts the activity it names, so the manifest's
		// share filters are tested too.
		String name = activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
	}
	
	@Test
	public void filesSharedToTheAppAreHiddenAtTheTopAndUnhideWritesThemBack() throws Exception
	{
		start(new Intent());
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		ArrayList<Uri> streams = new ArrayList<Uri>();
		for(String name : new String[] { "a.png", "b.png", "notes.txt" })
		{
			Files.write(new File(dir, name).toPath(), name.getBytes("UTF-8"));
			streams.add(Uri.fromFile(new File(dir, name)));
		}
		// One single share of notes.txt, then a multiple share of the two PNGs, whose toast counts
		// 2.
		share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, streams.remove(2)));
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		assertEquals("2 files hidden.", ShadowToast.getTextOfLatestToast());
		// Sharing a missing file shows a toast and adds no row, leaving three.
		share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dir, "gone.txt"))));
		assertTrue(ShadowToast.showedToast("Unable to hide gone.txt"));
		assertEquals(3, count("files", null));
		
		login();
		click(R.id.files);
		assertShown("a.png b.png notes.txt");
		Cursor rows = activity.getContentResolver().query(HiddenData.Tables.Files.CONTENT_URI, null, "path IS NULL", null, null);
		// Each hidden file reads back through the provider with its own content, and its source in
		// Downloads is gone.
		while(rows.moveToNext())
		{
			String name = rows.getString(rows.getColumnIndex("name"));
			InputStream in = activity.getContentResolver().openInputStream(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, rows.getLong(0)));
			assertEquals(name, new String(in.readAllBytes(), "UTF-8"));
			in.close();
			assertFalse(new File(dir, name).exists());
		}
		rows.close();
		
		select("notes.txt");
		click(R.id.unhide);
		confirm();
		assertShown("a.png b.png");
		// Unhide writes notes.txt back to the Downloads directory it was shared from.
		assertEquals("notes.txt", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath()), "UTF-8"));
	}
	
	@Test
	public void aFileOpensInAViewerThroughTheProviderOrAsAChosenType() throws Exception
	{
		start(new Intent());
		long notes = hide("notes.txt", "text/plain", null, null);
		hide("data.bin", "application/x-unknown", null, null);
		// The intent the fake viewer is registered for: the file's content URI, typed text/plain.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, notes), "text/plain");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.example.viewer";
		viewer.activityInfo.name = "Viewer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
		login();
		click(R.id.files);
		assertShown("data.bin notes.txt");
		
		open("notes.txt");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(view.getData(), started.getData());
		// The viewer gets a read grant, and the URI serves the file's content through the
		// provider.
		assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream in = activity.getContentResolver().openInputStream(started.getData());
		assertEquals("notes.txt", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		
		open("data.bin");
		confirm();
		assertEquals("Text file,Image file,Video file,Music File", String.join(",", shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
	}
}
