// Stand-in for the host platform: the wizard that creates or edits a connection.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.wizard.IWizard;

public interface IConnectionWizard extends IWizard {

    /** The driver that stands in for the connection's own, or null. */
    Object getDriverSubstitution();
}
