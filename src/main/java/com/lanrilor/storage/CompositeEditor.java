/*
 * Splits one SharedPreferences.Editor across two editors. Each put or remove goes to the special
 * editor when its key is in specialKeys, and to the default editor otherwise, while clear, apply
 * and commit act on both. Callers chain and finish edits exactly as with a single editor.
 */
package com.lanrilor.storage;

import android.content.SharedPreferences;

import java.util.Set;

public class CompositeEditor implements SharedPreferences.Editor
{
    SharedPreferences.Editor defaultEditor;
    /**
     * Kept by reference, so changing this set after construction changes where later keys are
     * routed.
     */
    Set<String> specialKeys;
    SharedPreferences.Editor specialEditor;

    public CompositeEditor(final SharedPreferences.Editor defaultEditor, final SharedPreferences.Editor specialEditor, final Set<String> specialKeys)
    {
        this.defaultEditor = defaultEditor;
        this.specialEditor = specialEditor;
        this.specialKeys = specialKeys;
    }

    /**
     * Example: with specialKeys {"token"}, putString("token", v) lands in specialEditor and
     * putString("theme", v) in defaultEditor.
     */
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
        defaultEditor.apply();
        specialEditor.apply();
    }

    @Override
    public SharedPreferences.Editor clear()
    {
        // clear is not routed by key: both editors are cleared, whatever keys they hold.
        defaultEditor.clear();
        specialEditor.clear();
        return this;
    }

    @Override
    public boolean commit()
    {
        // Both commits are stored in locals before they are combined, so a failed special commit
        // does not stop the default one from running. The result is true only when both succeed.
        final boolean special = specialEditor.commit();
        final boolean regular = defaultEditor.commit();
        return special && regular;
    }

    @Override
    public SharedPreferences.Editor putBoolean(final String key, final boolean value)
    {
        // The put methods return this editor, so chained calls are routed by key as well.
        getEditorFor(key).putBoolean(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(final String key, final float value)
    {
        getEditorFor(key).putFloat(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(final String key, final int value)
    {
        getEditorFor(key).putInt(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(final String key, final long value)
    {
        getEditorFor(key).putLong(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putString(final String key, final String value)
    {
        getEditorFor(key).putString(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(final String key, final Set<String> values)
    {
        getEditorFor(key).putStringSet(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(final String key)
    {
        getEditorFor(key).remove(key);
        return this;
    }
}
