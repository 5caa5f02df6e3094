package com.lanrilor.tunnel.util;

import java.io.File;

public class FileUtil {

    /**
     * This method checks for an existence of given file
     * @param path path of the file to check
     * @return true if the path is valid and the file exists
     */
    public static boolean fileExists(String path) {
        boolean retVal = false;
        try {
            if(GeneralUtil.isValidPath(path)){
                File f = new File(path);
                retVal = f.exists();
            }
        } catch (Exception e) {
            VpnLogger.errorWithException("FileUtil: Got an exception while checking for the path. Exc: " + e, e);
        }
        return retVal;
    }

}
