// Stand-in for the Google AdMob ad SDK (com.google.ads): no network; shows a plain banner.
package com.google.ads;

/** An ad request; the stand-in carries nothing. */
public final class d {
}
