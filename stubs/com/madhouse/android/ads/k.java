// Stand-in for the Madhouse ad SDK (com.madhouse.android.ads): no network; shows a plain banner.
package com.madhouse.android.ads;

/** The ad listener; the app implements it with no method. */
public interface k {
}
