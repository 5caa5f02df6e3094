/*
 * Converts char arrays to and from bytes in the platform default charset and renders bytes as
 * lowercase hex. Both charset methods return null for null input, and also return null, after
 * logging, when encoding or decoding fails.
 */
package com.lanrilor.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * ByteConverter - Helper class for transforming common data type conversions
 */
public final class ByteConverter {
	private static final String TAG = "ByteConverter";

	/**
	 * Charset conversion
	 */
	public static byte[] toBytes(final char[] from) {
		if (from == null) { //Nothing to do!
			return null;
		}
		// The default charset depends on the runtime, so the bytes produced can differ between
		// runtimes with different defaults.
		Charset defaultCharset = Charset.defaultCharset();
		CharsetEncoder charsetEncoder = defaultCharset.newEncoder();
		byte[] byteArray = null;
		try {
			ByteBuffer encode = charsetEncoder.encode(CharBuffer.wrap(from));
			// encode returns a buffer with position 0 and limit at the encoded length, so sizing
			// by limit copies exactly the bytes written.
			byteArray = new byte[encode.limit()];
			encode.get(byteArray);
		} catch(CharacterCodingException e) {
			// Malformed or unmappable input lands here; the error is logged and byteArray stays
			// null.
			AppLogger.errorWithTagAndThrowable(TAG, "Error creating byte[] from char[]", e);
		}
		return byteArray;
	}
	
	/**
	 * Charset conversion
	 */
	public static char[] toChars(final byte[] from) {
		if (from == null) {
			return null;
		}
		Charset defaultCharset = Charset.defaultCharset();
		CharsetDecoder charsetDecoder = defaultCharset.newDecoder();
		char[] charArray = null;
		try {
			CharBuffer decode = charsetDecoder.decode(ByteBuffer.wrap(from));
			charArray = new char[decode.limit()];
			decode.get(charArray);
		} catch(CharacterCodingException e) {
			AppLogger.errorWithTagAndThrowable(TAG, "Error creating char[] from byte[]", e);
		}
		return charArray;
	}
	
	/**
	 * get Hex string for byte array
	 * @param bytes byte array
	 * @return hex string
	 */
	public static String toHex(final byte [] bytes) {
    	// Unlike the charset methods, a null array is not checked here and fails on bytes.length.
    	final StringBuilder hex = new StringBuilder(2 * bytes.length);
    	String hexdigit;
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 gives "ff"
			// rather than "ffffffff".
			hexdigit = Integer.toHexString(bytes[i] & 0xFF);
			// Values below 16 give one digit, e.g. 10 gives "a", so the leading '0' keeps every
			// byte at two characters.
			if (hexdigit.length() < 2)
			{
				hex.append('0');
			}
			hex.append(hexdigit);
		}
		return hex.toString();
    }
}
