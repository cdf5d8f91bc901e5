/*
 * Formats numbers with a DecimalFormat pattern using '.' for decimals and ',' for grouping, and
 * pads trimmed strings to a length.
 */
package com.oblavan.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utility_generiche {

	public static String formatta_numero(Object numero, String pattern) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ITALIAN);
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator(',');
		DecimalFormat df = new DecimalFormat(pattern,otherSymbols);
		return df.format(numero);
	}
	
	public static String padding(String campo, char car, int length, int tipo) {
		String s;
		s = campo.trim();
		// Zero or negative when the trimmed text is long enough, so nothing is added or cut; "ab",
		// length 4, car '0', tipo 0 gives "00ab".
		int mancanti = length - s.length();
		for (int i = 0; i < mancanti; i++) {
		    if (tipo == 0) 			  // left
			  {s = car + s;} 
		    else  					  // right		 
		      {s = s + car;}
		}
		return s;
	}	
	
}
