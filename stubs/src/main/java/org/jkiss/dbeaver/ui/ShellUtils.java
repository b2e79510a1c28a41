// Stand-in for the host platform: opens programs and documents of the desktop.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.program.Program;

public final class ShellUtils {

    private ShellUtils() {
    }

    public static void launchProgram(String path) {
        Program.launch(path);
    }
}
