// Stand-in for the host platform: a piece of work that runs on the UI thread and gives a result.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.widgets.Display;

public abstract class UITask<RESULT> {

    private RESULT result;

    protected abstract RESULT runTask();

    public RESULT execute() {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            result = runTask();
        } else {
            display.syncExec(() -> result = runTask());
        }
        return result;
    }
}
