package com.renritor.model.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.spi.InetAddressResolver;
import java.net.spi.InetAddressResolverProvider;
import java.security.Security;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The JVM's name resolver (registered in META-INF/services): names mapped in {@link ConfigurableNameService}
 * resolve to their addresses, all others as the built-in resolver has them. Resolved names are not cached, so a
 * mapping holds from when it is made until it is removed.
 */
public final class ConfigurableNameServiceProvider extends InetAddressResolverProvider {

    @Override
    public InetAddressResolver get(Configuration configuration) {
        // A TTL of 0 turns off caching of both found and failed lookups. Without that, a name
        // resolved before mapHostAddress or after unmapHostAddress could keep its cached answer.
        Security.setProperty("networkaddress.cache.ttl", "0");
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
        InetAddressResolver builtin = configuration.builtinResolver();
        return new InetAddressResolver() {
            @Override
            public Stream<InetAddress> lookupByName(String host, LookupPolicy lookupPolicy) throws UnknownHostException {
                InetAddress[] mapped = ConfigurableNameService.INSTANCE.lookup(host);
                // Mapped names never reach the built-in resolver, and their addresses are returned
                // whatever the lookup policy asks for.
                return mapped != null ? Arrays.stream(mapped) : builtin.lookupByName(host, lookupPolicy);
            }

            @Override
            public String lookupByAddress(byte[] address) throws UnknownHostException {
                // Reverse lookups always go to the built-in resolver, so mappings do not apply to
                // them.
                return builtin.lookupByAddress(address);
            }
        };
    }

    @Override
    public String name() {
        return "Configurable name service";
    }
}
