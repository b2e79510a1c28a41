// Stand-in for the host platform: a value that tells its listeners when it changes.
package org.jkiss.dbeaver.ui.forms;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

public final class UIObservable<T> {

    private T value;
    private final List<BiConsumer<T, T>> listeners = new ArrayList<>();

    private UIObservable(T value) {
        this.value = value;
    }

    public static <T> UIObservable<T> of(T value) {
        return new UIObservable<>(value);
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        T oldValue = value;
        value = newValue;
        if (!Objects.equals(oldValue, newValue)) {
            List.copyOf(listeners).forEach(listener -> listener.accept(oldValue, newValue));
        }
    }

    public void addChangeListener(BiConsumer<T, T> listener) {
        listeners.add(listener);
    }
}
