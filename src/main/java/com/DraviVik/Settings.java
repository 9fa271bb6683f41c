/*
 * Static scroll-request and vibration flags, plus a private key value.
 */
package com.DraviVik;

public final class Settings {
    public static boolean scrollUpRequested;
    public static boolean scrollDownRequested;
    public static boolean vibrationEnabled;
    private static int keyValue = 53;
}
