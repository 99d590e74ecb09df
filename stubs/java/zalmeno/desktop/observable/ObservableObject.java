// Stand-in of the desktop framework's observable value.
package zalmeno.desktop.observable;

public class ObservableObject<T> {

    private volatile T value;

    public ObservableObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
