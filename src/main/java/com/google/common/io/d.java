/*
 * Tells whether two paths locate the same file. Equal paths return true without the file being
 * checked.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.Path;

public final class d {

    public static boolean a(Path first, Path second) throws IOException {

        return java.nio.file.Files.isSameFile(first, second);
    }
}
