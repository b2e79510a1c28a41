package com.renritor.db.etcd;

import com.renritor.db.etcd.model.EtcdDataSource;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.options.DeleteOption;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/** The etcd that ./build-and-test.sh starts on loopback (ETCD_URL moves it), and small helpers of the tests. */
public final class EtcdTestServer {

    public static final String URL = System.getenv().getOrDefault("ETCD_URL", "http://localhost:23790");
    /** The start of this run's keys: before any key of the sample data, and apart from other runs' keys. */
    public static final String PREFIX = "\u0001run" + ProcessHandle.current().pid() + "-";

    private EtcdTestServer() {
    }

    public static Client client() {
        return Client.builder().endpoints(URL).build();
    }

    public static void put(Client client, String key, String value) throws Exception {
        client.getKVClient().put(EtcdUtils.stringToByteSequence(key), EtcdUtils.stringToByteSequence(value)).get();
    }

    /** Deletes this run's keys. */
    public static void deleteTestKeys() throws Exception {
        try (Client client = client()) {
            ByteSequence prefix = EtcdUtils.stringToByteSequence(PREFIX);
            client.getKVClient().delete(prefix, DeleteOption.builder().isPrefix(true).build()).get();
        }
    }

    /** A connection by URL with the given provider properties (name, value, ...), opened and initialized. */
    public static EtcdDataSource open(String url, String... providerProperties) throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setConfigurationType(DBPDriverConfigurationType.URL);
        configuration.setUrl(url);
        for (int i = 0; i < providerProperties.length; i += 2) {
            configuration.setProviderProperty(providerProperties[i], providerProperties[i + 1]);
        }
        DataSourceDescriptor container = new DataSourceDescriptor("etcd", new EtcdDataSourceProvider(), new DriverDescriptor(null, null), configuration);
        return (EtcdDataSource) container.connect(new VoidProgressMonitor());
    }

    /** The controls of a type under the control, in order. */
    public static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
