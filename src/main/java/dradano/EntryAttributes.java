package dradano;

import java.util.HashMap;
import java.util.Map;

/**
 * The named attributes of one EntryTable entry.
 */
public class EntryAttributes {
    private final Map<String, String> attributes = new HashMap<String, String>();

    public void put(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * This returns the live map, not a copy. A repeated put replaces that name's value.
     */
    public Map<String, String> attributes() {
        return attributes;
    }
}
