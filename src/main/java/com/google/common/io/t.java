/*
 * Creates a directory and any missing parent directories. A directory that already exists is not
 * an error.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public final class t {
    public static Path a(Path path, FileAttribute[] fileAttribute)
            throws IOException {

        return java.nio.file.Files.createDirectories(path, fileAttribute);
    }
}
