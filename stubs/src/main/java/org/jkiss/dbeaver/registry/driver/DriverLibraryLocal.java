// Stand-in for the host platform: a driver's library; a local file where the path names one.
package org.jkiss.dbeaver.registry.driver;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DriverLibraryLocal implements DBPDriverLibrary {

    private final String path;
    private final FileType type;

    public DriverLibraryLocal(String path, FileType type) {
        this.path = path;
        this.type = type;
    }

    /** The jar (or folder) the class is loaded from. */
    static DriverLibraryLocal forClass(String className) {
        try {
            CodeSource source = Class.forName(className).getProtectionDomain().getCodeSource();
            return new DriverLibraryLocal(source == null ? className : Path.of(source.getLocation().toURI()).toString(), FileType.jar);
        } catch (ClassNotFoundException | URISyntaxException e) {
            return new DriverLibraryLocal(className, FileType.jar);
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getId() {
        return path;
    }

    @Override
    public String getDisplayName() {
        return path;
    }

    @Override
    public FileType getType() {
        return type;
    }

    /**
     * Always false in this stub, whereas a real driver library can be marked disabled or optional.
     */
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
        Path file = Path.of(path);
        return Files.exists(file) ? file : null;
    }

    @Override
    public Collection<DBPDriverLibrary> getDependencies(DBRProgressMonitor monitor) {
        return List.of();
    }
}
