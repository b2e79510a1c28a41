// Stand-in for the host platform: a page with sub-pages (the older form of IDialogPageProvider).
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

public interface ICompositeDialogPage {

    IDialogPage[] getSubPages(boolean extrasOnly, boolean forceCreate);
}
