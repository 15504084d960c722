package com.quanetix.android.ubca.view;

import java.util.Comparator;

/**
 * Compares two strings of the form '<x>title<x>'. The 'x' can be 
 * anything but '<' or '>'. The comparison is case-insensitive.
 *
 */
final class TitleComparator implements Comparator {

	/**
	 * Constructor.
	 * @param owner the containing AboutView
	 */		
	TitleComparator(AboutView owner) {
		
	}
	
	@Override
	public final int compare(Object o1, Object o2) {
		String elem1 = (String)o1;
		String elem2 = (String)o2;
		
		int firstIndex = elem1.indexOf(">");
		int lastIndex = elem1.lastIndexOf("<");
		// The title is the text between the first '>' and the last '<'. A string with no '<' gives
		// substring an end of -1 and throws.
		elem1 = elem1.substring(firstIndex + 1, lastIndex);

		firstIndex = elem2.indexOf(">");
		lastIndex = elem2.lastIndexOf("<");
		elem2 = elem2.substring(firstIndex + 1, lastIndex);

		return elem1.compareToIgnoreCase(elem2);
	}
}
