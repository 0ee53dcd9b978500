/*
 * Deletes a file by its path, and copies one file's bytes into another through NIO channels.
 */
package com.alririo.profit.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileTools {

    /**
     * Returns false, without throwing, when the file is missing or cannot be deleted.
     */
    public static boolean deleteFile(String filePath){
        return new File(filePath).delete();
    }

    public static void copyFile(File src, File dst) throws IOException
    {
        FileInputStream inStream = new FileInputStream(src);
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = inStream.getChannel();
            FileOutputStream outStream = new FileOutputStream(dst);
            outChannel = outStream.getChannel();
            // Copies the whole source, from position 0 for its full size. FileOutputStream has
            // already truncated any existing destination.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
