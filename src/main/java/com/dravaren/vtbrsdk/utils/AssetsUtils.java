/*
 * Checks whether a file exists in the app's assets by opening and closing it. init must run first
 * to hold the AssetManager.
 */
package com.dravaren.vtbrsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

public class AssetsUtils {
    private static AssetManager sAssetManager;

    public static void init(Context context) {
        // Takes the assets from the application context, so no Activity context is held in this
        // static field.
        sAssetManager = context.getApplicationContext().getAssets();
    }

    /**
     * False before init.
     */
    public static boolean isFileExist(String assetPath) {
        if (sAssetManager == null) {
            return false;
        }
        try {
            // Opening the file is the check; closing it at once releases the stream.
            sAssetManager.open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
