/*
 * Callbacks for coded events, keyed results with their LoaderThread, and completion.
 */
package com.DraviVik;

public interface LoadListener {
  void onEvent(byte eventCode, int eventData);
  
  void onResult(String resultKey, LoaderThread dataProvider);
  
  void onDone();
}
