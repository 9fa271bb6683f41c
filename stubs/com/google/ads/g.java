// Stand-in for the Google AdMob ad SDK (com.google.ads): no network; shows a plain banner.
package com.google.ads;

/** Ad size; c is the 320x50 banner. */
public final class g {
  public static final g c = new g();

  private g() {
  }
}
