// Stand-in for the host platform: a driver as the registry would read it.
package org.jkiss.dbeaver.registry.driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.utils.CommonUtils;

public class DriverDescriptor implements DBPDriver {

    private final String driverClassName;
    private final String sampleURL;
    private final Map<String, Object> parameters = new HashMap<>();
    private final List<DBPDriverLibrary> libraries = new ArrayList<>();
    private String id;
    private String defaultPort;

    public DriverDescriptor(String driverClassName, String sampleURL) {
        this.driverClassName = driverClassName;
        this.sampleURL = sampleURL;
    }

    @Override
    public String getDriverClassName() {
        return driverClassName;
    }

    @Override
    public String getSampleURL() {
        return sampleURL;
    }

    @Override
    public Object getDriverParameter(String name) {
        return parameters.get(name);
    }

    public void setDriverParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /** The id given, or else the driver class name. */
    @Override
    public String getId() {
        return id == null ? driverClassName : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getDefaultPort() {
        return defaultPort;
    }

    public void setDefaultPort(String defaultPort) {
        this.defaultPort = defaultPort;
    }

    /** The libraries added, or else the file the driver class is loaded from. */
    @Override
    public List<DBPDriverLibrary> getDriverLibraries() {
        return libraries.isEmpty() ? List.of(DriverLibraryLocal.forClass(driverClassName)) : libraries;
    }

    /** Adds a library by its path (a file or a maven:/ reference); it is not fetched here. */
    public void addDriverLibrary(String path, DBPDriverLibrary.FileType type) {
        libraries.add(new DriverLibraryLocal(path, type));
    }

    @Override
    public String getConnectionURL(DBPConnectionConfiguration configuration) {
        if (!CommonUtils.isEmpty(configuration.getUrl())) {
            return configuration.getUrl();
        }
        return CommonUtils.notEmpty(sampleURL)
            .replace("{host}", CommonUtils.notEmpty(configuration.getHostName()))
            .replace("{port}", CommonUtils.notEmpty(configuration.getHostPort()))
            .replace("{database}", CommonUtils.notEmpty(configuration.getDatabaseName()))
            .replace("{server}", CommonUtils.notEmpty(configuration.getServerName()));
    }

    /** The driver class is loaded anew at each connect, so there is no instance to drop. */
    public void resetDriverInstance() {
    }
}
