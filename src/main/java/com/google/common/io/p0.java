/*
 * Sets a file's last-modified time to the given value and returns the same path.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

public final class p0 {
    public static Path a(Path path, FileTime time) throws IOException {
        return java.nio.file.Files.setLastModifiedTime(path, time);
    }
}
