/*
 * Pairs a text label with a level number. Only the label can be read back, and the state starts at
 * 1.
 */
package com.PRIDARA;

public class NamedValue {

	public static int LEVEL_LOW    = 0x1;
	public static int LEVEL_HIGH   = 0x2;
	private static int DEFAULT_LEVEL = 0x3;

	private String label;
	private int    level;
	private int    state;

	public NamedValue(String label, int level) {
		this.label  = label;
		this.level = level;
		this.state = 1;
	}

	public final String getLabel() {
		return label;
	}
}
