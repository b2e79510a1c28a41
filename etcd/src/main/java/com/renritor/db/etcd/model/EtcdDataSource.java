package com.renritor.db.etcd.model;

import com.renritor.db.etcd.EtcdUtils;
import com.renritor.db.etcd.exec.EtcdExecutionContext;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.ClientBuilder;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.options.GetOption;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * An etcd connection: a jetcd client opened from the URL (or host and port), the user and password
 * and the connect timeout that the connection page saves. It reads the keys, at most the saved
 * count, and shows them as a tree, split at the saved key divider.
 */
public class EtcdDataSource implements DBPDataSource, DBSObject {

    /**
     * These keys must match the connection page, which reads and writes the timeout key as plain
     * text.
     */
    private static final String PROP_CONNECT_TIMEOUT = "@dbeaver-etcd.timeout.connect";
    private static final String PROP_KEY_DIVIDER = "@dbeaver-etcd.key.divider";
    private static final String PROP_KEY_READ_COUNT = "@dbeaver-etcd.key.read.count";
    /** The lowest key: read from it, to the end of the key space. */
    private static final byte[] ZERO_KEY = {0};

    private final DBPDataSourceContainer container;
    private final Duration requestTimeout;
    private final String keyDivider;
    private final int keyReadCount;
    private final Client client;
    private final EtcdExecutionContext executionContext;
    private final Map<String, EtcdKey> keys = new LinkedHashMap<>();

    public EtcdDataSource(DBPDataSourceContainer container) {
        this.container = container;
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        // This value bounds both connecting and each request's wait. When the property is unset it
        // is 10000 ms, the same default the connection page shows.
        requestTimeout = Duration.ofMillis(CommonUtils.toInt(configuration.getProviderProperty(PROP_CONNECT_TIMEOUT), 10000));
        String divider = configuration.getProviderProperty(PROP_KEY_DIVIDER);
        // An unset or empty divider means "/".
        keyDivider = CommonUtils.isEmpty(divider) ? "/" : divider;
        keyReadCount = CommonUtils.toInt(configuration.getProviderProperty(PROP_KEY_READ_COUNT), 10000);
        String endpoint = configuration.getConfigurationType() == DBPDriverConfigurationType.URL ? configuration.getUrl()
            : "http://" + configuration.getHostName() + ":" + configuration.getHostPort();
        // Not waiting for the connection to be ready: a server that can't be reached fails the requests with its error.
        ClientBuilder builder = Client.builder().endpoints(endpoint).connectTimeout(requestTimeout).waitForReady(false);
        // Credentials are sent only with a user name. A missing password is then sent as empty
        // bytes.
        if (!CommonUtils.isEmpty(configuration.getUserName())) {
            builder.user(EtcdUtils.stringToByteSequence(configuration.getUserName()))
                .password(EtcdUtils.stringToByteSequence(CommonUtils.notEmpty(configuration.getUserPassword())));
        }
        client = builder.build();
        executionContext = new EtcdExecutionContext(this, client);
    }

    /** Reads the names of the keys, in key order, at most the saved count, within the timeout. */
    @Override
    public void initialize(DBRProgressMonitor monitor) throws DBException {
        // A range from the lowest key with range end {0} covers every key. Keys only, so no values
        // are sent, and the limit caps the count.
        GetOption option = GetOption.builder().withRange(ByteSequence.from(ZERO_KEY))
            .withKeysOnly(true).withLimit(keyReadCount).build();
        GetResponse response = EtcdUtils.await(client.getKVClient().get(ByteSequence.from(ZERO_KEY), option),
            requestTimeout, "reading etcd keys");
        // Cleared only after the read succeeds, so a failed refresh keeps the previous tree.
        keys.clear();
        for (KeyValue keyValue : response.getKvs()) {
            // Pattern.quote makes the divider literal, so "." splits only at dots. The -1 keeps
            // empty parts: "/a/b" gives "", "a", "b", so a leading divider makes a top-level
            // folder named "".
            String[] names = EtcdUtils.byteSequenceToString(keyValue.getKey()).split(Pattern.quote(keyDivider), -1);
            Map<String, EtcdKey> level = keys;
            EtcdKey parent = null;
            for (int i = 0; i < names.length; i++) {
                boolean last = i == names.length - 1;
                // A final copy for the lambda, since parent changes at each step.
                EtcdKey parentKey = parent;
                // A part is made as a folder and reused when seen again, so keys sharing a prefix
                // share one node.
                EtcdKey key = level.computeIfAbsent(names[i], name -> new EtcdKey(this, parentKey, name, true));
                if (last) {
                    // A key is never set back to a folder. A key that is also the prefix of later
                    // keys, such as "a" before "a/b", stays a key and holds them as children.
                    key.setFolder(false);
                }
                parent = key;
                level = key.getChildMap();
            }
        }
    }

    @Association
    public List<EtcdKey> getKeys(DBRProgressMonitor monitor) {
        // Returns a copy, so callers cannot change the tree.
        return new ArrayList<>(keys.values());
    }

    public String getKeyDivider() {
        return keyDivider;
    }

    /** How long a request may wait for etcd: the saved connect timeout. */
    public Duration getRequestTimeout() {
        return requestTimeout;
    }

    @Override
    public EtcdExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return executionContext;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public EtcdDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return null;
    }

    @Override
    public void close() {
        // This client is shared with the execution context and its sessions, and none of them can
        // be used after this.
        client.close();
    }
}
