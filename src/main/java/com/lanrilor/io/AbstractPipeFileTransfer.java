package com.lanrilor.io;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;
import android.util.Log;

import com.lanrilor.util.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * A class for providing an abstract class for extracting data out the content provider.
 * 
 */
public abstract class AbstractPipeFileTransfer extends ContentProvider {

    /**
     * Copies the file into the write end of a pipe on its own thread so openFile can return the
     * read end at once.
     */
    private class PipeCopyThread extends Thread {

        FileInputStream input;
        int fd;

        PipeCopyThread(FileInputStream input, int fd) {
            this.input = input;
            this.fd = fd;
        }

        /**
         * Inherited from Thread
         *
         * @exclude
         */
        @Override
        public void run() {
            // adoptFd takes ownership of the raw descriptor, and closing pfd closes the write end,
            // which ends the stream for the reader. transferData is expected to close its input.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
            transferData(input, new FileOutputStream(pfd.getFileDescriptor()));
            IOUtils.closeQuietly(pfd);
        }
    }

    /**
     * Returns the absolute file path of the file in internal storage
     * @param applicationUri The URI of the resource.
     * 
     * @return A file path including the path and the filename.
     */
    protected abstract String getFilePath(Uri applicationUri);

    /**
     * Return the display name of this resource.
     * <p class="note">By default, this will return the last path component of the resource.</p>
     * 
     * @param applicationUri The URI to return the name from.
     * @return The display name of the resource.
     */
    protected String getDisplayName(Uri applicationUri) {
        return applicationUri.getLastPathSegment();
    }

    /**
     * Return the size, in bytes, of data for this resource.
     * 
     * @param applicationUri The URI to return the size from.
     * @return The size of the resource -1 if it is unknown.
     */
    protected long getFileSize(Uri applicationUri) {
        return -1;
    }

    /**
     * Open an FileInputStream of the named resource.
     * 
     * @param filePath The file path to open the FileInputStream from.
     * @return An FileInputStream of the named resource.
     * @throws FileNotFoundException
     */
    protected abstract FileInputStream openFileStream(String filePath) throws FileNotFoundException;

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String,
     * java.lang.String[])
     */
    @Override
    public int delete(Uri applicationUri, String whereClause, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri applicationUri) {
        // The type is guessed from the file extension in the URI text; it returns null when the
        // extension is not recognised.
        return URLConnection.guessContentTypeFromName(applicationUri.toString());
    }

    /**
     * Read data from the source and write it to the destination.
     * 
     * @param source The stream to read from.
     * @param destination The stream to write to.
     */
    protected abstract void transferData(FileInputStream source, FileOutputStream destination);

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri applicationUri, ContentValues values) {
        throw new RuntimeException("Operation not supported");
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {

        // Returning false reports that the provider did not load successfully; subclasses needing
        // setup should override this.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#openFile(android.net.Uri, java.lang.String)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri applicationUri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor[] pipe = null;

        try {
            pipe = ParcelFileDescriptor.createPipe();
            PipeCopyThread copyThread = new PipeCopyThread(openFileStream(getFilePath(applicationUri)),
                    pipe[1].detachFd());
            copyThread.setPriority(Thread.MAX_PRIORITY);
            copyThread.start();
        }
        catch (IOException e) {
            // Any failure to create the pipe or open the file reaches the caller as
            // FileNotFoundException, the only checked exception openFile may throw.
            Log.e(this.getClass().getSimpleName(), "Exception opening pipe", e);
            throw new FileNotFoundException("Could not open pipe for: " + applicationUri.toString());
        }

        return pipe[0];
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[],
     * java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri gitLink, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = new String[] { BaseColumns._ID, OpenableColumns.SIZE, MediaColumns.DATA };
        }

        // Create the empty MatrixCursor
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String col : projection) {
            Object value;

            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                value = getDisplayName(gitLink);
            } else if (OpenableColumns.SIZE.equals(col)) {
                value = getFileSize(gitLink);
            } else if (MediaColumns.DATA.equals(col)) {
                value = getFilePath(gitLink);
            } else {
                value = null;
            }
            builder.add(value);
        }
        return cursor;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri applicationUri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

}
