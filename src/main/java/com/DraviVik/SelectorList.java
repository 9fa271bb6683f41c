/*
 * Splits a comma-separated selector into trimmed parts, dropping everything up to a "." or "#"
 * marker, and collects semicolon-separated names from a declaration body. containsName tests a
 * name against the parts. kind keeps only the marker type of the last parsed entry: 2 for ".", 3
 * for "#" and 1 for neither.
 */
package com.DraviVik;

import java.util.Vector;

public final class SelectorList {
	private Vector names;
	private Vector parts;
	private int kind;
	
	public SelectorList(String selector) 
	{
		parts = new Vector();
		names = new Vector();
		
		if (selector != null) 
		{
			int start = 0;
			
			if (selector.indexOf(",") == -1) 
			{
				parts.addElement(TextUtil.trimLeft(parseEntry(selector)));
			} 
			else 
			{
				// For example, "a, .b" gives the parts "a" and "b". The text after the last comma
				// becomes the final part, and a trailing comma adds nothing.
				for (start=0;start< selector.length();) {
				
					int comma = selector.indexOf(",",start);
		
					if (comma == -1) {
						parts.addElement(TextUtil.trimLeft(parseEntry(selector.substring(start))));					
						break;
					}	
					else 
					{
						parts.addElement(TextUtil.trimLeft(parseEntry(selector.substring(start,comma))));					
					}
		 
					start = comma +1;
				}				 
			}
		}
	}
	
	private String parseEntry(String entry)
	{			
		if (entry == null) {
			return null;
		}
		// Everything up to and including the first dot is dropped, so "p.note" becomes "note"; a
		// dot takes precedence over "#".
		int index = entry.indexOf(".");
	
		// ".name" selector
		if (index != -1) {
			kind = 2;
			
			return entry.substring(index + 1).trim();
		}
		
		index = entry.indexOf("#");
	
		// "#name" selector
		if (index != -1) {
			kind = 3;
			
			return entry.substring(index + 1).trim();
		} 
		else 
		{
			kind = 1;
			
			return entry.trim();
		}		
	}

	public final Vector getNames() {
		return names;
	}

	/**
	 * Splits the contents on ";" and keeps each non-empty trimmed piece, adding to the names from
	 * earlier calls. For example, "a; ;b" adds "a" and "b".
	 */
	public final void parseNames(String contents) {
		if (contents != null) {
			if (contents != null && contents.equals( ("") )) { }
			else 
			{
				Vector v = TextUtil.split(contents, ";");

				for (int i=0;i<v.size();i++) {
					String declaration = (String)(v.elementAt(i));
					
					declaration = TextUtil.trimLeft(declaration).trim();

					if (!declaration.equals(""))
						names.addElement(declaration);
				}
			}
		}	
	}	

	public final boolean containsName(String name) {
		// Null and empty names never match; any other name must equal a stored part exactly.
		if (name != null && ( name == null || !name.equals( "" ) ) ) {
			for (int i=0;i<parts.size();i++) {
				String part = (String)parts.elementAt(i);
				
				if (part  != null && part.equals(name))
					return true;
			}
		}
		
		return false;		
	}
}
