// Stand-in for the Madhouse ad SDK (com.madhouse.android.ads): no network; shows a plain banner.
package com.madhouse.android.ads;

import android.content.Context;

/** SDK set-up: keeps the application id. */
public final class r {
  private static String appId;

  private r() {
  }

  public static void a(Context context, String id) {
    appId = id;
  }
}
