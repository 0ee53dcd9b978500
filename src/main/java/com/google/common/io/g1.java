/*
 * Converts a Path to a java.io.File; this works only for the default file system.
 */
package com.google.common.io;

import java.io.File;
import java.nio.file.Path;

public final class g1 {

    public static File a(Path path) {

        return path.toFile();
    }

}
