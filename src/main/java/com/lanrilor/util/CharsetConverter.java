/*
 * Encodes and decodes char and byte arrays with fixed charsets instead of the platform default,
 * and tests whether a char array holds only '\0'.
 */
package com.lanrilor.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class CharsetConverter
{
	public static byte [] toUtf8Bytes(char[] in)
	{
		if (in == null)
		{
			return null;
		}

    	final Charset charset = Charset.forName("UTF-8");
    	final CharBuffer cb = CharBuffer.wrap(in);
    	final ByteBuffer bb = charset.encode(cb);
   
		// The encoder's backing array may be larger than its output, so only the first limit bytes
		// are copied.
		return Arrays.copyOf(bb.array(), bb.limit());
	}

	public static char [] toIsoChars(byte [] in)
	{
		final Charset charset = Charset.forName("ISO-8859-1");
    	final ByteBuffer bb = ByteBuffer.wrap(in);
    	// ISO-8859-1 maps each byte to one char, so the result has the input's length.
    	final CharBuffer cb = charset.decode(bb);
    	char [] retVal = new char[cb.limit()];
    	cb.get(retVal);
		return retVal;
	}

	public static byte [] toIsoBytes(char[] in)
	{
		final Charset charset = Charset.forName("ISO-8859-1");
    	final CharBuffer cb = CharBuffer.wrap(in);
    	// Charset.encode replaces unmappable chars with a replacement byte rather than throwing.
    	final ByteBuffer bb = charset.encode(cb);
    	byte [] retVal = new byte[bb.limit()];
    	bb.get(retVal);
		return retVal;
	}

	/**
	 * @return true if the array is null or holds only '\0' chars
	 */
	public static boolean isAllNull(char[] in)
	{
		if (in != null)
		{
			for (char c : in)
			{
				if (c != '\0')
				{
					return false;
				}
			}
		}
		// Reached for null and for empty arrays alike.
		return true;
	}
}
