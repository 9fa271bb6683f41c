/*
 * Holds a named list of strings in a Vector; addItem() appends each string and adds one to a
 * private count.
 */
package com.DraviVik;

import java.util.Vector;

public final class ItemList {
	public String name;
	private int offset;
	public int mode;
	private int size;
	public Vector items;
	
    public ItemList(String name) {
		this.name = name;
        offset = 0;
        mode = 0;
        size = 0;
        if (items == null)
            items = new Vector();
    }
    
    public final void addItem(String item) {
        if (items != null) {
            items.addElement(item);
            size++;
        } 
    }
}
