/*
 * Opens an output stream to a file. With no options it creates the file, or truncates it if it
 * exists.
 */
package com.google.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public final class u0 {

    public static OutputStream a(Path path, OpenOption[] options) throws IOException {
        return java.nio.file.Files.newOutputStream(path, options);
    }

}
