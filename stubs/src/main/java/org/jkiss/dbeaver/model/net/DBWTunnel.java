// Stand-in for the host platform: a network handler that tunnels the connection (SSH).
package org.jkiss.dbeaver.model.net;

public interface DBWTunnel extends DBWNetworkHandler {

    /** Runs the listener when the tunnel closes. */
    void addCloseListener(Runnable listener);
}
