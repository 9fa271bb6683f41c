package com.DraviVik;

/**
 * Holds cached bytes with a size and a timestamp. reset clears the timestamp, data and dirty flag
 * but keeps size.
 */
public final class CacheEntry {

	private int size;

	
	public CacheEntry(int size,long timestamp) {
		this.size = size;

		this.timestamp = timestamp;
	}

	public long timestamp;
	public byte []data;
	public boolean dirty;

	public final void reset() {
		timestamp = 0;
		data = null;
		dirty = false;
	}
}
