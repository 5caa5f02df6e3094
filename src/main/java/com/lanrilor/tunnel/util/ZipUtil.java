/*
 * Writes a flat zip archive from a list of files. Each entry is named only by its file's name, so
 * directory paths are not kept. Bad arguments throw IllegalArgumentException to the caller. An I/O
 * failure on the archive deletes the partial output and returns false.
 */
package com.lanrilor.tunnel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Requires a non-empty list. If the output already exists, it is deleted when overwrite is
     * true and rejected with IllegalArgumentException otherwise. Returns true once the archive is
     * closed.
     */
    public static boolean zipFiles(final List<File> inputFiles,
            final String outputFileStr,
            final boolean overwrite) {

        boolean result = false;
        FileOutputStream osStream = null;
        ZipOutputStream zipOutput = null;
        try {
            if (null == inputFiles
                    || inputFiles.isEmpty()) {
                VpnLogger.error("ZipUtil: No input files");
                throw new IllegalArgumentException("No files to zip");
            }

            if (FileUtil.fileExists(outputFileStr)) {
                if (false == overwrite) {
                    VpnLogger.error("ZipUtil: Output path already exists. Path: " + outputFileStr);
                    throw new IllegalArgumentException("Invalid output file path. Path already Exists. Path: " +
                            outputFileStr);
                }

                // delete the file, so that we could create the same.
                new File(outputFileStr).delete();
            }

            // One 2 KB buffer is reused for every file copied.
            int buffSize = 2 * 1024;
            byte[] buffer = new byte[buffSize];

            osStream = new FileOutputStream(outputFileStr);
            zipOutput = new ZipOutputStream(osStream);

            for (int index = 0; index < inputFiles.size(); ++index) {
                FileInputStream fis = null;
                try {
                    VpnLogger.debug("ZipUtil: Adding file: " + inputFiles.get(index).getName());
                    fis = new FileInputStream(inputFiles.get(index));

                    // If one file fails to open or read, the inner catch logs it and the loop
                    // moves on. The archive can then miss that file while the method still returns
                    // true.
                    zipOutput.putNextEntry(new ZipEntry(inputFiles.get(index).getName()));
                    int length = 0;
                    while ((length = fis.read(buffer)) > 0) {
                        zipOutput.write(buffer, 0, length);
                    }
                } catch (IOException ex) {
                    VpnLogger.errorWithException("ZupUtil: Got an exception while adding file: " +
                            inputFiles.get(index).getName(), ex);
                } finally {
                    if(fis != null)
                    {
                        fis.close();
                    }
                    // Runs in finally so each entry is ended even after a read error; an
                    // IOException here escapes to the outer catch.
                    zipOutput.closeEntry();
                }
            }

            // Closing writes the archive's central directory, which must happen before the result
            // is set to true.
            zipOutput.close();
            result = true;
        } catch (IOException e) {
            VpnLogger.error("ZipUtil: Got an exception while zipping the folder" + e);
            // Any outer IOException removes the partly written archive, so a failed call leaves no
            // output file behind.
            File out = new File(outputFileStr);
            if (out.exists())
                out.delete();
        }

        return result;
    }
}
