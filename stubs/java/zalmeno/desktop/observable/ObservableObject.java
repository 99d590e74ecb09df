// Stand-in of the desktop framework's observable value.
package zalmeno.desktop.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ObservableObject<T> {

    private volatile T value;
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public ObservableObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        listeners.forEach(listener -> listener.accept(value));
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }
}
