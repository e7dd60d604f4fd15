/*
 * Writes a flat zip archive of selected regular files from one directory: zipDirectory opens the
 * output stream, lets zip copy each accepted file into it in 8 KB chunks, then closes it. A file
 * is accepted only if its name differs from the archive's own name and either contains
 * "jalteren_traffic.log" or is a key of the whitelist. Subdirectories are skipped, not descended
 * into.
 */
package com.jalteren.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtility {

    /**
     * A file is archived only if its name is a key here or contains "jalteren_traffic.log".
     */
    private static Hashtable<String, Boolean> fileNamesWhiteList =
            new Hashtable<String, Boolean>();
    static {
        fileNamesWhiteList.put("screenshot.png", true);
        fileNamesWhiteList.put("screenshot_map.png", true);
        fileNamesWhiteList.put("device_info.txt", true);
    }

    public static final void zipDirectory(String directoryPath, File zip) throws IOException {
        final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // The archive's own File is passed along so that an archive written inside
            // directoryPath is not added to itself.
            zip(new File(directoryPath), null, zos, zip);
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory, and the finally
            // block does this even when copying throws.
            zos.close();
        }
    }

    private static final void zip(File directory, File base, ZipOutputStream zos, File zipFile) throws IOException {
        // The directory must exist and be readable, because listFiles returns null otherwise.
        final File[] files = directory.listFiles();
        final byte[] buffer = new byte[8192];
        int read = 0;
        for (int i = 0, n = files.length; i < n; i++) {
            if (files[i].isFile()
                    && (!files[i].getName().equals(zipFile.getName()))
                    && (files[i].getName().contains("jalteren_traffic.log")
                        || fileNamesWhiteList.containsKey(files[i].getName()))) {

                final FileInputStream in = new FileInputStream(files[i]);
                try {
                    // The entry name is the bare file name, so the archive has no folders, and
                    // names stay unique because they come from a single directory.
                    final ZipEntry entry = new ZipEntry(files[i].getName());
                    zos.putNextEntry(entry);
                    // Each read returns up to 8192 bytes, or -1 at end of file.
                    while (-1 != (read = in.read(buffer))) {
                        zos.write(buffer, 0, read);
                    }
                } finally {
                    // Each input file is closed before the next one is opened, even if writing to
                    // the zip fails.
                    in.close();
                }
            }
        }
    }
}
