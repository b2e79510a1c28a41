// Stand-in for the host platform: the settings of one network handler of a connection.
package org.jkiss.dbeaver.model.net;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.utils.CommonUtils;

public class DBWHandlerConfiguration {

    private final String id;
    private final DBWNetworkHandler handler;
    private boolean enabled = true;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DBWHandlerConfiguration(String id, DBWNetworkHandler handler) {
        this.id = id;
        this.handler = handler;
    }

    public String getId() {
        return id;
    }

    /** The handler the registry names for this id. */
    public DBWNetworkHandler getHandler() {
        return handler;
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
        return value == null ? null : CommonUtils.toString(value);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
