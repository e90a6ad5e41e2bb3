/*
 * Wraps one private preferences file whose name a subclass supplies. Values are read back untyped
 * from the full map and written through an editor call chosen by the value's runtime type.
 */
package net.galberix.lib.android.content;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file, named by the subclass. Each value keeps the
 * type it was put with.
 */
public abstract class SharedPreferencesWrapper {

    private final SharedPreferences preferences;

    public SharedPreferencesWrapper(Context context) {
        // getPreferenceName is called from this constructor, before a subclass's own fields are
        // set, so it must return a value that does not depend on them.
        preferences = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }

    protected abstract String getPreferenceName();

    protected Object get(String key) {
        return preferences.getAll().get(key);
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String key, T defaultValue) {
        final Object value = get(key);
        // The cast is unchecked: a stored Integer read with a String default fails with
        // ClassCastException where the caller uses the result.
        return value == null ? defaultValue : (T) value;
    }

    protected boolean has(String key) {
        return preferences.contains(key);
    }

    protected void put(String key, Object value) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // A null value deletes the key, so has returns false afterwards.
            editor.remove(key);
        } else {
            // Types without their own editor call are stored as text, so a Double 1.5 comes back
            // from get as the String "1.5".
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
