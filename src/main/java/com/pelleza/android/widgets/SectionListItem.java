/*
 * Plain pair of public, mutable fields; item is typed Object so any row type fits.
 */
package com.pelleza.android.widgets;

/**
 * A row of a sectioned list: its payload and the title of the section it belongs to.
 */
public class SectionListItem {

	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}
}
