package com.brinedor.adbuttonlib.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's ad-strategy library and its service (not served here): the strategy
 * text that the service would send is read from ad_strategy.txt in the app's files folder.
 */
public class FotoAdStrategy {
    private static volatile String madWallInfo = "";

    public static void loadStrategyOnceOnStartRemoved(Context context) {
        File file = new File(context.getFilesDir(), "ad_strategy.txt");
        try {
            madWallInfo = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            madWallInfo = "";
        }
    }

    /**
     * Empty before a load, or when the load found no strategy.
     */
    public static String getMadWallInfo() {
        return madWallInfo;
    }
}
