package com.ralrevik.util;

import java.util.List;

public class TextUtil {

	/**
	 * True for null, the empty string and a string of only whitespace.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Joins the items' string forms with the separator between them: [1, 2] and "," give "1,2".
	 */
	public static String join(List<?> items, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) builder.append(separator);
			builder.append(items.get(i));
		}
		return builder.toString();
	}
}
