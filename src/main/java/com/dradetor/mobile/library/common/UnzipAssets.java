/*
 * Copies the entries of a zip stored in the app's assets onto disk under outputDirectory, keeping
 * each entry's relative path. unZip streams the entries one at a time through a single 8 KB
 * buffer. It creates folders for directory entries and for each file's parent, and when isReWrite
 * is false it leaves files that already exist untouched.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip from the app's assets into a folder, keeping its folders.
 */
public class UnzipAssets {
    public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
        File outDir = new File(outputDirectory);
        outDir.mkdirs();
        InputStream inputStream = context.getAssets().open(assetName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        byte[] buffer = new byte[8192];
        try {
            ZipEntry zipEntry;
            // getNextEntry returns null after the last entry; each file's bytes are read from the
            // same stream until read signals the end of that entry.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(outDir, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else if (isReWrite || !file.exists()) {
                    // Zips may list a file without a separate entry for its folder, so the parent
                    // is created here as well.
                    file.getParentFile().mkdirs();
                    OutputStream outputStream = new FileOutputStream(file);
                    int count;
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.close();
                }
                zipInputStream.closeEntry();
            }
        } finally {
            zipInputStream.close();
        }
    }
}
