package com.renritor.db.etcd;

import io.etcd.jetcd.ByteSequence;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * Waits for jetcd's answers within a timeout, and turns strings into etcd's byte sequences and back (UTF-8).
 */
public final class EtcdUtils {

    private EtcdUtils() {
    }

    /** The answer, or a DBException naming the action when etcd fails or does not answer in time. */
    public static <T> T await(CompletableFuture<T> future, Duration timeout, String action) throws DBException {
        try {
            return future.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // Cancelled so the dropped request's answer is no longer waited for. The message gives
            // the timeout in milliseconds.
            future.cancel(true);
            throw new DBException("Timed out " + action + " after " + timeout.toMillis() + " ms", e);
        } catch (ExecutionException e) {
            // The message holds the direct cause's message, plus the root cause's in parentheses
            // when the chain goes deeper.
            Throwable root = GeneralUtils.getRootCause(e);
            throw new DBException("Error " + action + ": " + e.getCause().getMessage()
                + (root != e.getCause() ? " (" + root.getMessage() + ")" : ""), e.getCause());
        } catch (InterruptedException e) {
            // get cleared the interrupt flag, so it is set again and callers still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new DBException("Interrupted " + action, e);
        }
    }

    /**
     * Both directions use UTF-8, so a name read back equals the one written.
     */
    public static ByteSequence stringToByteSequence(String value) {
        return ByteSequence.from(value, StandardCharsets.UTF_8);
    }

    public static String byteSequenceToString(ByteSequence value) {
        return value.toString(StandardCharsets.UTF_8);
    }
}
