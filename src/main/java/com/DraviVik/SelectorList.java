package com.DraviVik;

import java.util.Vector;

public final class SelectorList {
	private Vector names;
	private Vector parts;
	private int kind;
	
	/**
	 * Splits the selector on commas; a trailing comma adds no empty part. kind records only the
	 * last part parsed, and names stays empty until parseNames runs.
	 */
	public SelectorList(String selector) 
	{
		parts = new Vector();
		names = new Vector();
		
		if (selector != null) 
		{
			int ci = 0;
			
			if (selector.indexOf(",") == -1) 
			{
				parts.addElement(TextUtil.trimLeft(parseEntry(selector)));
			} 
			else 
			{
				for (ci=0;ci< selector.length();) {
				
					int ci2 = selector.indexOf(",",ci);
		
					if (ci2 == -1) {
						parts.addElement(TextUtil.trimLeft(parseEntry(selector.substring(ci))));					
						break;
					}	
					else 
					{
						parts.addElement(TextUtil.trimLeft(parseEntry(selector.substring(ci,ci2))));					
					}
		 
					ci = ci2 +1;
				}				 
			}
		}
	}
	
	private String parseEntry(String s2)
	{			
		if (s2 == null) {
			return null;
		}
		// Anything up to the first '.' or '#' is dropped, so "div.x" yields "x".
		int index = s2.indexOf(".");
	
		// ".name" selector
		if (index != -1) {
			kind = 2;
			
			return s2.substring(index + 1).trim();
		}
		
		index = s2.indexOf("#");
	
		// "#name" selector
		if (index != -1) {
			kind = 3;
			
			return s2.substring(index + 1).trim();
		} 
		else 
		{
			kind = 1;
			
			return s2.trim();
		}		
	}

	public final Vector getNames() {
		return names;
	}

	/**
	 * Adds to the existing names. Each ';' piece is trimmed, and empty pieces are skipped.
	 */
	public final void parseNames(String contents) {
		if (contents != null) {
			if (contents != null && contents.equals( ("") )) { }
			else 
			{
				Vector v = TextUtil.split(contents, ";");

				for (int i=0;i<v.size();i++) {
					String cparts = (String)(v.elementAt(i));
					
					cparts = TextUtil.trimLeft(cparts).trim();

					if (!cparts.equals(""))
						names.addElement(cparts);
				}
			}
		}	
	}	

	/**
	 * Compares against the selector parts, not against names.
	 */
	public final boolean containsName(String name) {
		if (name != null && ( name == null || !name.equals( "" ) ) ) {
			for (int i=0;i<parts.size();i++) {
				String spart = (String)parts.elementAt(i);
				
				if (spart  != null && spart.equals(name))
					return true;
			}
		}
		
		return false;		
	}
}
