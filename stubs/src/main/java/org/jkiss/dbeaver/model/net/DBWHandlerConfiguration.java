// Stand-in for the host platform: the settings of one network handler (SSL, a tunnel...) of a connection.
package org.jkiss.dbeaver.model.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBWHandlerConfiguration {

    private final String id;
    private DBWNetworkHandler handler;
    private boolean enabled;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DBWHandlerConfiguration(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    /** An enabled handler of that id, run by its class that the registry names. */
    public DBWHandlerConfiguration(String id, DBWNetworkHandler handler) {
        this(id, true);
        this.handler = handler;
    }

    /** The handler to run, if the registry names one. */
    public DBWNetworkHandler getHandler() {
        return handler;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * Text that is not a number throws NumberFormatException here, where the platform falls back
     * to 0.
     */
    public int getIntProperty(String name) {
        Object value = properties.get(name);
        return value == null || value.toString().isEmpty() ? 0 : Integer.parseInt(value.toString());
    }

    public boolean getBooleanProperty(String name) {
        return Boolean.parseBoolean(getStringProperty(name));
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
