package com.lanrilor.util;

import androidx.annotation.Keep;

import dradano.CipherRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Objects;

@Keep
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {

    }

    public static void cleanDirectory(File directory) throws IOException {
        final File[] files = verifiedListFiles(directory);
        IOException exception = null;
        for (final File file : files) {
            try {
                forceDelete(file);
            } catch (final IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }

    /**
     * Deletes a directory; its contents are removed first unless it is a symbolic link.
     *
     * @param directory the directory to delete
     * @throws IOException if the directory or its contents could not be deleted
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        if (!isSymlink(directory)) {
            cleanDirectory(directory);
        }

        if (!directory.delete()) {
            final String message =
                    "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    public static void forceDelete(final File file) throws IOException {
        Object result;
        try {
            // the file query is resolved reflectively
            final Method method = Class.forName(CipherRegistry.decodeTwo("", '*', '\u0005'))
                    .getMethod(CipherRegistry.decodeTwo("", '\u0099', '\0'));
            try {
                result = method.invoke(file, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        if ((Boolean) result) {
            deleteDirectory(file);
        } else {
            final boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                final String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    public static boolean isSymlink(File file) throws IOException {
        Objects.requireNonNull(file, "File must not be null");
        final File parent = file.getParentFile();
        final File fileInCanonicalDir = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());

        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

    /**
     * Lists the contents of a directory in a verified way.
     *
     * @param directory the directory to list the contents of
     * @return the contents of the directory. Will never be null
     * @throws IOException thrown if the contents of the directory could not be listed
     */
    private static File[] verifiedListFiles(File directory) throws IOException {
        if (!directory.exists()) {
            final String message = "" + directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        Object result;
        try {
            // the file query is resolved reflectively
            final Method method = Class.forName(CipherRegistry.decodeThree("", '\u00da', '(', '\0'))
                    .getMethod(CipherRegistry.decodeThree("", '\u009a', '\u008a', '\u0003'));
            try {
                result = method.invoke(directory, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        if (!(Boolean) result) {
            final String message = "" + directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        final File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }
        return files;
    }

    /**
     * Mechanism to override files with 0's till file size.
     *
     * @param fileName filename to zeroize.
     * @param size     size of the file.
     * @return Returns if file zeroize has succeeded.
     */
    public static boolean zeroizeFile(String fileName, long size) {
        OutputStream outputStream = null;
        byte[] buf = new byte[512];
        Arrays.fill(buf, (byte) 0);
        int remainder = (int) size % 512;

        try {
            // Opened without truncation, so the zeros overwrite the file's own blocks.
            outputStream = Channels.newOutputStream(new RandomAccessFile(fileName, "rw").getChannel());
            for (int i = 0; i < size / 512; i++) {
                outputStream.write(buf);
            }
            if (remainder != 0)
                outputStream.write(buf, 0, remainder);
            outputStream.flush();

        } catch (FileNotFoundException fe) {
            AppLogger.errorWithTagAndThrowable(TAG, "Not able to open the file", fe);
            return false;

        } catch (IOException ie) {
            AppLogger.errorWithTagAndThrowable(TAG, "IO Exception during writing to file", ie);
            return false;

        } finally {
            IOUtils.closeQuietly(outputStream);
        }

        // now check for zeros in the file.
        InputStream inputStream = null;
        buf = new byte[512];
        try {
            inputStream = new FileInputStream(fileName);
            for (int i = 0; i < size / 512; i++) {
                inputStream.read(buf);
                for (int j = 0; j < 512; j++) {
                    if (buf[j] != 0) {
                        AppLogger.errorWithTag(TAG, "file is not zeroized properly");
                        return false;
                    }
                }
            }
            if (remainder != 0) {
                inputStream.read(buf, 0, remainder);
                for (int j = 0; j < remainder; j++) {
                    if (buf[j] != 0) {
                        AppLogger.errorWithTag(TAG, "file is not zeroized properly");
                        return false;
                    }
                }
            }
        } catch (FileNotFoundException fe) {
            AppLogger.errorWithTagAndThrowable(TAG, "Not able to open the file", fe);
            return false;

        } catch (IOException ie) {
            AppLogger.errorWithTagAndThrowable(TAG, "IOException during reading file", ie);
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return true;
    }

    /**
     * Rethrows any throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
