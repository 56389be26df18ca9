/*
 * Small value helpers: a null-or-zero test, byte-size formatting and a numeric-string check.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;

import ir.lansatec.android.mobibook.logging.ErrorLogger;

public class ValueUtil {

	public static boolean isNullOrZero(Integer val)
	{
		if( val == null || val == 0 )
			return true;
		return false;
	}
	
	public static String formatSize(long sizeBytes, Context context)
    {
    	String res;
    	
    	double sizeKb = sizeBytes/1024.0;
    	
    	// Example: 1536 bytes is 1.5 KB and prints 1.50 KB; 1048576 bytes is 1024 KB, which fails
    	// this test and prints 1.00 MB.
    	if(sizeKb<1024)
    		res = String.format("%.2f", sizeKb) + " KB";
    	else
    		res = String.format("%.2f", sizeKb/1024.0) + " MB";
    	
    	return res;
    	
    }
	
	public static boolean isNumeric(String s, Context context)
	{
		boolean res = true;
		
		try{
			// Anything Double.parseDouble accepts counts as numeric, such as 1e3 or NaN; a parse
			// failure is logged and returns false.
			Double.parseDouble(s);
		}
		 catch (NumberFormatException nfe) {
			 ErrorLogger.log(context, nfe);
		 res = false; 
		 }
		
		return res;
	}
	
}
