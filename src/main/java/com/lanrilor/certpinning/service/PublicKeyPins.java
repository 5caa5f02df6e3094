/*
 * Turns a JSON object whose values are arrays into a list of named entries, one per top-level key,
 * each holding the strings from that key's array.
 */
package com.lanrilor.certpinning.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the public key pins for an SPKI.
 */
public class PublicKeyPins {
    private final List<PinEntry> entries;

    /**
     * Parse from org.json name-value pairs.
     */
    PublicKeyPins(JSONObject json) throws JSONException {
        entries = new ArrayList<>();
        Iterator<String> nameItr = json.keys();
        while (nameItr.hasNext()) {
            String name = nameItr.next();
            JSONArray pinsArray = json.getJSONArray(name);
            int numPins = pinsArray.length();
            List<String> pins = new ArrayList<>(numPins);
            // The entry is created before the loop but shares the pins list, so it still sees the
            // values added below.
            PinEntry entry = new PinEntry(name, pins);
            for (int i = 0; i < numPins; i++) {
                pins.add(pinsArray.getString(i));
            }
            entries.add(entry);
        }
    }

    public List<PinEntry> getEntries() {
        return entries;
    }

    /**
     * Represents a single name-value pin entry.
     */
    public static class PinEntry {
        public final String name;
        public final List<String> values;

        public PinEntry(String name, List<String> pins) {
            this.name = name;
            this.values = pins;
        }
    }
}
