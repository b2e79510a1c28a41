// Stand-in for the host platform: a driver's jar on this machine, found from where its class loads.
package org.jkiss.dbeaver.registry.driver;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DriverLibraryLocal implements DBPDriverLibrary {

    private final String className;

    public DriverLibraryLocal(String className) {
        this.className = className;
    }

    @Override
    public String getId() {
        return className;
    }

    @Override
    public String getDisplayName() {
        return className;
    }

    @Override
    public FileType getType() {
        return FileType.jar;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public Path getLocalFile() {
        try {
            CodeSource source = Class.forName(className).getProtectionDomain().getCodeSource();
            return source == null ? null : Path.of(source.getLocation().toURI());
        } catch (ClassNotFoundException | URISyntaxException e) {
            return null;
        }
    }

    @Override
    public Collection<DBPDriverLibrary> getDependencies(DBRProgressMonitor monitor) {
        return List.of();
    }
}
