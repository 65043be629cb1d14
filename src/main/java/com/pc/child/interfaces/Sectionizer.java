/*
 * Declares a generic hook that returns the section title for a given list item.
 */
package com.pc.child.interfaces;

public interface Sectionizer<T> {
	String getSectionTitleForItem(T instance);
}
