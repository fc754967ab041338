/*
 * Lets a list row act as a Checkable so choice-mode lists can mark it; setChecked changes the flag
 * and the background together, and toggle goes through it.
 */
package com.evnoza.battery.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that shows its checked state with a background colour.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked;
	
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		setBackgroundColor(checked ? 0x6633B5E5 : Color.TRANSPARENT);
	}
	
	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
