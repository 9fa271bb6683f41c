package com.DraviVik;

/**
 * Holds the cached bytes of one page clip with its size. reset clears the size, data and loaded
 * flag but keeps the page id.
 */
public final class CacheEntry {

	private int pageId;

	
	public CacheEntry(int pageId,long size) {
		this.pageId = pageId;

		this.size = size;
	}

	public long size;
	public byte []data;
	public boolean loaded;

	public final void reset() {
		size = 0;
		data = null;
		loaded = false;
	}
}
