/*
 * Copies bytes from a PipedInputStream into the write end of a ParcelFileDescriptor pipe, and is
 * meant to run on a worker thread while another thread fills the connected PipedOutputStream. Once
 * that writer is closed and the data drained, both streams are closed, so whoever holds the read
 * end sees end of stream.
 */
package com.bradaria.credentialext.spi;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;

/**
 * Writes input stream data to an output stream
 *
 */
public class PipeWriteTask implements Callable<Boolean> {

    private final ParcelFileDescriptor descriptor;
    private final int bufferSize;
    private final PipedInputStream input;

    public PipeWriteTask(PipedOutputStream output, ParcelFileDescriptor descriptor) {
        this(output, descriptor, 1024);
    }

    public PipeWriteTask(PipedOutputStream output, ParcelFileDescriptor descriptor, int bufferSize) {
        this.descriptor = descriptor;
        this.bufferSize = bufferSize;
        try {
            // Building the PipedInputStream connects it to output, so the writer can be used as
            // soon as the constructor returns; an output that is already connected makes this
            // throw.
            this.input = new PipedInputStream(output, bufferSize);
        } catch (IOException e) {
            throw new RuntimeException("could not create stream pipe",e);
        }
    }

    private void closeQuietly(Closeable c) {
        try {
            if (null != c) c.close();
        } catch (IOException e) {
        }
    }

    @Override
    public Boolean call() throws Exception {
        OutputStream out = null;
        try {
            out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
            byte[] buffer = new byte[bufferSize];

            int len;
            // read blocks until the writer supplies bytes, and returns -1 only after the writer is
            // closed and the buffer is empty.
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } finally {
            closeQuietly(out);
            closeQuietly(input);
        }
    }
}
