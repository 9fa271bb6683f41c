/*
 * Receives the chosen button text from MessageDialog, which may be null.
 */
package com.DraviVik;

public interface PathListener {
   void onPathChosen(String choice);
}
