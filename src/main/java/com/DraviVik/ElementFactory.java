/*
 * Factory contract: create builds a LoaderThread tied to the given Connection.
 */
package com.DraviVik;

public interface ElementFactory {
	public LoaderThread create(Connection owner);
}
