package com.lanrilor.net;

import android.content.Context;

import com.lanrilor.util.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DownloadMessage should be extended when a remote file should be downloaded to disk. To open a remote stream
 * and process it in memory, use the HttpGetMessage class instead.
 */
@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod"})
public class DownloadMessage extends HttpGetMessage
{
    private Context context;
    private String fileName;
    private ServerAddress serverAddress;
    private long resumeOffset;

    protected DownloadMessage(Context context, String fileName, ServerAddress serverAddress) {
        super(null);
        this.context = context;
        this.fileName = fileName;
        this.serverAddress = serverAddress;
    }

    protected int getConnectionTimeout()
    {
        return 60000;
    }

    @Override
    protected Map<String, String> getCustomHttpHeaders()
    {
        Map<String, String> customHeaders = null;

        // A positive offset requests the rest of the file. For example, an offset of 1024 sends
        // "Range: bytes=1024-".
        if(resumeOffset > 0)
        {
            customHeaders = new HashMap<>();
            customHeaders.put("Range", "bytes=" + resumeOffset + "-");
        }

        // Returns an immutable empty map rather than null when not resuming.
        return customHeaders != null ? customHeaders : Collections.<String, String>emptyMap();
    }

    /**
     * Server address to download a file from.
     */
    @Override
    public ServerAddress getServerAddress()
    {
        return serverAddress;
    }

    protected int getSoTimeout()
    {
        return 90000;
    }

    /**
     * Download the file object to disk.
     */
    @Override
    protected void translateServerResponse(InputStream responseStream) throws IOException
    {
        byte[] buffer = new byte[2048];   File destinationFile = null;
        BufferedInputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;

        try
        {
            destinationFile = new File(this.context.getFilesDir().toString() + "/" + this.fileName);
            // A fresh download replaces any old file. A resumed one keeps the existing bytes so it
            // can write after them.
            if(destinationFile.exists() && this.resumeOffset == 0)
            {
                destinationFile.delete(); // Delete any previous version of this file.
            }

            inputStream = new BufferedInputStream(responseStream);
            randomAccessFile = new RandomAccessFile(destinationFile, "rw");

            if(this.resumeOffset > 0)
            {
                // Writing starts at the offset, which overwrites any bytes after that point and
                // leaves the bytes before it as they are.
                randomAccessFile.seek(this.resumeOffset);
            }

            int bytesReadLength;
            // read returns -1 only at end of stream. A zero-length read writes nothing and the
            // loop continues.
            while ((bytesReadLength = inputStream.read(buffer, 0, 2048)) >= 0)
            {
                randomAccessFile.write(buffer, 0, bytesReadLength);
            }
        } catch (Exception ex) {
            // I/O errors are logged and rethrown, so onResponse does not run for a partial file.
            AppLogger.errorThrowable( "An i/o exception occurred on " + this.fileName, ex);
            throw new IOException("An i/o exception occurred on " + this.fileName, ex);
        } finally {
            if (randomAccessFile != null)
                randomAccessFile.close();
            if (inputStream != null)
                inputStream.close();

            // Make all file resource readable by everyone.
            try
            {
                if (destinationFile != null && destinationFile.exists())
                {
                    // The second argument, false, grants read access to all users, not just the
                    // owner.
                    destinationFile.setReadable(true, false);
                }
            }
            catch (Exception ex)
            {
                AppLogger.errorThrowable( "Error setting read permissions on " + this.fileName, ex);
            }
        }

        // Signals completion with an empty array. BaseStagingMessage-style handlers treat an empty
        // array as "nothing to parse".
        this.onResponse(new byte[0]);
    }
}
