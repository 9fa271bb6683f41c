/*
 * Stores strings in named SharedPreferences files through static get, put and remove calls, and
 * packs a sequence of ints into one Base64 string per file. Writing runs startWriting, then
 * writeInt calls, then openEditor, then toByteArray, which saves the bytes using the file's name
 * as the key. Reading runs openEditor to set the name and then load, which prepares dataIn;
 * closeStreams releases all four streams.
 */
package com.DraviVik;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.MelteVex.AComic2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Wraps SharedPreferences for string values and buffers ints through a DataOutputStream into
 * one record a store.
 */
public final class PreferenceStore {
    private ByteArrayOutputStream byteOut = null;
    private ByteArrayInputStream byteIn = null;
    private DataOutputStream dataOut = null;
    private DataInputStream dataIn = null;
    private String prefsName = null;
    private SharedPreferences.Editor editor;
    /**
     * Reset only by the first instance created in the process, which is what the initialized flag
     * tracks.
     */
    private static long sessionStamp = 0;
    private boolean editing = false;
    private static boolean initialized = false;

    public PreferenceStore() {
        super();

        if (!initialized) {
            initialized = true;
            sessionStamp = 0;
        }
    }

    public static final String getPreference(String prefFile, String key) {
        // MODE_PRIVATE keeps the file private to the app. A missing key returns "".
        SharedPreferences prefs = AComic2.getActivity().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static final void putPreference(String prefFile, String key, String value) {
        SharedPreferences.Editor prefsEditor = AComic2.getActivity().getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously before returning.
        prefsEditor.commit();
    }

    public static final void removePreference(String prefFile, String key) {
        SharedPreferences.Editor prefsEditor = AComic2.getActivity().getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    public final void startWriting() {
        this.byteOut = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.byteOut);
    }

    public final void writeInt(int value) {
        try {
            // Every exception is swallowed, including the one raised when dataOut is still null
            // before startWriting, so the int is then lost without notice.
            this.dataOut.writeInt(value);
        } catch (Exception e) {
        }
    }

    public final boolean openEditor(String prefFile, boolean failOnError) {
        // Returns false only when opening fails and failOnError is set. Otherwise it returns true
        // even after a failure, and editing keeps its earlier value.
        boolean success;
        try {
            this.prefsName = prefFile;
            SharedPreferences prefs = AComic2.getActivity().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
            this.editor = prefs.edit();
            this.editing = true;
        } catch (Exception e) {
            if (failOnError) {
                success = false;
                return success;
            }
        }

        success = true;
        return success;
    }

    public final byte[] toByteArray() {
        try {
            // Flush pushes any buffered bytes into byteOut before they are copied out.
            this.dataOut.flush();
        } catch (Exception e) {
        }

        byte[] record = this.byteOut.toByteArray();
        // The record goes to the opened store under its own name and is committed at once.
        if (this.editing) {
            this.editor.putString(this.prefsName, Base64.encodeToString(record, Base64.NO_WRAP));
            this.editor.commit();
        }
        return record;
    }

    /**
     * The read side of toByteArray: opens the record of the store named in openEditor for
     * reading. A missing record reads as empty.
     */
    public final void load() {
        // The key is the file name itself, matching what toByteArray writes.
        String record = getPreference(this.prefsName, this.prefsName);
        this.byteIn = new ByteArrayInputStream(Base64.decode(record, Base64.NO_WRAP));
        this.dataIn = new DataInputStream(this.byteIn);
    }

    public final void closeStreams() {
        // Each field is set to null only after its close succeeds; an exception stops the
        // remaining closes.
        try {
            if (this.dataOut != null) {
                this.dataOut.close();
                this.dataOut = null;
            }

            if (this.byteOut != null) {
                this.byteOut.close();
                this.byteOut = null;
            }

            if (this.dataIn != null) {
                this.dataIn.close();
                this.dataIn = null;
            }

            if (this.byteIn != null) {
                this.byteIn.close();
                this.byteIn = null;
            }
        } catch (Exception e) {
        }
    }
}
