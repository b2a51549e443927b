package org.custom;

import java.time.LocalDateTime;

public final class Functions
{
	
	/**
	 * Prints a log line to standard output, with a timestamp in front.
	 * 
	 * @param aLine Log line
	 */
	public static void printLog(String aLine)
	{
		System.out.println(LocalDateTime.now() + " " + aLine);
	}
	
}
