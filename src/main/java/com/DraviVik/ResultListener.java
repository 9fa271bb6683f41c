package com.DraviVik;

/**
 * Callback receiving a result string for a given url and key.
 */
public interface ResultListener {
	public void onResult(String url2,String key,String result);
}
