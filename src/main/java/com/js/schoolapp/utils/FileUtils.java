package com.js.schoolapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The folder folderName under the external storage root, created when missing.
     *
     * @return its absolute path
     */
    public static String getSaveFolder(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Decodes the image file at path; null when it is missing or not an image.
     */
    public static Bitmap getLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
