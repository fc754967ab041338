package com.evnoza.battery.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnoza.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionCursorAdapterTest
{
	Context context = RuntimeEnvironment.getApplication();
	String cleared;
	
	SectionCursorAdapter adapter = new SectionCursorAdapter(context, null, R.layout.item_log_group, R.id.title, 1)
	{
		@Override
		protected String getGroupCustomFormat(String group) { return "Day " + group; }
		
		@Override
		protected void onGroupClearClicked(String group) { cleared = group; }
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) { return new TextView(context); }
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) { ((TextView) view).setText(cursor.getString(2)); }
	};
	
	@Test
	public void aHeaderLeadsEachRunOfTheGroupColumn()
	{
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "day", "text" });
		cursor.addRow(new Object[] { 7, "2026-12-18", "a" });
		cursor.addRow(new Object[] { 8, "2026-12-18", "b" });
		cursor.addRow(new Object[] { 9, "2026-12-17", "c" });
		adapter.swapCursor(cursor);
		
		assertEquals(5, adapter.getCount());
		ViewGroup parent = new FrameLayout(context);
		String[] shown = new String[5];
		for(int i = 0; i < 5; i++)
		{
			View view = adapter.getView(i, null, parent);
			shown[i] = ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.title))).getText().toString();
		}
		assertEquals("Day 2026-12-18 a b Day 2026-12-17 c", String.join(" ", shown));
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(4));
		assertEquals("b", ((Cursor) adapter.getItem(2)).getString(2));
		assertEquals(9, adapter.getItemId(4));
		
		adapter.getView(3, null, parent).findViewById(R.id.clear).performClick();
		assertEquals("2026-12-17", cleared);
		
		adapter.swapCursor(null);
		assertEquals(0, adapter.getCount());
	}
}
