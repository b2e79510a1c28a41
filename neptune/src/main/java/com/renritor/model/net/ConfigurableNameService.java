package com.renritor.model.net;

import java.net.InetAddress;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host names mapped to given addresses, for every lookup in this JVM while they are mapped (see
 * {@link ConfigurableNameServiceProvider}, the JVM's resolver that asks it first).
 */
public final class ConfigurableNameService {

    /**
     * This single process-wide instance is the one the resolver provider reads.
     */
    public static final ConfigurableNameService INSTANCE = new ConfigurableNameService();

    /**
     * A concurrent map lets mapping, unmapping and lookups run on different threads.
     */
    private final Map<String, InetAddress[]> mappedHosts = new ConcurrentHashMap<>();

    private ConfigurableNameService() {
    }

    public void mapHostAddress(String hostName, InetAddress[] addresses) {
        // The key is lower-cased with Locale.ROOT, so "Db1" and "db1" are one entry. The array is
        // cloned, so later changes to the caller's array leave the mapping unchanged.
        mappedHosts.put(hostName.toLowerCase(Locale.ROOT), addresses.clone());
    }

    public void unmapHostAddress(String hostName) {
        mappedHosts.remove(hostName.toLowerCase(Locale.ROOT));
    }

    /** The addresses mapped to the name, or null when it is not mapped. */
    InetAddress[] lookup(String hostName) {
        return mappedHosts.get(hostName.toLowerCase(Locale.ROOT));
    }
}
