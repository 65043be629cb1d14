package com.pc.child.navigationdrawer;

/**
 * Kinds of drawer rows: a section header, or an item under it that opens a screen.
 */
public enum Type {
	HEADER, SUBITEM
}
