/*
 * Wraps an LDAP reference-resolution failure with a fixed Reason, which picks both the English
 * message passed to the superclass and the localized text from LdapMessages.
 */
package com.renritor.db.ldap.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

/**
 * Thrown when an LDAP reference value cannot be resolved. The
 * {@link Reason} allows callers to react differently to distinct failure
 * modes.
 */
public class LdapReferenceException extends DBException {
    /**
     * Set once in the constructor, so the English and localized messages always describe the same
     * failure.
     */
    private final Reason reason;

    public enum Reason {
        INVALID_DN,
        OUTSIDE_BASE,
        NOT_FOUND,
        READ_FAILED,
        TIMED_OUT
    }

    public LdapReferenceException(@NotNull Reason reason, @NotNull Throwable cause) {
        // The switch expression has no default, so a new Reason constant will not compile until
        // both switches here handle it.
        super(switch (reason) {
            case INVALID_DN -> "Invalid LDAP reference DN";
            case OUTSIDE_BASE -> "LDAP reference is outside the configured baseDN";
            case NOT_FOUND -> "LDAP reference target was not found or is not visible in the directory";
            case READ_FAILED -> "Cannot read LDAP reference target";
            case TIMED_OUT -> "LDAP reference resolution timed out";
        }, cause);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    @Override
    public String getLocalizedMessage() {
        // Overrides only the localized text; getMessage still returns the English string chosen in
        // the constructor.
        return switch (reason) {
            case INVALID_DN -> LdapMessages.reference_invalid_dn;
            case OUTSIDE_BASE -> LdapMessages.reference_outside_base;
            case NOT_FOUND -> LdapMessages.reference_not_found;
            case READ_FAILED -> LdapMessages.reference_read_failed;
            case TIMED_OUT -> LdapMessages.reference_timed_out;
        };
    }
}
