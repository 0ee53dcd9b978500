/*
 * Creates a new empty file with a unique name in the given directory, using the given prefix,
 * suffix and attributes. A null suffix gives ".tmp".
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public final class c1 {

    public static Path a(
            Path dir, String prefix, String suffix, FileAttribute[] fileAttribute)
            throws IOException {

        return java.nio.file.Files.createTempFile(dir, prefix, suffix, fileAttribute);
    }
}
