package com.pc.child.navigationdrawer;

/**
 * One row of the drawer: its label and whether it is a section header or an item.
 */
public class NavigationItem {
	private String text;
	private Type type;

	public NavigationItem(String text, Type type) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public Type getType() {
		return type;
	}
}
