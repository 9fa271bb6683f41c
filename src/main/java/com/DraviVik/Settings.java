package com.DraviVik;

/**
 * Process-wide switches held as static fields and read or written directly.
 */
public final class Settings {
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    private static int keyValue = 53;
}
