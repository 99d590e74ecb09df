// Stand-in of the GUI library's list of files to validate.
package zalmeno.crypto.gui.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The files to validate, in order, each once; listeners hear of each new file.
 */
public class DocumentsToValidate {

    private static final DocumentsToValidate instance = new DocumentsToValidate();

    private final List<File> files = new ArrayList<>();
    private final List<Consumer<File>> listeners = new CopyOnWriteArrayList<>();

    public static DocumentsToValidate getInstance() {
        return instance;
    }

    public void add(File file) {
        File absolute = file.getAbsoluteFile();
        synchronized (this) {
            if (files.contains(absolute)) {
                return;
            }
            files.add(absolute);
        }
        listeners.forEach(listener -> listener.accept(absolute));
    }

    public void addAll(List<File> toAdd) {
        toAdd.forEach(this::add);
    }

    public synchronized List<File> getFiles() {
        return new ArrayList<>(files);
    }

    public void addListener(Consumer<File> listener) {
        listeners.add(listener);
    }
}
