package com.evnoza.utilities;

public class StringUtils
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.length() == 0;
	}
	
	/**
	 * True when value equals one of the candidates; a null value equals none.
	 */
	public static boolean equalsAny(String value, String... candidates)
	{
		for(String candidate : candidates)
		{
			if(value != null && value.equals(candidate)) return true;
		}
		
		return false;
	}
}
