package com.lanrilor.storage;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor that sends each key to the special editor if it is in specialKeys and to the default
 * editor otherwise.
 */
public class CompositeEditor implements SharedPreferences.Editor
{
    SharedPreferences.Editor defaultEditor;
    Set<String> specialKeys;
    SharedPreferences.Editor specialEditor;

    public CompositeEditor(final SharedPreferences.Editor defaultEditor, final SharedPreferences.Editor specialEditor, final Set<String> specialKeys)
    {
        this.defaultEditor = defaultEditor;
        this.specialEditor = specialEditor;
        this.specialKeys = specialKeys;
    }

    SharedPreferences.Editor getEditorFor(final String key)
    {
        if(specialKeys.contains(key))
        {
            return specialEditor;
        }
        return defaultEditor;
    }

    @Override
    public void apply()
    {
        // There is no single transaction across both editors, so a failure can leave one applied
        // and the other not.
        defaultEditor.apply();
        specialEditor.apply();
    }

    @Override
    public SharedPreferences.Editor clear()
    {
        defaultEditor.clear();
        specialEditor.clear();
        return this;
    }

    @Override
    public boolean commit()
    {
        // Both commits always run and the special one runs first; the result is true only when
        // both succeed.
        final boolean special = specialEditor.commit();
        final boolean regular = defaultEditor.commit();
        return special && regular;
    }

    @Override
    public SharedPreferences.Editor putBoolean(final String key, final boolean value)
    {
        // The put methods return the underlying editor rather than this one, so chained calls
        // after the first go only to that editor.
        return getEditorFor(key).putBoolean(key, value);
    }

    @Override
    public SharedPreferences.Editor putFloat(final String key, final float value)
    {
        return getEditorFor(key).putFloat(key, value);
    }

    @Override
    public SharedPreferences.Editor putInt(final String key, final int value)
    {
        return getEditorFor(key).putInt(key, value);
    }

    @Override
    public SharedPreferences.Editor putLong(final String key, final long value)
    {
        return getEditorFor(key).putLong(key, value);
    }

    @Override
    public SharedPreferences.Editor putString(final String key, final String value)
    {
        return getEditorFor(key).putString(key, value);
    }

    @Override
    public SharedPreferences.Editor putStringSet(final String key, final Set<String> values)
    {
        return getEditorFor(key).putStringSet(key, values);
    }

    @Override
    public SharedPreferences.Editor remove(final String key)
    {
        // A removal applies only to the editor that owns the key.
        return getEditorFor(key).remove(key);
    }
}
