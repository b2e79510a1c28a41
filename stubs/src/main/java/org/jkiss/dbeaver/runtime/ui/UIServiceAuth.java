// Stand-in for the host platform: the UI service that shows a sign-in page in a browser.
package org.jkiss.dbeaver.runtime.ui;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

public interface UIServiceAuth {

    /** Opens the page; cancelling the future closes it. */
    void showBrowserPopup(URI uri, CompletableFuture<Void> completion);
}
