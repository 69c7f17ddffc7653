// Stand-in for EasyPrefs (not served by the registries here): static access to one SharedPreferences file.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private static SharedPreferences prefs;

    private static SharedPreferences prefs() {
        if (prefs == null) throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        return prefs;
    }

    public static String getString(String key, String defValue) { return prefs().getString(key, defValue); }
    public static long getLong(String key, long defValue) { return prefs().getLong(key, defValue); }
    public static int getInt(String key, int defValue) { return prefs().getInt(key, defValue); }
    public static boolean getBoolean(String key, boolean defValue) { return prefs().getBoolean(key, defValue); }
    public static double getDouble(String key, double defValue) {
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToLongBits(defValue)));
    }
    public static void putString(String key, String value) { prefs().edit().putString(key, value).apply(); }
    public static void putLong(String key, long value) { prefs().edit().putLong(key, value).apply(); }
    public static void putInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }
    public static void putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }
    public static void putDouble(String key, double value) { prefs().edit().putLong(key, Double.doubleToLongBits(value)).apply(); }
    public static void remove(String key) { prefs().edit().remove(key).apply(); }

    public static final class Builder {
        private Context context;
        private String name;
        private int mode = Context.MODE_PRIVATE;
        private boolean useDefault;

        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setMode() { return setMode(Context.MODE_PRIVATE); }
        public Builder setMode(int mode) { this.mode = mode; return this; }
        public Builder setPrefsName(String name) { this.name = name; return this; }
        public Builder setUseDefaultSharedPreference() { return setUseDefaultSharedPreference(true); }
        public Builder setUseDefaultSharedPreference(boolean useDefault) { this.useDefault = useDefault; return this; }

        public void build() {
            // Without a context this fails with NullPointerException; EasyPrefs checks first and
            // throws its own RuntimeException.
            String file = useDefault || name == null ? context.getPackageName() + "_preferences" : name;
            prefs = context.getSharedPreferences(file, mode);
        }
    }
}
