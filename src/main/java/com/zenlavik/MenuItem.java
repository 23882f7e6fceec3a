/*
 * Small mutable record for one side-menu row. Type and the group and children flags are fixed by
 * the constructor, while labels and icons are set by chained calls that return the same object, as
 * in new MenuItem(t, g, c).labels(...).icons(...).
 */
package com.zenlavik;

/**
 * One row of the side menu: a group or a child, with its type, two labels, a note and two icons.
 */
class MenuItem {
	/** Type -1 is a row that cannot be tapped: a section header when ssid is null (its text in status), else an info row. */
	final int type;
	final boolean isGroup;
	final boolean hasChildren;
	/** First label: the title, or the camera's SSID. */
	String ssid;
	/** Second label: the value or the camera's status. */
	String status;
	String extra;
	int icon;
	int iconExpanded;

	MenuItem(int type, boolean isGroup, boolean hasChildren) {
		this.type = type;
		this.isGroup = isGroup;
		this.hasChildren = hasChildren;
	}

	/**
	 * All three labels are overwritten, including with null. A null ssid on a type -1 item turns
	 * it into a header in MenuAdapter.
	 */
	MenuItem labels(String title, String status, String extra) {
		this.ssid = title;
		this.status = status;
		this.extra = extra;
		return this;
	}

	/**
	 * MenuAdapter shows icon for a collapsed group and iconExpanded for an expanded one.
	 */
	MenuItem icons(int icon, int iconExpanded) {
		this.icon = icon;
		this.iconExpanded = iconExpanded;
		return this;
	}
}
