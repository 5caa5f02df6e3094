/*
 * Checks FileUtils.isSymlink against a real symbolic link in a JUnit temporary folder. The link
 * itself counts as a symlink, while a folder created through the link, which is a plain directory
 * inside the target, does not. This needs a file system that allows symlinks.
 */
package com.lanrilor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class FileUtilsTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyTheLinkItselfCountsAsASymlinkNotTheFoldersReachedThroughIt() throws Exception {
        File storage = folder.newFolder("storage");
        File linked = Files.createSymbolicLink(new File(folder.getRoot(), "sdcard").toPath(), storage.toPath()).toFile();
        File screenshots = new File(linked, "Feedback Screenshots");
        // Making the folder through the link creates it inside storage.
        screenshots.mkdir();

        assertTrue(FileUtils.isSymlink(linked));
        assertFalse(FileUtils.isSymlink(screenshots));
    }
}
