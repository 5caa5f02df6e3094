package com.lanrilor.login;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A user name with its password (or, for token and SAML logins, an empty name with the token).
 * The password stays a char array so that callers can wipe it.
 */
public class Credentials2 {

    private final String username;
    private final char[] password;

    public Credentials2(String username, char[] password) {
        // Null becomes "" so that the combined key and its encodings never meet null.
        this.username = username == null ? "" : username;
        // Not copied: a caller that wipes its array clears this password too.
        this.password = password == null ? new char[0] : password;
    }

    public String getUsername() {
        return username;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * The password in UTF-8 (the unified pin escrow takes it as bytes).
     */
    public byte[] getPasswordBytes() {
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        // The encoder's backing array can be longer than its content, so only position to limit is
        // the encoding.
        return Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
    }

    /**
     * The secret kept for the user between logins (the data model stores it as "groupuserid").
     */
    public char[] getGroupUserId() {
        // The same array as getPassword returns, so wiping one wipes both.
        return password;
    }

    /**
     * The user name followed by the password: the key that opens the user's stored pin profile.
     */
    public char[] getCombinedKey() {
        // For "ann" and the password "pw" the result is "annpw".
        char[] combined = Arrays.copyOf(username.toCharArray(), username.length() + password.length);
        System.arraycopy(password, 0, combined, username.length(), password.length);
        return combined;
    }

    /**
     * The combined key in UTF-8.
     */
    public byte[] getCombinedKeyBytes() {
        char[] combined = getCombinedKey();
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(combined));
        byte[] bytes = Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
        // The intermediate chars and bytes are wiped here; clearing the returned bytes is the
        // caller's job.
        Arrays.fill(combined, '\0');
        Arrays.fill(encoded.array(), (byte) 0);
        return bytes;
    }
}
