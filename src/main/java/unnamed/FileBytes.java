/*
 * Reads a whole file into a byte array, passing any IOException to callers.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileBytes {
    public static byte[] readBytes(Path path) throws IOException {
        return Files.readAllBytes(path);
    }
}
