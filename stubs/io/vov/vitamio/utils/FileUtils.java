// Stand-in for FileUtils of the Vitamio player library (not served by any registry).
package io.vov.vitamio.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a folder with everything in it (or a single file).
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
