/*
 * Describes one drawer row in two shapes. A separator carries only a name. An entry carries an
 * icon string, a name and the fontAwesome flag.
 */
package com.telrolio.copaamerica.model;

public class ObjectDrawerItem {
	private String icon;
	private String name;
	private boolean separator;
	private boolean fontAwesome;

	/**
	 * A separator row that only shows its title.
	 */
	public ObjectDrawerItem(String name) {
		// icon stays null and fontAwesome false for a separator.
		this.name = name;
		this.separator = true;
	}

	/**
	 * separator stays false, so isSeparator tells the two shapes apart.
	 */
	public ObjectDrawerItem(String icon, String name, boolean fontAwesome) {
		this.icon = icon;
		this.name = name;
		this.fontAwesome = fontAwesome;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public boolean isSeparator() {
		return separator;
	}

	public boolean isFontAwesome() {
		return fontAwesome;
	}
}
