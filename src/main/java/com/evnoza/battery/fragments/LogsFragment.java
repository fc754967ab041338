/*
 * Shows one combined log of calls and messages, read through a cursor loader over
 * HiddenData.Views.Logs, and lets the user reopen, delete or clear its entries. onCreateView
 * builds the list, the subscription banner and the buttons. onActivityCreated, onResume and reload
 * all restart the loader with id R.id.loader_logs, and onLoadFinished swaps each new cursor into
 * the shared adapter field. Tapping a row opens the composer or the dialer by the row's type
 * column, a long press confirms and then deletes one entry by its entry_id, and the clear button
 * deletes every row behind four content URIs. Before starting another activity the code calls
 * setAllowKill(false) on MainActivity, and onResume sets it back to true.
 */
package com.evnoza.battery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.activities.SubscribeActivity;
import com.evnoza.battery.App;
import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;
import com.evnoza.battery.activities.MainActivity;
import com.evnoza.battery.adapters.LogCursorAdapter;
import com.evnoza.battery.helpers.ContactsHelper;
import com.evnoza.battery.helpers.FlurryHelper;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.battery.widgets.MainWidget;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.mms.ui.ComposeMessageActivity;
import com.evnoza.providers.Telephony;

import java.util.Locale;

public class LogsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Starts with a null cursor and receives each loaded cursor in onLoadFinished; the click
   * handlers read their rows back through it.
   */
  LogCursorAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_logs, null, false);

    AppTheme.apply(view);

    final TextView text = (TextView) view.findViewById(R.id.text);

    // checkSubscription gives an immediate answer that sets the banner now, and the callback may
    // set it again later. The callback first checks getActivity() so that a late result after
    // detachment leaves the view alone. When subscribed the banner is hidden, otherwise it is
    // shown and tapping it opens the subscribe screen.
    if (App.SubscriptionManager.checkSubscription(new SubscriptionManager.CheckCallback() {
      @Override
      public void onCheckSubscriptionResult(boolean subscribed) {
        Activity activity = getActivity();

        if (activity != null) {
          if (subscribed) {
            text.setVisibility(View.GONE);
          } else {
            text.setVisibility(View.VISIBLE);
          }
        }
      }
    })) {
      text.setVisibility(View.GONE);
    } else {
      text.setVisibility(View.VISIBLE);
    }

    text.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity) getActivity()).setAllowKill(false);

        Intent intent = new Intent(getActivity(), SubscribeActivity.class);

        intent.putExtra("sku", getString(R.string.sku).toLowerCase(Locale.US));

        getActivity().startActivity(intent);
      }
    });

    ListView list = (ListView) view.findViewById(R.id.list);

    // Shown whenever the adapter has no rows, which includes the time before the first load, when
    // the cursor is still null.
    list.setEmptyView(view.findViewById(R.id.empty));

    adapter = new LogCursorAdapter(getActivity(), null);

    list.setAdapter(adapter);

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // getItem returns the adapter's cursor already moved to the tapped position, so the column
        // reads below refer to that row.
        Cursor cursor = (Cursor) adapter.getItem(index);

        String type = cursor.getString(cursor.getColumnIndex("type"));
        long person = cursor.getLong(cursor.getColumnIndex("person_id"));
        // The number column is read as a long and turned by ContactsHelper.getNumber into the
        // string placed in the sms: and tel: URIs below.
        String number = ContactsHelper.getNumber(getActivity(), cursor.getLong(cursor.getColumnIndex("number")));

        // All three message types open the same composer with request code 900, prefilled with the
        // row's number.
        if (type.equals("mms") ||
            type.equals("sms") ||
            type.equals("text")) {
          MainActivity context = (MainActivity) getActivity();

          context.setAllowKill(false);

          context.startActivityForResult(
                  new Intent(context, ComposeMessageActivity.class)
                          .setData(Uri.parse("sms:" + number)),
                  900);
        }

        if (type.equals("call")) {
          // The dialer opens only if the row's person_id still has a row in the People table; a
          // null cursor or an empty result does nothing. A non-null cursor is closed in both
          // cases.
          Cursor c = getActivity().getContentResolver().query(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, person), null, null, null, null);

          if (c != null) {
            if (c.moveToFirst()) {
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));

              getActivity().startActivity(intent);
            }

            c.close();
          }
        }
      }
    });

    list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        Cursor cursor = (Cursor) adapter.getItem(index);

        String type = cursor.getString(cursor.getColumnIndex("type"));
        // entry_id, not the list row id, is the key appended to the delete URI of the table that
        // the type names.
        final long entry = cursor.getLong(cursor.getColumnIndex("entry_id"));

        // Each type maps to its own URI: call and text to HiddenData tables, mms and sms to
        // Telephony. A type matching none of the four shows no dialog, but the press is still
        // consumed.
        if (type.equals("call")) {

          new AlertDialog.Builder(getActivity())
                  .setTitle("Delete Confirmation")
                  .setMessage("Are you sure you want to delete this call?")
                  .setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // The event is tagged "individual" here and "all" in the clear-all path.
                      FlurryHelper.logLogsCleared("individual");

                      getActivity().getContentResolver().delete(ContentUris.withAppendedId(HiddenData.Tables.Calls.CONTENT_ID_URI_BASE, entry), null, null);

                      // Refreshes MainWidget so it reflects the deleted entry.
                      MainWidget.doUpdate(getActivity());
                    }
                  })
                  .setNegativeButton(R.string.label_delete_no, null)
                  .show();

        } else if (type.equals("text")) {

          new AlertDialog.Builder(getActivity())
                  .setTitle("Delete Confirmation")
                  .setMessage("Are you sure you want to delete this text?")
                  .setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      FlurryHelper.logLogsCleared("individual");

                      getActivity().getContentResolver().delete(ContentUris.withAppendedId(HiddenData.Tables.Texts.CONTENT_ID_URI_BASE, entry), null, null);

                      MainWidget.doUpdate(getActivity());
                    }
                  })
                  .setNegativeButton(R.string.label_delete_no, null)
                  .show();

        } else if (type.equals("mms")) {

          new AlertDialog.Builder(getActivity())
                  .setTitle("Delete Confirmation")
                  .setMessage("Are you sure you want to delete this message?")
                  .setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      FlurryHelper.logLogsCleared("individual");

                      getActivity().getContentResolver().delete(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, entry), null, null);

                      MainWidget.doUpdate(getActivity());

                      // Restarts the logs loader so the list queries again after the Telephony
                      // delete.
                      reload();
                    }
                  })
                  .setNegativeButton(R.string.label_delete_no, null)
                  .show();

        } else if (type.equals("sms")) {

          new AlertDialog.Builder(getActivity())
                  .setTitle("Delete Confirmation")
                  .setMessage("Are you sure you want to delete this message?")
                  .setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      FlurryHelper.logLogsCleared("individual");

                      getActivity().getContentResolver().delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, entry), null, null);

                      MainWidget.doUpdate(getActivity());

                      reload();
                    }
                  })
                  .setNegativeButton(R.string.label_delete_no, null)
                  .show();
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
      }
    });

    view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Clear Confirmation")
                .setMessage("Are you sure you want to clear the entire log?\nMessages and call entries will be PERMANENTLY removed!")
                .setPositiveButton(R.string.label_clear_yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    FlurryHelper.logLogsCleared("all");

                    // A null selection deletes every row behind each URI, so messages go from both
                    // Telephony tables and both HiddenData tables, then calls.
                    getActivity().getContentResolver().delete(Telephony.Mms.CONTENT_URI, null, null);
                    getActivity().getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
                    getActivity().getContentResolver().delete(HiddenData.Tables.Texts.CONTENT_URI, null, null);
                    getActivity().getContentResolver().delete(HiddenData.Tables.Calls.CONTENT_URI, null, null);

                    MainWidget.doUpdate(getActivity());
                  }
                })
                .setNegativeButton(R.string.label_clear_no, null)
                .show();
      }
    });

    view.findViewById(R.id.begin).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity context = (MainActivity) getActivity();

        context.setAllowKill(false);

        // Started through the fragment rather than the activity, so the result for request code
        // 900 is routed back to this fragment.
        LogsFragment.this.startActivityForResult(new Intent(getActivity(), ComposeMessageActivity.class), 900);
      }
    });

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Mark all calls as seen
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        ContentValues values = new ContentValues();

        values.put("new", 0);

        Context context = getActivity();

        if (context != null) {
          context.getContentResolver().update(HiddenData.Tables.Calls.CONTENT_URI, values, null, null);

          MainWidget.doUpdate(context);
        }

        return null;
      }
    }.execute();

    // restartLoader drops any earlier loader with this id and queries afresh; onResume does the
    // same again, so returning to the screen always reloads.
    getActivity().getSupportLoaderManager().restartLoader(R.id.loader_logs, null, LogsFragment.this);
  }

  @Override
  public void onResume() {
    super.onResume();

    MainActivity context = (MainActivity) getActivity();

    // Turns allow-kill back on once the user returns from an activity that was started after
    // setAllowKill(false).
    if (context != null)
      context.setAllowKill(true);

    getActivity().getSupportLoaderManager().restartLoader(R.id.loader_logs, null, LogsFragment.this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Null projection, selection and sort order ask for all columns and all rows in the provider's
    // default order.
    return new CursorLoader(getActivity(), HiddenData.Views.Logs.CONTENT_URI, null, null, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // swapCursor leaves the old cursor open, because the loader owns the cursors it delivers and
    // closes them itself.
    adapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // Drops the adapter's reference before the loader closes the cursor it delivered.
    adapter.swapCursor(null);
  }

  /**
   * Uses the same loader id as onActivityCreated and onResume, so it replaces the current query
   * rather than adding a second one.
   */
  private void reload() {
    getActivity().getSupportLoaderManager().restartLoader(R.id.loader_logs, null, LogsFragment.this);
  }
}
