package com.lanrilor.util;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

	public static void closeCursor(final Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Closes the stream ignoring IOException that could be thrown.
	 * @param reader stream that needs to be closed.
	 */
	public static void closeQuietly(final Closeable reader) {
		// Null is allowed and ignored so it can be called in finally blocks before the resource
		// exists.
		if(reader != null) {
			try {
				reader.close();
			} catch (final IOException e) {
				AppLogger.warnWithTag("IOUtils", "closeQuietly failed " + e.getMessage());
			}
		}
	}

	/**
	 * Copy bytes from an <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 *
	 * @param input  the <code>InputStream</code> to read from
	 * @param output the <code>OutputStream</code> to write to
	 *
	 * @return the number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
	 *
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException          if an I/O error occurs
	 */
	public static int copy(final InputStream input, final OutputStream output) throws IOException {
		final long count = copyLong(input, output);

		// Over Integer.MAX_VALUE bytes the data is still fully copied; only the count is lost.
		if (count > Integer.MAX_VALUE)
			return -1;

		return (int) count;
	}

	/**
	 * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 *
	 * @param input  the <code>InputStream</code> to read from
	 * @param output the <code>OutputStream</code> to write to
	 *
	 * @return the number of bytes copied
	 *
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException          if an I/O error occurs
	 */
	public static long copyLong(final InputStream input, final OutputStream output)
			throws IOException {
		return copyWithBuffer(input, output, new byte[DEFAULT_BUFFER_SIZE]);
	}

	/**
	 * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 *
	 * @param input  the <code>InputStream</code> to read from
	 * @param output the <code>OutputStream</code> to write to
	 * @param buffer the buffer to use for the copy
	 *
	 * @return the number of bytes copied
	 *
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException          if an I/O error occurs
	 */
	public static long copyWithBuffer(final InputStream input,
			final OutputStream output,
			final byte[] buffer) throws IOException {

		long count = 0;
		int n;
		// Runs until end of stream; neither stream is closed here, that stays with the caller.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			// Kept as long so counts beyond 2 GB do not overflow.
			count += n;
		}
		return count;
	}

	/**
	 * Get the contents of an <code>InputStream</code> as a byte[].
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 *
	 * @param input the <code>InputStream</code> to read from
	 *
	 * @return the requested byte array
	 *
	 * @throws NullPointerException if the input is null
	 * @throws IOException          if an I/O error occurs
	 */
	public static byte[] toByteArray(final InputStream input) throws IOException {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// The byte count is discarded; for over 2 GB the array itself cannot be built anyway.
			copy(input, output);
			return output.toByteArray();
		}
		finally {
			// Closing a ByteArrayOutputStream has no effect; the input stream stays open for the
			// caller.
			closeQuietly(output);
		}
	}

	// default buffer size (4k)
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
}
