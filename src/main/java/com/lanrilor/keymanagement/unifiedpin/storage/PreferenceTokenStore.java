package com.lanrilor.keymanagement.unifiedpin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.login.ui.model.AuthMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * TokenStore over private shared preferences. Byte values are kept Base64-encoded. Between
 * beginTransaction and endTransaction (or cancelTransaction) writes are held back and reads see
 * them; commit writes the held-back changes without ending the transaction. Outside a
 * transaction every write takes effect at once.
 */
public class PreferenceTokenStore implements TokenStore
{
    private static final String NAME = "unified_pin_token_store";

    private final SharedPreferences prefs;
    /**
     * Non-null only inside a transaction. A null value held back here means the key is removed.
     */
    private Map<String, Object> pending;

    public PreferenceTokenStore(Context context)
    {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private synchronized Object read(String key)
    {
        // containsKey rather than get, so a held-back removal hides the stored value.
        if (pending != null && pending.containsKey(key))
        {
            return pending.get(key);
        }
        return prefs.getAll().get(key);
    }

    private synchronized void write(String key, Object value)
    {
        if (pending != null)
        {
            pending.put(key, value);
        }
        else
        {
            // Outside a transaction, each write is its own asynchronous apply.
            apply(key, value, prefs.edit()).apply();
        }
    }

    private static SharedPreferences.Editor apply(String key, Object value, SharedPreferences.Editor editor)
    {
        if (value == null)
        {
            // Null removes the key, so writing null, an empty array or an empty wrapped key all
            // remove it.
            return editor.remove(key);
        }
        if (value instanceof Integer)
        {
            return editor.putInt(key, (Integer) value);
        }
        if (value instanceof Long)
        {
            return editor.putLong(key, (Long) value);
        }
        if (value instanceof Boolean)
        {
            return editor.putBoolean(key, (Boolean) value);
        }
        // Anything else is cast to String, so only int, long, boolean and String values can be
        // written.
        return editor.putString(key, (String) value);
    }

    private byte[] readBytes(String key)
    {
        String value = (String) read(key);
        // Missing or empty gives null, never an empty array.
        return TextUtils.isEmpty(value) ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    private void writeBytes(String key, byte[] value)
    {
        // Empty arrays are removed rather than stored, matching readBytes.
        write(key, value == null || value.length == 0 ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    private String readString(String key)
    {
        String value = (String) read(key);
        // Missing gives an empty string, never null.
        return value == null ? "" : value;
    }

    private int readInt(String key, int defaultValue)
    {
        Object value = read(key);
        // The cast assumes the key was written as an int.
        return value == null ? defaultValue : (Integer) value;
    }

    @Override
    public synchronized void beginTransaction()
    {
        // A second begin drops changes held back by an unended earlier transaction.
        pending = new HashMap<>();
    }

    @Override
    public synchronized void commit()
    {
        if (pending != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, Object> change : pending.entrySet())
            {
                apply(change.getKey(), change.getValue(), editor);
            }
            editor.apply();
            // Cleared rather than set to null, so the transaction stays open after commit.
            pending.clear();
        }
    }

    @Override
    public synchronized void endTransaction()
    {
        commit();
        // Held-back changes are written before the transaction ends.
        pending = null;
    }

    @Override
    public synchronized void cancelTransaction()
    {
        // Discards held-back changes; anything already committed stays.
        pending = null;
    }

    @Override
    public synchronized void clear()
    {
        // Also ends any open transaction, dropping its held-back changes.
        pending = null;
        prefs.edit().clear().apply();
    }

    @Override
    public void reset()
    {
        clear();
    }

    @Override
    public synchronized boolean isEmpty()
    {
        // Held-back changes count as data, removals included.
        return prefs.getAll().isEmpty() && (pending == null || pending.isEmpty());
    }

    @Override
    public boolean hasData()
    {
        return !isEmpty();
    }

    @Override
    public String getStoreName()
    {
        return NAME;
    }

    @Override
    public void removeNamed(String name)
    {
        write(name, null);
    }

    /** The rs1 of the current token. */
    @Override
    public byte[] getSalt()
    {
        return readBytes("rs1");
    }

    @Override
    public void setValue(byte[] rs1)
    {
        writeBytes("rs1", rs1);
    }

    /** The puzzle-box salt of the current token. */
    @Override
    public byte[] getRs1()
    {
        return readBytes("pb_salt");
    }

    @Override
    public void setKeyBytes(byte[] computed)
    {
        writeBytes("pb_salt", computed);
    }

    /** The salt the passcode key is derived with. */
    @Override
    public byte[] getBlob()
    {
        return readBytes("dk_salt");
    }

    @Override
    public void setBlob(byte[] salt)
    {
        writeBytes("dk_salt", salt);
    }

    @Override
    public AuthMetaData getMetadata()
    {
        return AuthMetaData.fromJson((String) read("metadata"));
    }

    @Override
    public void setMetadata(AuthMetaData metadata)
    {
        write("metadata", metadata == null ? null : metadata.toJson());
    }

    @Override
    public boolean isPasscodeSet()
    {
        AuthMetaData metadata = getMetadata();
        return metadata != null && metadata.isPasscodeSet;
    }

    @Override
    public Long getTimestamp()
    {
        Object value = read("timestamp");
        // Missing gives 0, not null.
        return value == null ? 0L : (Long) value;
    }

    @Override
    public void setTimestamp(long timestamp)
    {
        write("timestamp", timestamp);
    }

    @Override
    public int getCount()
    {
        // A store that never had a version written reads as version 1.
        return readInt("version", 1);
    }

    @Override
    public void setVersion(int version)
    {
        write("version", version);
    }

    @Override
    public void setKeyVersion(int version)
    {
        write("key_version", version);
    }

    @Override
    public void setEncryptionFlag(int flag)
    {
        write("encryption_flag", flag);
    }

    @Override
    public void setFlag(boolean added)
    {
        write("legacy", added);
    }

    /** The passcode-wrapped key of a slot. */
    @Override
    public String getString(int index)
    {
        return readString("key_" + index);
    }

    @Override
    public void putString(int index, String value)
    {
        write("key_" + index, value);
    }

    @Override
    public void removeEntry(int index)
    {
        write("key_" + index, null);
    }

    /** The rs1-wrapped key of a slot. */
    @Override
    public String getSecureString(int index)
    {
        return readString("wrapped_" + index);
    }

    @Override
    public void putText(int i, String value)
    {
        write("wrapped_" + i, value);
    }

    @Override
    public void removeValue(int rs1Index)
    {
        write("wrapped_" + rs1Index, null);
    }

    @Override
    public void setActiveTokens(int slots)
    {
        write("active", slots);
    }

    @Override
    public boolean hasKey(int i)
    {
        // Slot indexes double as bit flags. Example: active 3 with key_2 empty gives hasKey(2)
        // false.
        return (readInt("active", 0) & i) != 0 && !TextUtils.isEmpty(getString(i));
    }

    @Override
    public void removeKey(int rs1Index)
    {
        // Clears only the slot's bit; its strings stay. Example: active 3, removeKey(1) leaves 2.
        setActiveTokens(readInt("active", 0) & ~rs1Index);
    }

    @Override
    public String getWrappedKey()
    {
        return (String) read("escrow_wrapped_key");
    }

    @Override
    public void setWrappedKey(String wrappedKey)
    {
        // Empty is removed, so getWrappedKey gives null rather than an empty string.
        write("escrow_wrapped_key", TextUtils.isEmpty(wrappedKey) ? null : wrappedKey);
    }

    /** Takes over every value of the token; its rs1 only when it has one. */
    @Override
    public void putToken(PinToken token)
    {
        // A token without rs1 leaves the stored rs1 in place.
        if (!token.isRs1Empty())
        {
            setValue(token.getRs1());
        }
        // Outside a transaction, each value below is applied on its own.
        setTimestamp(token.timestamp);
        putString(1, token.getPartName(1));
        putText(1, token.getPartValue(1));
        putString(2, token.getPartName(2));
        putText(2, token.getPartValue(2));
        setBlob(token.getDkSalt());
        setKeyBytes(token.getPzleBox());
        setMetadata(token.getMetadata());
        setVersion(token.getVersion());
        // Example: only a slot-1 key gives 1; keys in both slots give 3.
        setActiveTokens((TextUtils.isEmpty(token.getPartName(1)) ? 0 : 1) | (TextUtils.isEmpty(token.getPartName(2)) ? 0 : 2));
    }
}
