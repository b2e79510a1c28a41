// Stand-in for the host platform: observables derived from others.
package org.jkiss.dbeaver.ui.forms;

import java.util.Objects;

public final class UIObservables {

    private UIObservables() {
    }

    /** True while the source holds the value; setting it true sets the source to the value. */
    public static <T> UIObservable<Boolean> equals(UIObservable<T> source, T value) {
        UIObservable<Boolean> result = UIObservable.of(Objects.equals(source.get(), value));
        source.addChangeListener((oldValue, newValue) -> result.set(Objects.equals(newValue, value)));
        result.addChangeListener((oldValue, newValue) -> {
            if (newValue) {
                source.set(value);
            }
        });
        return result;
    }
}
