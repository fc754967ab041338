/*
 * Holds one typeface, loaded once from assets, and applies it depth-first to a whole view tree.
 */
package com.evnoza.battery;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppTheme
{
	public static Typeface typeface;
	
	private AppTheme() { }	
	
	public static void init(Context context)
	{
		// The font is loaded once per process, and later calls keep the first typeface.
		if(typeface == null)
		{
			typeface = Typeface.createFromAsset(context.getAssets(), "font/roboto_condensed.ttf");
		}
	}
	
	public static void apply(View view)
	{
		// Both checks run, so a view that is both a TextView and a ViewGroup gets the font and has
		// its children visited. Subclasses such as Button also get it.
		if(view instanceof TextView)
		{
			TextView textView = (TextView) view;
			
			textView.setTypeface(typeface);
		}
		
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			
			int childCount = group.getChildCount();
			
			for(int i=0; i<childCount; i++)
			{
				apply(group.getChildAt(i));
			}
			
			return;
		}			
	}	
}
