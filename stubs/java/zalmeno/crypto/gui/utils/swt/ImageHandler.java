// Stand-in of the GUI library's image loader: the images of the theme on the classpath.
package zalmeno.crypto.gui.utils.swt;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class ImageHandler {

    public static byte[] retrieveByteArrayImage(String name) {
        try (InputStream in = ImageHandler.class.getResourceAsStream("/theme/images/" + name)) {
            if (in == null) {
                throw new IOException("image not found: " + name);
            }
            return in.readAllBytes();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
