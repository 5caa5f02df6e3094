package com.lanrilor.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class to read through Reader
 *
 * Sample Snippet
 *
 * LineIterator it = new LineIterator(reader);
 * try {
 *     while (it.hasNext()) {
 *     		String line = it.nextLine();
 *         /// do something with line
 *     }
 * } finally {
 *     IOUtils.closeQuietly(it);
 * }
 *
 */
public class LineIterator implements Iterator<String>, Closeable {

	/** The reader that is being read. */
	private final BufferedReader reader;
	/** The current line. */
	private String pendingLine;
	/** A flag indicating if the iterator has been fully read or closed. */
	private boolean closed = false;

	/**
	 * Constructs an iterator of the lines for a <code>Reader</code>.
	 *
	 * @param reader  the <code>Reader</code> to read from, not null
	 * @throws IllegalArgumentException if the reader is null
	 */
	public LineIterator(final Reader reader) throws IllegalArgumentException {
		if (reader == null) {
			throw new IllegalArgumentException("Reader must not be null");
		}
		// An existing BufferedReader is reused so no extra buffering layer is added.
		if (reader instanceof BufferedReader) {
			this.reader = (BufferedReader) reader;
		} else {
			this.reader = new BufferedReader(reader);
		}
	}

	/**
	 * Indicates whether the {@link Reader} has more lines.
	 * If there is an {@link IOException} then {@link #close()} will
	 * be called on this instance.
	 *
	 * @return {@code true} if the Reader has more lines
	 */
	@Override
	public boolean hasNext() {
		// A line already read but not handed out is returned first, so repeated hasNext() calls
		// never skip a line.
		if (pendingLine != null) {
			return true;
		}

		if (closed) {
			return false;
		}

		try {
			do {
				String line = reader.readLine();
				if (line == null) {
					// End of input marks the iterator closed, but the reader itself is not closed
					// here.
					closed = true;
					return false;
				} else if (accept(line)) {
					pendingLine = line;
					return true;
				}
			} while (true);
		} catch (IOException e) {
			// The reader is closed before the exception is rethrown unchecked, since hasNext()
			// cannot declare IOException.
			IOUtils.closeQuietly(this);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the next line in the wrapped <code>Reader</code>.
	 *
	 * @return the next line from the input
	 * @throws NoSuchElementException if there is no more line to read
	 */
	public String nextLine() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more lines");
		}

		String currentLine = pendingLine;
		// Cleared so the next hasNext() reads a new line.
		pendingLine = null;
		return currentLine;
	}

	/**
	 * Override this method if there is any validation to be done over each line read.
	 *
	 * @param line string to be validated, we currently don't
	 * @return true is the passed line is valid, else false
	 */
	protected boolean accept(final String line) {
		return true;
	}

	/**
	 * Returns the next line.
	 *
	 * @return the next line
	 */
	@Override
	public String next() {
		return nextLine();
	}

	/**
	 * Closes the iterator, releasing any underlying IO resource.
	 * If this method is to be called without reading the full file, this free the resources
	 *
	 * @throws IOException if closing the reader fails
	 */
	@Override
	public void close() throws IOException {
		// After close, hasNext() returns false and no buffered line is returned.
		closed = true;
		pendingLine = null;
		if (reader != null)
			reader.close();
	}
}
