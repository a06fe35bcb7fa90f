// Stands in for com.unity3d.ads.metadata.MetaData of Unity Ads: values set on it join the SDK's
// stored metadata on commit().
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private static final Map<String, Object> stored = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (stored) {
            stored.putAll(entries);
        }
    }
}
