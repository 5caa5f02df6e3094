package stubs.host;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host only: the Robolectric host lacks the device's system directories (/system,
 * /sbin, /vendor/bin ...), and Robolectric's file observer fails on a path that doesn't exist. A
 * path the host has is watched as before; one it lacks is watched as an empty set of files.
 */
@Implements(FileObserver.class)
public class ShadowHostFileObserver extends ShadowFileObserver {
    @Implementation
    @Override
    protected void __constructor__(String path, int mask) {
        __constructor__(Collections.singletonList(new File(path)), mask);
    }

    @Implementation
    @Override
    protected void __constructor__(List<File> files, int mask) {
        List<File> present = new ArrayList<>();
        for (File file : files) {
            if (file.exists()) {
                present.add(file);
            }
        }
        super.__constructor__(present, mask);
    }
}
