// Stand-in of the GUI library's theme URL handler: theme:PATH is the classpath resource /theme/PATH.
package zalmeno.crypto.gui.service.theme;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class ThemeURLStreamHandlerFactory implements URLStreamHandlerFactory {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"theme".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        InputStream in = ThemeURLStreamHandlerFactory.class.getResourceAsStream("/theme/" + url.getPath());
                        if (in == null) {
                            throw new FileNotFoundException(url.toString());
                        }
                        return in;
                    }
                };
            }
        };
    }
}
