// Stand-in for the host platform: the user's value format settings.
package org.jkiss.dbeaver.model.data;

public interface DBDFormatSettings {
}
