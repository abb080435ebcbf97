package com.zennotec.hdvideodownloader.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage volumes by role, from Utils.getMounts().
 */
public class ExternalStorage {

    /**
     * "externalSdCard" is the first mount besides the primary external storage, and is missing
     * when there is none.
     */
    public static Map<String, File> getAllStorageLocations() {
        ArrayList mounts = Utils.getMounts();
        Map<String, File> locations = new HashMap<>();
        // Index 0 is taken to be the primary storage, so a card needs at least two mounts.
        if (mounts.size() > 1) {
            locations.put("externalSdCard", (File) mounts.get(1));
        }
        return locations;
    }
}
