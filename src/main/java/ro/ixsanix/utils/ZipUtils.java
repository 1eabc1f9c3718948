/*
 * Writes a directory tree into a zip archive. zipCreateRecursive opens the output stream and hands
 * the source directory to addToZip, which recurses into each subdirectory and carries a path
 * prefix so that entry names stay relative to the source directory. The output stream is closed in
 * a finally block even when the walk throws.
 */
package ro.ixsanix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Arhiveaza directorul sourceDir cu tot continutul lui in zipFile; caile din arhiva sunt
     * relative la sourceDir.
     */
    public static void zipCreateRecursive(String sourceDir, String zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            // An empty prefix names top-level children plainly, so file a.txt in subdirectory sub
            // becomes the entry "sub/a.txt".
            addToZip(zos, new File(sourceDir), "");
        } finally {
            zos.close();
        }
    }

    private static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or is not a directory, so the walk stops with
        // an IOException instead of a NullPointerException.
        if (files == null) {
            throw new IOException("Director inexistent : " + dir);
        }
        byte[] buf = new byte[8192];
        for (int i = 0; i < files.length; i++) {
            String name = prefix + files[i].getName();
            if (files[i].isDirectory()) {
                // A name ending in "/" marks a directory entry in the zip format, so empty
                // directories are kept as well.
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addToZip(zos, files[i], name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(files[i]);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zos.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        }
    }
}
