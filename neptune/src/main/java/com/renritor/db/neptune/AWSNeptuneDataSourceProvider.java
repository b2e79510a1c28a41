/*
 * Supplies Neptune data sources through the generic provider and adjusts SSH tunnel setup for
 * them. When a tunnel handler is activated for a non-local host, that host name is mapped to the
 * loopback address in the shared name service, so lookups of the name resolve locally until the
 * tunnel closes and the mapping is removed. The tunnel's host properties are then filled in from
 * the connection host when neither was set.
 */
package com.renritor.db.neptune;

import com.renritor.db.neptune.model.AWSNeptuneDataSource;
import com.renritor.model.net.ConfigurableNameService;

import java.net.InetAddress;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfigurator;
import org.jkiss.dbeaver.model.net.DBWNetworkHandler;
import org.jkiss.dbeaver.model.net.DBWTunnel;
import org.jkiss.utils.CommonUtils;

public class AWSNeptuneDataSourceProvider extends GenericDataSourceProvider<AWSNeptuneDataSource> implements DBWHandlerConfigurator {
    public AWSNeptuneDataSourceProvider() {
        super(AWSNeptuneDataSource.class);
    }

    /**
     * Only tunnel handlers are handled; any other handler type passes through with no effect.
     */
    public void activateHandler(@NotNull DBWNetworkHandler handler, @NotNull DBPConnectionConfiguration connectionInfo, @NotNull DBWHandlerConfiguration configuration) {
        if (handler instanceof DBWTunnel) {
            // For SSH tunnel we should override connection host config
            String targetHost = connectionInfo.getHostName();
            // The checks are exact string matches, so a value such as "LOCALHOST" or "::1" is
            // still remapped, and an empty host is left alone.
            boolean doRemap = !CommonUtils.isEmpty(targetHost) && !targetHost.equals("localhost") && !targetHost.equals("local") && !targetHost.equals("127.0.0.1");

            if (doRemap) {
                try {
                    // We have to provide valid IP address here
                    InetAddress localhost = InetAddress.getByAddress(targetHost, InetAddress.getLoopbackAddress().getAddress());
                    // Resolve the target host name to the loopback address while the tunnel is open
                    ConfigurableNameService.INSTANCE.mapHostAddress(targetHost, new InetAddress[]{localhost});

                    ((DBWTunnel) handler).addCloseListener(() -> ConfigurableNameService.INSTANCE.unmapHostAddress(targetHost));
                } catch (Exception e) {
                    // A mapping failure is logged and not rethrown; the handler still goes on to
                    // configure the tunnel hosts.
                    log.error("Error mapping host address", e);
                }
            }
            // Runs for every tunnel, whether or not the host was remapped.
            configureSSH(connectionInfo, configuration);
        }
    }


    private void configureSSH(@NotNull DBPConnectionConfiguration connectionInfo, @NotNull DBWHandlerConfiguration configuration) {
        String dbHostName = connectionInfo.getHostName();
        int dbHostPort = CommonUtils.toInt(connectionInfo.getHostPort());
        String sshLocalHost = CommonUtils.toString(configuration.getProperty("localHost"));
        int sshLocalPort = configuration.getIntProperty("localPort");
        String sshRemoteHost = CommonUtils.toString(configuration.getProperty("remoteHost"));
        int sshRemotePort = configuration.getIntProperty("remotePort");

        // Both hosts must be empty; if either one is set, neither is changed.
        if (CommonUtils.isEmpty(sshLocalHost) && CommonUtils.isEmpty(sshRemoteHost)) {
            // No custom tunnel hosts: use the connection host on both ends
            configuration.setProperty("localHost", dbHostName);
            configuration.setProperty("remoteHost", dbHostName);
        }
    }
}
