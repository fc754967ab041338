/*
 * Dialog for writing a text to a person stored in the HiddenData People table. The recipient field
 * autocompletes from that table by matching the typed prefix against name or number. Send then
 * looks up the exact person id and passes it, with the typed message, to TextHelper.sendText,
 * closing the dialog on success. The adapter field holds the suggestion cursor, which
 * onDestroyView releases.
 */
package com.evnoza.battery.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;
import com.evnoza.battery.helpers.TextHelper;
import com.evnoza.battery.providers.HiddenData;

public class MessageFragment extends DialogFragment {

  /**
   * Holds the People cursor behind the suggestions; each filter query replaces it.
   */
  private SimpleCursorAdapter adapter;

  @SuppressLint("NewApi")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_message, null, false);

    AppTheme.apply(view);

    // setLayerType exists only from Honeycomb on, hence the version check and the NewApi
    // suppression.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    AutoCompleteTextView person = (AutoCompleteTextView) view.findViewById(R.id.person);

    // The first cursor lists every person unfiltered; flags 0 sets no automatic requery and no
    // content observer on it.
    adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, getActivity().getContentResolver().query(HiddenData.Tables.People.CONTENT_URI, null, null, null, null), new String[] {
            "name",
            "number"
    }, new int[] {
            android.R.id.text1,
            android.R.id.text2
    }, 0);

    person.setAdapter(adapter);

    adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
      @Override
      public CharSequence convertToString(Cursor cursor) {
        int name = cursor.getColumnIndex("name");
        int number = cursor.getColumnIndex("number");

        // Sets the text written into the field when a suggestion is picked: the name, or the
        // number when the name is null, so a person saved without a name inserts their number.
        return cursor.isNull(name) ? cursor.getString(number) : cursor.getString(name);
      }
    });

    adapter.setFilterQueryProvider(new FilterQueryProvider() {
      @Override
      public Cursor runQuery(CharSequence charSequence) {
        // Appending % turns LIKE into a prefix match: typing "Jo" gives "Jo%", which matches names
        // or numbers that begin with "Jo".
        String value = charSequence + "%";

        return getActivity().getContentResolver().query(HiddenData.Tables.People.CONTENT_URI, null, "name LIKE ? OR number LIKE ?", new String[] {
                value,
                value
        }, null);
      }
    });

    view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AutoCompleteTextView person = (AutoCompleteTextView) getView().findViewById(R.id.person);

        // Needs an exact match of the field text on name or number, and uses the first matching
        // row's _id. If nothing matches, nothing is sent and the dialog stays open.
        Cursor cursor = getActivity().getContentResolver().query(
                HiddenData.Tables.People.CONTENT_URI,
                new String[] {
                        "_id"
                },
                "name = ? OR number = ?",
                new String[] {
                        person.getText().toString(),
                        person.getText().toString()
                }, null);

        if (cursor != null) {
          if (cursor.moveToFirst())
          {
            TextHelper.sendText(getActivity(), cursor.getLong(0), ((TextView) getView().findViewById(R.id.input)).getText().toString());

            dismiss();
          }

          cursor.close();
        }
      }
    });

    return view;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title is set on the dialog that the base class builds, which is what holds the view from
    // onCreateView.
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    dialog.setTitle("New Message");

    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Closes the cursor that the list shows last.
    adapter.changeCursor(null);
  }
}
