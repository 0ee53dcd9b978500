/*
 * Reads a file lazily as a stream of lines decoded with the given charset; the stream must be
 * closed to release the file.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class b1 {

    public static Stream<String> a(Path path, Charset charset) throws IOException {
        return java.nio.file.Files.lines(path, charset);
    }


}
