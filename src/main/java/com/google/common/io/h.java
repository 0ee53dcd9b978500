/*
 * Opens a listing of a directory's entries; the returned stream must be closed after iteration.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;

public final class h {

    public static DirectoryStream<Path> a(Path dir) throws IOException {

        return java.nio.file.Files.newDirectoryStream(dir);
    }

}
