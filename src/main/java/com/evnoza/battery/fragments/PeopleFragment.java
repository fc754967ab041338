package com.evnoza.battery.fragments;

import android.database.Cursor;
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

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;
import com.evnoza.battery.adapters.PeopleCursorAdapter;
import com.evnoza.battery.providers.HiddenData;

/**
 * The hidden people. A row opens PersonFragment for that person, Add opens it empty.
 */
public class PeopleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private PeopleCursorAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_people, container, false);
		AppTheme.apply(view);
		
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(view.findViewById(R.id.empty));
		adapter = new PeopleCursorAdapter(getActivity(), null);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				args.putLong("id", id);
				showPerson(args);
			}
		});
		
		view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPerson(null);
			}
		});
		
		getLoaderManager().initLoader(0, null, this);
		
		return view;
	}
	
	private void showPerson(Bundle args) {
		Fragment fragment = new PersonFragment();
		fragment.setArguments(args);
		
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
				.replace(R.id.content, fragment)
				.addToBackStack("person")
				.commit();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), HiddenData.Tables.People.CONTENT_URI, null, null, null, "name COLLATE NOCASE");
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
