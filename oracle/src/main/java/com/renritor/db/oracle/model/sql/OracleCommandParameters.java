/*
 * Holds string keys for the parameters of an Accept command, plus an enum that maps its value
 * types to predefined type names.
 */
package com.renritor.db.oracle.model.sql;

public class OracleCommandParameters {
    /**
     * Each key adds a suffix to this prefix, so VARIABLE becomes
     * "com.renritor.db.oracle.model.sql.OracleCommandParameters.Accept.variable".
     */
    private static final String PARAMETER_KEY_PREFIX = OracleCommandParameters.class.getName() + ".";

    public interface Accept {
        String VARIABLE = PARAMETER_KEY_PREFIX + "Accept.variable";
        String TYPE = PARAMETER_KEY_PREFIX + "Accept.type";
        String FORMAT = PARAMETER_KEY_PREFIX + "Accept.format";
        String DEFAULT = PARAMETER_KEY_PREFIX + "Accept.default";
        String PROMPT = PARAMETER_KEY_PREFIX + "Accept.prompt";

        enum ValueType {
            /**
             * NUM is an alias, since it and NUMBER share the type name NUMBER.
             */
            NUM("NUMBER"),
            NUMBER("NUMBER"),
            CHAR("CHAR"),
            DATE("DATE"),
            BINARY_FLOAT("BINARY_FLOAT"),
            BINARY_DOUBLE("BINARY_DOUBLE");

            public final String predefinedTypeName;

            ValueType(String predefinedTypeName) {
                this.predefinedTypeName = predefinedTypeName;
            }
        }
    }
}
