/*
 * Keeps the latest usage timestamp string for each package name, one entry per package in a
 * HashMap. getUsageInfo returns an empty string for unknown packages, which ApplicationsAdapter
 * treats as no data.
 */
package com.lanrilor.tunnel.client;

import java.util.HashMap;
import java.util.Map;

public class DataUsageList {
    private Map<String, DataUsageEntry> usageMap;

    public DataUsageList() {
        usageMap = new HashMap<>();
    }

    public String getUsageInfo(String packageName) {
        DataUsageEntry entry = usageMap.get(packageName);

        if (entry == null) {
            return "";
        } else {
            return entry.usageInfo;
        }
    }

    /**
     * Creates the entry on the first update and overwrites it afterward, so only the last
     * timestamp is kept. It returns 0 on every path.
     */
    public int updateDataUsage(String packageName, String timestamp) {
        DataUsageEntry entry = usageMap.get(packageName);

        if (entry == null) {
            DataUsageEntry new_entry = new DataUsageEntry(packageName, timestamp);
            usageMap.put(packageName, new_entry);
        } else {
            entry.setUsageInfo(timestamp);
        }

        return 0;
    }

    public class DataUsageEntry {
        String usageInfo;

        public DataUsageEntry(String packageName, String timestamp) {
            this.usageInfo = timestamp;
        }

        public void setUsageInfo(String timestamp){
            this.usageInfo = timestamp;
        }
    }
}
