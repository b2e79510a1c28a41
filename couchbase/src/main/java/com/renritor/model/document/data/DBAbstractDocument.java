package com.renritor.model.document.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A document value: its native form (rawValue) and, built on first use, its fields as a map
 * (rawMap). A subclass reads and writes the native form as text.
 */
public abstract class DBAbstractDocument<DS extends DBPDataSource, DOC> implements DBDValue {

    @NotNull
    protected final DS dataSource;
    /**
     * Not final, so a subclass may replace the native form; rawMap then has to be reset to null or
     * it keeps the old fields.
     */
    protected DOC rawValue;
    protected DBMapValue<DS> rawMap;
    /**
     * Set only by markModified and never cleared here; edits through the map set the map's own
     * flag, not this one.
     */
    private boolean modified;

    protected DBAbstractDocument(@NotNull DS dataSource, @NotNull DOC rawValue) {
        this.dataSource = dataSource;
        this.rawValue = rawValue;
    }

    @Nullable
    public abstract Object getDocumentId();

    public abstract Object getDocumentProperty(String name);

    @NotNull
    public abstract String getDocumentContentType();

    protected abstract DBMapValue<DS> makeRawMap();

    public abstract void serializeDocument(@NotNull DBRProgressMonitor monitor, @NotNull OutputStream stream, Charset charset) throws DBException, IOException;

    public abstract void updateDocument(@NotNull DBRProgressMonitor monitor, @NotNull InputStream stream, Charset charset) throws DBException, IOException;

    public DS getDataSource() {
        return dataSource;
    }

    /** The fields of the document. */
    public DBMapValue<DS> getRootNode() {
        // Built once and cached; later changes to rawValue show up only after rawMap is set back
        // to null.
        if (rawMap == null) {
            rawMap = makeRawMap();
        }
        return rawMap;
    }

    /** The value of a top-level field, or null. */
    public Object getAttributeValue(String name) {
        // Builds the map on the first call if needed.
        return getRootNode().getAttributeValue(name);
    }

    @Override
    public DOC getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public void markModified() {
        modified = true;
    }
}
