// Stand-in for the host platform: the settings of one connection.
package org.jkiss.dbeaver.model.connection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;

public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String serverName;
    private String databaseName;
    private String url;
    private String userName;
    private String userPassword;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, String> providerProperties = new LinkedHashMap<>();
    private DBPDriverConfigurationType configurationType = DBPDriverConfigurationType.MANUAL;
    private String authModelId;
    private final List<DBWHandlerConfiguration> handlers = new ArrayList<>();
    private DBAAuthModel<?> authModel;
    private Map<String, String> authProperties = new LinkedHashMap<>();
    private final Map<String, Object> runtimeAttributes = new LinkedHashMap<>();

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

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public String getProperty(String name) {
        return properties.get(name);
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

    /** The id of the auth model the connection signs in with (empty: the page's default). */
    public String getAuthModelId() {
        return authModelId;
    }

    public void setAuthModelId(String authModelId) {
        this.authModelId = authModelId;
    }

    /** The connection's network handlers (SSL, tunnels...). */
    public List<DBWHandlerConfiguration> getHandlers() {
        return handlers;
    }

    /** The auth model the registry names for the id, run before the connection opens. */
    public DBAAuthModel<?> getAuthModel() {
        // Only what setAuthModel stored here; setAuthModelId alone leaves it as it was, unlike
        // DBeaver, which looks the model up by its id.
        return authModel;
    }

    public void setAuthModel(String id, DBAAuthModel<?> model) {
        this.authModelId = id;
        this.authModel = model;
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public String getAuthProperty(String name) {
        return authProperties.get(name);
    }

    public void setAuthProperty(String name, String value) {
        authProperties.put(name, value);
    }

    public void setAuthProperties(Map<String, String> properties) {
        authProperties = new LinkedHashMap<>(properties);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    /** What the running application keeps with the connection until it ends; never saved. */
    public Object getRuntimeAttribute(String name) {
        return runtimeAttributes.get(name);
    }

    public void setRuntimeAttribute(String name, Object value) {
        runtimeAttributes.put(name, value);
    }

    public void removeRuntimeAttribute(String name) {
        runtimeAttributes.remove(name);
    }
}
