// Stand-in for the EnergySource ad SDK (com.energysource.szj.embeded): no network; shows no banner
// (the SDK draws its own, and the app holds no view of it).
package com.energysource.szj.embeded;

import android.content.Context;

/** SDK entry point: keeps the id and whether its ad is shown. */
public final class a_2 {
  private static String id;
  private static boolean shown;

  private a_2() {
  }

  /** Set-up with the publisher id. */
  public static void a(Context context, String publisherId) {
    id = publisherId;
  }

  /** Releases the SDK. */
  public static void b() {
    shown = false;
  }

  /** Shows the ad. */
  public static void c() {
    shown = true;
  }

  /** Hides the ad. */
  public static void d() {
    shown = false;
  }
}
