/*
 * Copies one stream to another in 8192-byte chunks until read returns -1, and flushes the output.
 * The nested finally then closes the input and, even if that close throws, the output as well.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    // Copies every byte, then closes both streams.
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
