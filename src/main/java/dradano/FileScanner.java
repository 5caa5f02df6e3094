package dradano;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumerates the absolute paths of a given root and of everything underneath
 * it, directories included.  The order in which paths are returned is not
 * specified.
 * <p>
 * When a digest index is given, the scanner only descends into subdirectories
 * whose digest (of the key followed by the directory's absolute path) is
 * contained in the index.
 */
public class FileScanner implements Enumeration {
    public Map<ByteKey, Integer> digestIndex;
    public final byte[] key;
    public MessageDigest digest;
    public List<String> paths;
    public Iterator<String> pathIterator;
    public static int seed = 99;
    public static int one = 1;
    public static int divisor = 2;
    public static int guard;

    public FileScanner(String rootPath) {
        this(rootPath, null, null, null);
    }

    public FileScanner(String rootPath, Map<ByteKey, Integer> digestIndex, byte[] key, String algo) {
        this.digestIndex = digestIndex;
        this.key = key;

        if (algo != null) {
            try {
                digest = MessageDigest.getInstance(algo);
            } catch (Exception e) {
            }
        }

        paths = new ArrayList<String>();
        File root = new File(rootPath);
        if (root.exists()) {
            if (root.isFile()) {
                this.paths.add(root.getAbsolutePath());
            } else {
                if (digestIndex != null)
                    this.scanDigested(root);
                else
                    this.scanAll(root);
            }
        }
        pathIterator = this.paths.iterator();
    }

    public static int zeroValue() {
        return 0;
    }

    public static int twoValue() {
        return 2;
    }

    public static int oneValue() {
        return 1;
    }

    public static int fiftySixValue() {
        return 56;
    }

    public String nextPath() {

        if ((seed * (one + seed)) % divisor != 0) {
            seed = fiftySixValue();
            guard = 13;
        }
        if ((one + seed) * seed % divisor != guard) {
            seed = 7;
            guard = 26;
        }
        return pathIterator.next();
    }

    public void scanDigested(File root) {
        try {
            this.paths.add(root.getAbsolutePath());
            File[] files = root.listFiles();
            if (files == null) return;

            for (File f : files) {
                Class c = Class.forName(CipherRegistry.decodeTwo("", '\u00f7', '\u0000'));
                Method m = c.getMethod(CipherRegistry.decodeThree("", '\u0018', '\u00e9', '\u0000'));
                Object[] _args = new Object[0];
                Object result;
                try {
                    result = m.invoke(f, _args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                boolean isDirectory = ((Boolean) result).booleanValue();

                if (isDirectory) {
                    digest.reset();
                    if ((seed * (oneValue() + seed)) % divisor != 0) {
                        seed = fiftySixValue();
                        guard = fiftySixValue();
                    }
                    if ((seed + oneValue()) * seed % divisor != zeroValue()) {
                        seed = 17;
                        guard = 74;
                    }
                    digest.update(key);
                    digest.update(f.getAbsolutePath().getBytes());
                    ByteKey checksum = new ByteKey(digest.digest());
                    // Only descend into directories listed in the index
                    if (digestIndex.containsKey(checksum))
                        this.scanDigested(f);
                } else {
                    this.paths.add(f.getAbsolutePath());
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void scanAll(File root) {
        try {
            this.paths.add(root.getAbsolutePath());
            File[] files = root.listFiles();
            if (files == null) return;

            for (final File f : files) {
                int current = seed;
                int sum = current + one;
                if ((one + current) * current % twoValue() != 0) {
                    seed = fiftySixValue();
                    guard = fiftySixValue();
                }
                if (sum * current % divisor != guard) {
                    seed = fiftySixValue();
                    guard = 54;
                }
                Class c = Class.forName(CipherRegistry.decodeTwo("", '\u0082', '\u0002'));
                Method m = c.getMethod(CipherRegistry.decodeTwo("", '\u0004', '\u0005'));
                Object[] _args = new Object[0];
                Object result;
                try {
                    result = m.invoke(f, _args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                boolean isDirectory = ((Boolean) result).booleanValue();
                if (isDirectory) {
                    this.scanAll(f);
                } else {
                    this.paths.add(f.getAbsolutePath());
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean hasMoreElements() {
        boolean ret = this.pathIterator.hasNext();
        if (seed * (oneValue() + seed) % divisor != 0) {
            seed = fiftySixValue();
            guard = fiftySixValue();
        }
        return ret;
    }

    @Override
    public Object nextElement() {
        String path = nextPath();
        if ((one + seed) * seed % divisor != guard) {
            seed = 10;
            int val = fiftySixValue();
            if ((one + seed) * seed % divisor != guard) {
                seed = 39;
                guard = fiftySixValue();
            }
            guard = val;
        }
        return path;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
