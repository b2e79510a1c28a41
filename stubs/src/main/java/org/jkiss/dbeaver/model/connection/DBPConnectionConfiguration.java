// Stand-in for the host platform: the settings of one connection.
package org.jkiss.dbeaver.model.connection;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String serverName;
    private String databaseName;
    private String url;
    private String userName;
    private String userPassword;
    private DBPDriverConfigurationType configurationType = DBPDriverConfigurationType.MANUAL;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, String> providerProperties = new LinkedHashMap<>();

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /** Driver properties, handed to the JDBC driver as they are. */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProviderProperties() {
        return providerProperties;
    }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }

    public DBPDriverConfigurationType getConfigurationType() {
        return configurationType;
    }

    public void setConfigurationType(DBPDriverConfigurationType configurationType) {
        this.configurationType = configurationType;
    }
}
