// Stand-in for the host platform: one Cloudflare D1 database as the account API describes it.
package org.jkiss.dbeaver.ext.cloudflare.d1.model;

public record CloudflareD1Database(
    String uuid,
    String name,
    String jurisdiction,
    CloudflareD1ConnectionAdapter.ReplicationMode readReplicationMode) {
}
