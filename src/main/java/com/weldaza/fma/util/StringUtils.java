/*
 * Static helpers for strings that may be null: an emptiness check, joining with a delimiter,
 * capitalizing, reducing HTML to plain text, and integer parsing that falls back to zero.
 */
package com.weldaza.fma.util;

import android.text.Html;
import android.text.TextUtils;

public class StringUtils {
	/**
	 * Returns true if s is null or an empty string.
	 */
	public static boolean isEmpty(String s) {
		return (s == null || s.length() <= 0);
	}

	/**
	 * Joins the string array.
	 */
	public static String join(String[] strArray, String delem) {
		if (strArray == null) {
			return "";
		}
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < strArray.length; ++i) {
			res.append(strArray[i]);
			if (i < strArray.length - 1) {
				res.append(delem);
			}
		}
		return res.toString();
	}

	/**
	 * Returns capitalize string
	 */
	public static String capitalize(String str) {
		if (isEmpty(str)) {
			return "";
		}
		// Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "H" +
		// "ello" = "Hello".
		String firstLetter = str.toUpperCase().substring(0, 1);
		String rest = str.toLowerCase().substring(1);
		return firstLetter + rest;
	}

    public static String stripHtml(String htmlString){
        if (htmlString == null) {
            return null;
        }
        // Escaping first means the first fromHtml pass only turns the escapes back into literal
        // text; leftover &...; entity runs are removed next, and a final parse plus trims leaves
        // plain text.
        htmlString = TextUtils.htmlEncode(htmlString).trim();
        CharSequence chrseq = Html.fromHtml(htmlString);
        chrseq = Html.fromHtml(chrseq.toString().trim().replaceAll("&[^\\s]*;", ""));
        return Html.fromHtml(chrseq.toString().trim()).toString().trim();
    }

    public static int parseIntOrZero(String val) {
        try {
            // A null or non-numeric value throws NumberFormatException, so both give 0.
            return Integer.valueOf(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
