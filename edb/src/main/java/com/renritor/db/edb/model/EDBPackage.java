/*
 * Read-only model of one EDB package, filled from a single row of the catalog query that the
 * schema's package cache issues. The row supplies the name, oid, comment, header source and body
 * source. The header is served as the object definition and the body as the extended definition.
 * Only the description can change, through setDescription, and the package editor turns that
 * change into a COMMENT statement.
 */
package com.renritor.db.edb.model;

import java.util.Map;
import java.util.Objects;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreScriptObjectExt;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPScriptObjectExt;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSPackage;

public class EDBPackage
        implements DBSPackage, DBPScriptObjectExt, PostgreScriptObjectExt {

    private EDBSchema edbSchema;
    private String name;
    private Long oid;
    private String declaration;
    private final String source;
    private String description;

    public EDBPackage(EDBSchema edbSchema, JDBCResultSet dbResult) {
        this.edbSchema = edbSchema;

        this.name = JDBCUtils.safeGetString(dbResult, "pkgname");

        this.oid = JDBCUtils.safeGetLong(dbResult, "oid");

        this.description = JDBCUtils.safeGetString(dbResult, "description");

        // When the header column reads as null, a SQL comment line describing the gap is stored
        // instead, so the definition text is never null. The body below is handled the same way.
        this.declaration = Objects.requireNonNullElse(
                JDBCUtils.safeGetString(dbResult, "pkgheadsrc"),
                "--Unable to get package definition from pg_catalog.edb_package.pkgheadsrc"
        );
        this.source = Objects.requireNonNullElse(
                JDBCUtils.safeGetString(dbResult, "pkgbodysrc"),
                "--Unable to get package body DDL from pg_catalog.edb_package.pkgbodysrc"
        );
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // The evaluation context is ignored, so the name is built from the data source, the schema
        // and this package for every context.
        return DBUtils.getFullQualifiedName(getDataSource(), getSchema(), this);
    }

    private PostgreDatabase getDatabase() {
        return edbSchema.getDatabase();
    }

    @Override
    public DBSObject getParentObject() {
        return edbSchema;
    }

    @Override
    public DBPDataSource getDataSource() {
        return edbSchema.getDataSource();
    }

    public EDBSchema getSchema() {
        return edbSchema;
    }

    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public Long getOid() {
        return oid;
    }

    @Property(viewable = true, updatable = true, length = PropertyLength.MULTILINE, order = 10)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Every instance is built from a catalog row, so it is always reported as already existing in
     * the database.
     */
    public boolean isPersisted() {
        return true;
    }

    /**
     * Returns the header source captured at construction; no query runs and the monitor and
     * options are unused.
     */
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        return declaration;
    }

    // Package source is read-only
    public void setObjectDefinitionText(String sourceText) {
    }

    /**
     * Returns the body source captured at construction, which is final and cannot be changed after
     * the object is built.
     */
    @Override
    public String getExtendedDefinitionText(DBRProgressMonitor monitor) throws DBException {
        return source;
    }
}
