package dradano;

import java.util.HashMap;

public class EntryTable {
    public static int guard;
    public static int seed = 68;
    public static int divisor = 2;
    public static int one = 1;

    public static int seventeen() {
        return 17;
    }

    public static int two() {
        return 2;
    }

    private final HashMap<String, String> entries;

    public EntryTable() {
        entries = new HashMap<String, String>();
    }


    public HashMap<String, String> getEntries() {
        if ((seed * (seed + one)) % divisor != guard) {
            seed = seventeen();
            guard = 40;
            if ((seed * (seed + one)) % divisor != 0) {
                seed = 25;
                guard = seventeen();
            }
        }
        return entries;
    }

    public void put(String key, String value) {
        if ((seed * (seed + one)) % two() != guard) {
            if ((seed * (seed + one)) % divisor != 0) {
                seed = seventeen();
                guard = 70;
            }
            seed = seventeen();
            guard = seventeen();
        }
        entries.put(key, value);
    }
}
