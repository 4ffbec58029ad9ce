// Stand-in for the device platform's vendor settings provider (MotorolaSettings.Global); it keeps
// the values in the framework's global settings table.
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class MotorolaSettings {

    public static final class Global {

        public static String getString(ContentResolver resolver, String name) {
            return Settings.Global.getString(resolver, name);
        }

        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.Global.getInt(resolver, name, def);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return Settings.Global.putInt(resolver, name, value);
        }

        public static long getLong(ContentResolver resolver, String name, long def) {
            return Settings.Global.getLong(resolver, name, def);
        }

        public static boolean putLong(ContentResolver resolver, String name, long value) {
            return Settings.Global.putLong(resolver, name, value);
        }
    }
}
