/*
 * Creates a new directory inside dir, with a generated name that starts with prefix, applying the
 * given attributes.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public final class l1_2 {

    public static Path a(
            Path dir, String prefix, FileAttribute[] fileAttribute) throws IOException {

        return java.nio.file.Files.createTempDirectory(dir, prefix, fileAttribute);
    }
}
