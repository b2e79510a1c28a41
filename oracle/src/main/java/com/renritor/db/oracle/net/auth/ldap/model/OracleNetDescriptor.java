package com.renritor.db.oracle.net.auth.ldap.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Minimal view over Oracle net descriptor attributes read from LDAP.
 */
public record OracleNetDescriptor(String descriptor) {

    /**
     * Reads one descriptor property such as {@code TOKEN_AUTH=AZURE_INTERACTIVE}.
     */
    public String getProperty(String name) {
        Matcher matcher = createPropertyPattern(name).matcher(descriptor);
        // Only the first match counts, and its value is trimmed. Values cannot contain
        // parentheses, so a nested property never matches.
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    /**
     * Returns a copy of the descriptor without one property.
     */
    public OracleNetDescriptor withoutProperty(String name) {
        // Every occurrence is removed; a descriptor without the property comes back with the same
        // text.
        return new OracleNetDescriptor(createPropertyPattern(name).matcher(descriptor).replaceAll(""));
    }

    private static Pattern createPropertyPattern(String name) {
        return Pattern.compile(
            "\\(\\s*" + Pattern.quote(name) + "\\s*=\\s*([^()]*)\\)",
            Pattern.CASE_INSENSITIVE
        );
    }
}
