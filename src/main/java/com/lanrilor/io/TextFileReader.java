package com.lanrilor.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A helper class for reading text.
 * 
 */
public class TextFileReader {

    /**
     * Read the first line in a file.
     * 
     * @param filepath the file to read from.
     * @return the first line read
     * @throws IOException An error occured trying to read the file.
     */
    public static String readFirstLine(String filepath) throws IOException {
        // The reader is closed even when readLine throws. It returns null for an empty file, and
        // the platform default charset is used.
        BufferedReader reader = new BufferedReader(new FileReader(filepath));
        try {
            return reader.readLine();
        }
        finally {
            reader.close();
        }
    }
}
