/*
 * Prepares an Oracle LDAP connection configuration before it is used to connect. prepareConnection
 * validates the LDAP fields and reads the net descriptor from the directory with the configured
 * bind credentials. When the descriptor's TOKEN_AUTH value matches a registered resolver,
 * case-insensitively, that resolver alone prepares the configuration. Otherwise, including when
 * the lookup or resolver throws, the configuration is rewritten to a plain LDAP thin URL, with
 * simple-bind and wallet properties for the JDBC driver. The shared instance registers only the
 * Entra resolver, while the public constructor accepts any client and resolver list.
 */
package com.renritor.db.oracle.net.auth.ldap;

import com.renritor.db.oracle.net.auth.ldap.model.OracleLdapConnectionInfo;
import com.renritor.db.oracle.net.auth.ldap.model.OracleNetDescriptor;
import com.renritor.db.oracle.net.auth.ldap.resolver.OracleEntraLdapAuthModelResolver;
import com.renritor.db.oracle.net.auth.ldap.resolver.OracleLdapAuthModelResolver;
import com.renritor.db.oracle.net.auth.wallet.OracleAuthModelWalletCredentials;
import com.renritor.db.oracle.net.auth.wallet.OracleAuthModelWalletUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * Entry point for Oracle LDAP net-descriptor lookup and authentication preparation.
 */
public class OracleLdapAuthManager {

    private static final Log log = Log.getLog(OracleLdapAuthManager.class);
    /**
     * Directory attribute whose first value is read as the net descriptor.
     */
    private static final String CONNECTION_DESCRIPTOR_ATTRIBUTE = "orclNetDescString";
    private static final OracleLdapAuthManager INSTANCE = new OracleLdapAuthManager();

    private final LdapClient ldapClient;
    private final OracleLdapConnectionURLBuilder connectionURLBuilder;
    /**
     * Keys are lower-cased with Locale.ROOT here and in getOracleLdapAuthModelResolver, which
     * makes matching case-insensitive and independent of the default locale.
     */
    private final Map<String, OracleLdapAuthModelResolver> modelResolvers;

    private OracleLdapAuthManager() {
        this(new LdapClient(), List.of(new OracleEntraLdapAuthModelResolver()));
    }

    public static OracleLdapAuthManager getInstance() {
        return INSTANCE;
    }

    public OracleLdapAuthManager(
        LdapClient ldapClient,
        List<OracleLdapAuthModelResolver> modelResolvers
    ) {
        this.ldapClient = ldapClient;
        this.connectionURLBuilder = new OracleLdapConnectionURLBuilder();
        this.modelResolvers = new HashMap<>();
        for (OracleLdapAuthModelResolver modelResolver : modelResolvers) {
            String modelType = modelResolver.getOracleAuthModelType();
            // Resolvers whose types differ only in case share one key, so the later one in the
            // list replaces the earlier.
            this.modelResolvers.put(modelType.toLowerCase(Locale.ROOT), modelResolver);
        }
    }

    /**
     * Reads the Oracle net descriptor, applies model-specific preparation, and otherwise
     * falls back to the plain LDAP URL handled by the Oracle JDBC driver.
     */
    public void prepareConnection(
        DBPDataSource dataSource,
        DBPConnectionConfiguration configuration
    ) throws DBException {
        // Sits outside the try, so a missing server, context or service alias fails with
        // DBException instead of falling back.
        OracleLdapConnectionInfo connectionInfo = OracleLdapConnectionInfo.from(configuration);
        try {
            OracleNetDescriptor descriptor = getOracleNetDescriptor(connectionInfo, configuration);
            if (descriptor != null) {
                OracleLdapAuthModelResolver modelResolver = getOracleLdapAuthModelResolver(descriptor);
                if (modelResolver != null) {
                    modelResolver.prepare(configuration, descriptor);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by a resolver's prepare, is only logged at debug
            // level and the default path below still runs.
            log.debug("Oracle LDAP descriptor preparation failed; delegating authentication to the JDBC driver", e);
        }
        log.debug("Oracle LDAP authentication is delegated to the JDBC driver");
        fallbackToDefault(dataSource, configuration, connectionInfo);
    }

    private void fallbackToDefault(
        DBPDataSource dataSource,
        DBPConnectionConfiguration configuration,
        OracleLdapConnectionInfo connectionInfo
    ) throws DBException {
        // Replaces whatever URL the configuration held with the LDAP thin URL built from the
        // validated fields.
        configuration.setUrl(connectionURLBuilder.build(connectionInfo));

        Properties properties = new Properties();
        LdapUtils.configureOracleAuthentication(properties, configuration);

        OracleAuthModelWalletCredentials walletCredentials = new OracleAuthModelWalletCredentials();
        OracleAuthModelWalletUtils.loadWalletCredentials(configuration, walletCredentials);
        OracleAuthModelWalletUtils.prepareWalletConnectionProperties(dataSource, walletCredentials, configuration, properties);
        // Runs after wallet preparation, so entries added there are copied onto the configuration
        // together with the bind properties.
        properties.forEach((key, value) -> configuration.setProperty(key.toString(), value.toString()));
    }

    private OracleNetDescriptor getOracleNetDescriptor(
        OracleLdapConnectionInfo connectionInfo,
        DBPConnectionConfiguration configuration
    ) throws NamingException {
        // The bind DN and password come from the same auth properties that the fallback passes to
        // the driver, so the directory read and the driver use one set of credentials.
        return ldapClient.getDescriptor(
            connectionInfo,
            configuration.getAuthProperty(OracleLdapConstants.AUTH_PROP_PRINCIPAL),
            configuration.getAuthProperty(OracleLdapConstants.AUTH_PROP_CREDENTIALS),
            CONNECTION_DESCRIPTOR_ATTRIBUTE
        );
    }

    private OracleLdapAuthModelResolver getOracleLdapAuthModelResolver(OracleNetDescriptor descriptor) {
        // Without TOKEN_AUTH, modelType stays null; no key is null, so the lookup returns null and
        // the caller falls back.
        String modelType = descriptor.getProperty(OracleLdapConstants.DESCRIPTOR_PROP_TOKEN_AUTH);
        if (modelType != null) {
            modelType = modelType.toLowerCase(Locale.ROOT);
        }
        return modelResolvers.get(modelType);
    }
}
