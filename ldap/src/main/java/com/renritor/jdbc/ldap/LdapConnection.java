/*
 * Maps a directory reached through JNDI onto the JDBC calls a client makes. The constructor turns
 * the URL and properties into one bound InitialDirContext; statements search through it, and the
 * metadata methods build in-memory result sets from entries and the schema. Object classes found
 * under the base DN become tables, and their MUST and MAY attributes, with those of their
 * superclasses, become columns. Attribute syntaxes decide whether values come out as LdapDn or
 * text. Schema definitions are fetched lazily from one schema context and cached per kind and
 * lowercase name, and naming failures become SQLException, or SQLTimeoutException on a time limit.
 */
package com.renritor.jdbc.ldap;

import java.nio.charset.StandardCharsets;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A connection to the directory: a JNDI context bound as the user, and the base DN from the URL.
 * Its proxies are the java.sql Connection and DatabaseMetaData.
 */
final class LdapConnection extends LdapJdbcObject {
    /**
     * Syntax OIDs compared with an attribute's SYNTAX; a match with either makes its values
     * LdapDn.
     */
    private static final String DN_SYNTAX = "1.3.6.1.4.1.1466.115.121.1.12";
    private static final String NAME_AND_OPTIONAL_UID_SYNTAX = "1.3.6.1.4.1.1466.115.121.1.34";

    /**
     * The text after the first slash of the address, or empty if there is none. It is the one
     * schema name and the search base for tables.
     */
    final String baseDn;
    private final DirContext context;
    /**
     * Keyed by kind prefix plus the lowercase name. A failed lookup caches an empty set too, so
     * each unknown name is asked once.
     */
    private final Map<String, Attributes> definitions = new ConcurrentHashMap<>();
    /**
     * Opened on the first definition lookup, under the lock on this connection.
     */
    private DirContext schema;

    LdapConnection(String url, Properties info) throws SQLException {
        String address = url.substring(LdapDriver.URL_PREFIX.length());
        int slash = address.indexOf('/');
        baseDn = slash < 0 ? "" : address.substring(slash + 1);
        Hashtable<String, Object> environment = new Hashtable<>();
        // Every connection property goes into the JNDI environment, so JNDI settings can be given
        // as properties. user and password are then removed and mapped to the security keys below.
        info.forEach((name, value) -> environment.put(name.toString(), value));
        environment.remove("user");
        environment.remove("password");
        // The factory is always set, whatever the properties say; derefAliases below is only a
        // default that a property may replace.
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // Entries are shown as stored: an alias is an entry of its own, not the one it names.
        environment.putIfAbsent("java.naming.ldap.derefAliases", "never");
        environment.put(Context.PROVIDER_URL, "ldap://" + (slash < 0 ? address : address.substring(0, slash)));
        // Without a user, no security keys are set. With a user, a missing password is sent as an
        // empty string.
        if (info.getProperty("user") != null) {
            environment.put(Context.SECURITY_AUTHENTICATION, "simple");
            environment.put(Context.SECURITY_PRINCIPAL, info.getProperty("user"));
            environment.put(Context.SECURITY_CREDENTIALS, info.getProperty("password", ""));
        }
        try {
            // The LDAP context connects and binds when it is created, so wrong credentials make
            // the constructor throw a SQLException.
            context = new InitialDirContext(environment);
        } catch (NamingException e) {
            throw error(e);
        }
    }

    public Statement createStatement() {
        // Each statement wraps this connection and is handed out as a java.sql.Statement proxy.
        return new LdapDirectoryStatement(this).proxy(Statement.class);
    }

    public DatabaseMetaData getMetaData() {
        return proxy(DatabaseMetaData.class);
    }

    public void close() throws SQLException {
        try {
            context.close();
        } catch (NamingException e) {
            throw error(e);
        }
    }

    /** The base DN is the one schema. */
    public ResultSet getSchemas() throws SQLException {
        // One row: the base DN, with a null catalog.
        return table(List.of("TABLE_SCHEM", "TABLE_CATALOG"), List.<Object[]>of(new Object[] {baseDn, null}));
    }

    /** The object classes of the entries under the base DN are the tables. */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // Case-insensitive and sorted, so "person" and "Person" count once and tables come out in
        // alphabetical order.
        Set<String> classes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Only objectClass is read, but from every entry in the subtree, so the cost grows with
        // the directory.
        for (SearchResult entry : search(baseDn, SearchControls.SUBTREE_SCOPE, "(objectClass=*)", new Object[0], "objectClass")) {
            classes.addAll(values(entry.getAttributes().get("objectClass")));
        }
        // The JDBC pattern becomes a regex: % becomes .* and _ becomes one character; null matches
        // everything. For example "inet%" becomes "inet.*".
        String pattern = tableNamePattern == null ? ".*" : tableNamePattern.replace("%", ".*").replace('_', '.');
        List<Object[]> rows = new ArrayList<>();
        for (String objectClass : classes) {
            // String.matches needs the whole name to match; "(?i)" ignores case.
            if (objectClass.matches("(?i)" + pattern)) {
                rows.add(new Object[] {null, baseDn, objectClass, "TABLE", null});
            }
        }
        return table(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"), rows);
    }

    /**
     * The attributes of an object class, with those of the classes it derives from: "dn", then the
     * required attributes (not null), then the allowed ones; typed as the driver hands them on.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        Set<String> required = new LinkedHashSet<>(List.of("dn"));
        Set<String> allowed = new LinkedHashSet<>();
        // The table name is taken as an exact class name, not as a pattern.
        Deque<String> classes = new ArrayDeque<>(List.of(tableNamePattern));
        // Walks the SUP chain breadth first and reads at most 16 definitions, so a cyclic schema
        // cannot loop forever. A class reached twice only re-adds names the sets already hold.
        for (int depth = 0; !classes.isEmpty() && depth < 16; depth++) {
            // An unknown class has an empty definition and adds nothing.
            Attributes definition = definition("ClassDefinition/", classes.pop());
            required.addAll(values(definition.get("MUST")));
            allowed.addAll(values(definition.get("MAY")));
            classes.addAll(values(definition.get("SUP")));
        }
        // Required names come first, then allowed ones, each in the order found; a name in both
        // keeps its required place.
        Set<String> names = new LinkedHashSet<>(required);
        names.addAll(allowed);
        List<Object[]> rows = new ArrayList<>();
        for (String name : names) {
            String typeName = name.equals("dn") ? "VARCHAR" : typeName(name);
            // A DN attribute without SINGLE-VALUE gives LDAP_DN_VALUES and JAVA_OBJECT.
            // Multi-valued text gives VARCHAR[] and ARRAY; dn and single-valued text give VARCHAR.
            int dataType = typeName.startsWith("LDAP") ? Types.JAVA_OBJECT : typeName.endsWith("[]") ? Types.ARRAY : Types.VARCHAR;
            // Positions count from 1. NULLABLE is 0, meaning no nulls, for required names and 1
            // for the rest.
            rows.add(new Object[] {null, baseDn, tableNamePattern, name, dataType, typeName, rows.size() + 1, required.contains(name) ? 0 : 1});
        }
        return table(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "ORDINAL_POSITION", "NULLABLE"), rows);
    }

    /** Entries have no keys: a DN names each one. */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        // An empty result whose only column is PK_NAME.
        return table(List.of("PK_NAME"), List.of());
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return table(List.of("FK_NAME"), List.of());
    }

    DirContext context() {
        return context;
    }

    List<SearchResult> search(String base, int scope, String filter, Object[] arguments, String... attributes) throws SQLException {
        try {
            // Size and time limits of 0 mean no limit. No objects are returned and links are not
            // dereferenced, so only the named attributes come back.
            SearchControls controls = new SearchControls(scope, 0, 0, attributes, false, false);
            // JNDI fills each {n} in the filter from arguments and escapes the values. The base is
            // parsed as an LdapName, so a malformed DN fails as a SQLException. All results are
            // read into a list.
            return Collections.list(context.search(new LdapName(base), filter, arguments, controls));
        } catch (NamingException e) {
            throw error(e);
        }
    }

    /** A value as the driver hands it on: a DN or name-and-UID syntax value as LdapDn, else text. */
    Object value(String attribute, Object raw) {
        // Binary values are decoded as UTF-8; anything else goes through String.valueOf, which
        // turns null into "null".
        String text = raw instanceof byte[] bytes ? new String(bytes, StandardCharsets.UTF_8) : String.valueOf(raw);
        String syntax = syntax(attribute);
        // The LdapDn flag records whether the value has name-and-optional-UID syntax.
        return DN_SYNTAX.equals(syntax) || NAME_AND_OPTIONAL_UID_SYNTAX.equals(syntax)
            ? new LdapDn(text, NAME_AND_OPTIONAL_UID_SYNTAX.equals(syntax))
            : text;
    }

    boolean isDnAttribute(String attribute) {
        // The syntax is resolved through SUP, so a subtype of a DN attribute also counts.
        String syntax = syntax(attribute);
        return DN_SYNTAX.equals(syntax) || NAME_AND_OPTIONAL_UID_SYNTAX.equals(syntax);
    }

    /** The type of the attribute's values: LDAP_DN, LDAP_NAME_AND_OPTIONAL_UID, LDAP_DN_VALUES, VARCHAR or VARCHAR[]. */
    private String typeName(String attribute) {
        // For example, a single-valued attribute of DN_SYNTAX gives LDAP_DN, a single-valued
        // name-and-UID attribute gives LDAP_NAME_AND_OPTIONAL_UID, and any multi-valued DN
        // attribute gives LDAP_DN_VALUES.
        boolean single = isSingleValued(attribute);
        if (isDnAttribute(attribute)) {
            return !single ? "LDAP_DN_VALUES" : DN_SYNTAX.equals(syntax(attribute)) ? "LDAP_DN" : "LDAP_NAME_AND_OPTIONAL_UID";
        }
        return single ? "VARCHAR" : "VARCHAR[]";
    }

    /** LDAP attributes hold several values unless the schema makes them single-valued. */
    boolean isSingleValued(String attribute) {
        // Only whether SINGLE-VALUE is present counts. An unknown attribute has an empty
        // definition, so it is taken as multi-valued.
        return definition("AttributeDefinition/", attribute).get("SINGLE-VALUE") != null;
    }

    /** The syntax of the attribute type, or of the type it derives from (SUP). */
    private String syntax(String attribute) {
        String name = attribute;
        // Follows SUP for at most 16 steps; the first definition that has a SYNTAX decides. With
        // none, the result is null and values stay text.
        for (int depth = 0; name != null && depth < 16; depth++) {
            Attributes definition = definition("AttributeDefinition/", name);
            String syntax = first(definition.get("SYNTAX"));
            if (syntax != null) {
                // A syntax may carry a length bound, as in "1.3.6.1.4.1.1466.115.121.1.15{256}".
                return syntax.replaceFirst("\\{.*", "").trim();
            }
            // Only the first SUP is followed.
            name = first(definition.get("SUP"));
        }
        return null;
    }

    /** An attribute type's or object class's definition ("AttributeDefinition/" or "ClassDefinition/"); empty if unknown. */
    private Attributes definition(String kind, String schemaName) {
        // Each key is looked up once. The lock covers only opening the schema, so that concurrent
        // lookups don't open it twice. If opening fails, schema stays null and a later key tries
        // again.
        return definitions.computeIfAbsent(kind + schemaName.toLowerCase(), name -> {
            try {
                synchronized (this) {
                    if (schema == null) {
                        schema = context.getSchema(new LdapName(""));
                    }
                }
                return schema.getAttributes(name);
            } catch (NamingException e) {
                // Any naming error, including failing to open the schema, gives an empty
                // case-insensitive set, which is cached like a found one.
                return new BasicAttributes(true);
            }
        });
    }

    static List<String> values(Attribute attribute) throws SQLException {
        List<String> values = new ArrayList<>();
        try {
            // A null attribute gives an empty list.
            for (int i = 0; attribute != null && i < attribute.size(); i++) {
                values.add(String.valueOf(attribute.get(i)));
            }
        } catch (NamingException e) {
            throw error(e);
        }
        return values;
    }

    private static String first(Attribute attribute) {
        try {
            // Null for an absent or empty attribute, and also when reading its first value fails.
            return attribute == null || attribute.size() == 0 ? null : String.valueOf(attribute.get(0));
        } catch (NamingException e) {
            return null;
        }
    }

    static SQLException error(NamingException e) {
        // Falls back to the exception's simple class name when it has no message.
        String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        return e instanceof TimeLimitExceededException ? new SQLTimeoutException(message, e) : new SQLException(message, e);
    }

    /** Rows in memory as a result set. */
    static ResultSet table(List<String> columns, List<Object[]> rows) throws SQLException {
        RowSetMetaData meta = new RowSetMetaDataImpl();
        meta.setColumnCount(columns.size());
        for (int column = 1; column <= columns.size(); column++) {
            meta.setColumnName(column, columns.get(column - 1));
            meta.setColumnLabel(column, columns.get(column - 1));
            // Every column is declared JAVA_OBJECT, whatever it holds.
            meta.setColumnType(column, Types.JAVA_OBJECT);
        }
        CachedRowSet result = RowSetProvider.newFactory().createCachedRowSet();
        result.setMetaData(meta);
        // The row set puts each inserted row before the ones already in it.
        for (Object[] row : rows.reversed()) {
            // Going through the list from the end leaves the rows in list order. For example, [A,
            // B] inserts B, then A before it, and reads A, B.
            result.moveToInsertRow();
            for (int column = 1; column <= columns.size(); column++) {
                result.updateObject(column, row[column - 1]);
            }
            result.insertRow();
            // Leaves the insert row before the next one is built.
            result.moveToCurrentRow();
        }
        // Puts the cursor before the first row, so the caller's first next() lands on row one.
        result.beforeFirst();
        return result;
    }
}
