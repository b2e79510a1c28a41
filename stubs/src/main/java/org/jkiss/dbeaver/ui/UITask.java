// Stand-in for the host platform: a task run on the UI thread, giving its result to the caller.
package org.jkiss.dbeaver.ui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

public abstract class UITask<T> {

    protected abstract T runTask();

    public T execute() {
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> result[0] = runTask());
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static <T> T run(Supplier<T> task) {
        return new UITask<T>() {
            @Override
            protected T runTask() {
                return task.get();
            }
        }.execute();
    }
}
