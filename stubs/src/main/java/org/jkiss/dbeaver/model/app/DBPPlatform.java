// Stand-in for the host platform: the running platform, handed to providers.
package org.jkiss.dbeaver.model.app;

public interface DBPPlatform {
}
