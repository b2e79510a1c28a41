/*
 * Runs against the local etcd from EtcdTestServer. The tests write keys under this run's prefix
 * and open connections with chosen provider properties. They then check the tree that initialize
 * builds, the cut made by the read count, and that an unreachable port fails in time. The keys
 * written are deleted once, after all tests.
 */
package com.renritor.db.etcd.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.etcd.EtcdTestServer;

import io.etcd.jetcd.Client;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Against the local etcd: keys listed as a tree split at the saved divider, bounded by the saved count. */
class EtcdDataSourceTest {

    @AfterAll
    static void deleteKeys() throws Exception {
        EtcdTestServer.deleteTestKeys();
    }

    @Test
    void listsKeysSplitByDividerAndBoundedByCount() throws Exception {
        try (Client client = EtcdTestServer.client()) {
            EtcdTestServer.put(client, EtcdTestServer.PREFIX + "ds:a:x", "1");
            EtcdTestServer.put(client, EtcdTestServer.PREFIX + "ds:a:y", "2");
            EtcdTestServer.put(client, EtcdTestServer.PREFIX + "ds:b", "3");
        }
        // With ":" as the divider, PREFIX+"ds:a:x" splits into PREFIX+"ds", "a" and "x". The
        // prefix has no colon, so PREFIX+"ds" is a single top-level folder.
        EtcdDataSource dataSource = EtcdTestServer.open(EtcdTestServer.URL, "@dbeaver-etcd.key.divider", ":");
        try {
            EtcdKey top = dataSource.getKeys(new VoidProgressMonitor()).stream()
                .filter(key -> key.getName().equals(EtcdTestServer.PREFIX + "ds")).findFirst().orElseThrow();
            assertTrue(top.isFolder());
            // Children keep the order in which keys were read, etcd's key order, so "a" comes
            // before "b" and "x" before "y".
            EtcdKey a = top.getKeys().get(0);
            assertEquals(List.of("x", "y"), a.getKeys().stream().map(EtcdKey::getName).toList());
            assertEquals(EtcdTestServer.PREFIX + "ds:a:y", a.getKeys().get(1).getFullyQualifiedName(DBPEvaluationContext.DML));
            // "b" ends a whole key and has nothing under it, so it is no folder.
            assertFalse(top.getKeys().get(1).isFolder());
        } finally {
            dataSource.close();
        }
        // With a read count of 2, only two keys are read however many exist.
        dataSource = EtcdTestServer.open(EtcdTestServer.URL, "@dbeaver-etcd.key.divider", ":", "@dbeaver-etcd.key.read.count", "2");
        try {
            assertEquals(2, countKeys(dataSource.getKeys(new VoidProgressMonitor())));
        } finally {
            dataSource.close();
        }
    }

    /**
     * Counts only nodes that are not folders, that is whole keys, so folders built from the two
     * keys read add nothing and the total is 2.
     */
    private static int countKeys(List<EtcdKey> keys) {
        return keys.stream().mapToInt(key -> (key.isFolder() ? 0 : 1) + countKeys(key.getKeys())).sum();
    }

    @Test
    void wrongPortEndsWithinTheConnectTimeout() {
        long start = System.nanoTime();
        // Port 1 with a 1500 ms timeout. The error must name the key read in initialize and arrive
        // within 3500 ms, which allows 2000 ms over the timeout.
        DBException error = assertThrows(DBException.class,
            () -> EtcdTestServer.open("http://localhost:1", "@dbeaver-etcd.timeout.connect", "1500"));
        long millis = (System.nanoTime() - start) / 1_000_000;
        assertTrue(error.getMessage().contains("reading etcd keys"), error.getMessage());
        assertTrue(millis < 1500 + 2000, millis + " ms");
    }
}
