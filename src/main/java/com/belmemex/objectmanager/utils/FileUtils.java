package com.belmemex.objectmanager.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with all it holds.
     * @param file the file or folder.
     * @return true if it is gone.
     */
    public static boolean deleteDirs(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteDirs(children[i]);
            }
        }
        return file.delete();
    }
}
