// Stand-in for the host platform: marks the credentials an auth model keeps.
package org.jkiss.dbeaver.model.access;

public interface DBAAuthCredentials {
}
