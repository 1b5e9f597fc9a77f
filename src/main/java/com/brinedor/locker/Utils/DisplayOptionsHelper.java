/*
 * Supplies the image display options for ad images.
 */
package com.brinedor.locker.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How ad images are loaded: kept in memory and on disk.
 */
public class DisplayOptionsHelper {
    /**
     * Built once when the class loads; every caller gets this same instance.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }
}
