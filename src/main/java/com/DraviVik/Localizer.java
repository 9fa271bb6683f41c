/*
 * Looks up display strings by key in a static table, returning the key itself when no table is
 * loaded or the key has no entry; the language defaults to EN.
 */
package com.DraviVik;

import java.util.Hashtable;

public final class Localizer {
    private static Hashtable strings = null;

    private static String    language;

    static {
        if (language == null) {
            language = "EN";
        }
    }

    private Localizer() {
    }

    public static String translate(final String key) {
        if (strings != null) {
            final String s = (String) strings.get(key);
            if (s != null) {
                return s;
            }
        }
        return key;
    }
}
