// Stand-in for the host platform: a driver as the registry would read it.
package org.jkiss.dbeaver.registry.driver;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.utils.CommonUtils;

public class DriverDescriptor implements DBPDriver {

    private final String driverClassName;
    private final String sampleURL;
    private final Map<String, Object> parameters = new HashMap<>();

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

    /** The driver class name serves as the id. */
    @Override
    public String getId() {
        return driverClassName;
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

    /** The file the driver class is loaded from. */
    @Override
    public Collection<DriverLibraryLocal> getDriverLibraries() {
        return List.of(new DriverLibraryLocal(driverClassName));
    }

    public void setDriverParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
