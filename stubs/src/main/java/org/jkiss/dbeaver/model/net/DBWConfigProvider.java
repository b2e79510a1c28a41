// Stand-in for the host platform: marks a network handler that only carries settings.
package org.jkiss.dbeaver.model.net;

public interface DBWConfigProvider {
}
