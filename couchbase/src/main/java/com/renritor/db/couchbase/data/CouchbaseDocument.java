/*
 * Wraps one Couchbase JSON object as an editable document. It reads attributes through a root map
 * that skips a single bucket-name wrapper, and rebuilds its map view whenever the JSON is
 * replaced. Serialization writes through the data source, and updating parses new JSON text and
 * marks the document modified. The map view is built with this document as its parent, which lets
 * the value handler recover the document from any nested map.
 */
package com.renritor.db.couchbase.data;

import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.CouchbaseConstants;
import com.renritor.db.couchbase.CouchbaseUtils;
import com.renritor.db.couchbase.model.CouchbaseDataSource;
import com.renritor.model.document.data.DBAbstractDocument;
import com.renritor.model.document.data.DBMapValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.IOUtils;

public class CouchbaseDocument extends DBAbstractDocument<CouchbaseDataSource, JsonObject> implements DBDValueCloneable {

    private static final Log log = Log.getLog(CouchbaseDocument.class);

    public CouchbaseDocument(@NotNull CouchbaseDataSource dataSource, @NotNull JsonObject jsonDocument) {
        super(dataSource, jsonDocument);
    }

    @Nullable
    @Override
    public Object getDocumentId() {
        // Looked up through getRootItem, so the "_id" of a wrapped SELECT * row is found one level
        // down.
        return getRootItem().getAttributeValue(CouchbaseConstants.ATTR_ID);
    }

    @Override
    public Object getAttributeValue(String name) {
        return getRootItem().getAttributeValue(name);
    }

    /**
     * A root holding exactly one field whose value is an object is unwrapped one level: the rows
     * of SELECT * hold each document as {"<bucket>": {...}}.
     */
    private DBMapValue<CouchbaseDataSource> getRootItem() {
        DBMapValue<CouchbaseDataSource> rootItem = getRootNode();
        Map<String, Object> rootAttrs = rootItem.getAttributes();
        // For example, the root {"beer":{"_id":1}} has one field holding a map, so the child map
        // is used and "_id" resolves to 1. The roots {"a":1} and {"a":{},"b":2} are left as they
        // are.
        if (rootAttrs.size() == 1 && rootAttrs.values().iterator().next() instanceof DBMapValue<?> child) {
            rootItem = (DBMapValue<CouchbaseDataSource>) child;
        }
        return rootItem;
    }

    @Override
    public Object getDocumentProperty(String parameter) {
        // Only "idAttributeName" is recognised, answered with "_id"; every other parameter gives
        // null.
        if ("idAttributeName".equals(parameter)) {
            return CouchbaseConstants.ATTR_ID;
        }
        return null;
    }

    @NotNull
    @Override
    public String getDocumentContentType() {
        return "text/json";
    }

    @Override
    protected DBMapValue<CouchbaseDataSource> makeRawMap() {
        // Passing this document as the parent is what CouchbaseDocumentValueHandler relies on to
        // map a nested DBMapValue back to its document.
        return CouchbaseUtils.makeRawMap(dataSource, this, this.rawValue);
    }

    @Override
    public void serializeDocument(@NotNull DBRProgressMonitor monitor, @NotNull OutputStream output, Charset charset) throws DBException, IOException {
        // try-with-resources closes the writer, and closing an OutputStreamWriter also closes the
        // output stream it wraps.
        try (Writer writer = new OutputStreamWriter(output, charset)) {
            dataSource.serializeDocument(this.rawValue, writer);
        }
    }

    @Override
    public void updateDocument(@NotNull DBRProgressMonitor monitor, @NotNull InputStream stream, Charset charset) throws DBException, IOException {
        try (Reader reader = new InputStreamReader(stream, charset)) {
            String jsonString = IOUtils.readToString(reader);
            // If parsing throws, rawValue and rawMap stay unchanged and markModified is not
            // reached. On success, rawMap is rebuilt so the map view matches the new JSON.
            rawValue = JsonObject.fromJson(jsonString);
            rawMap = makeRawMap();
        }
        markModified();
    }

    public CouchbaseDocument copy() {
        return new CouchbaseDocument(dataSource, rawValue);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        // Cloning goes through copy(), so both build a new CouchbaseDocument from the current
        // rawValue.
        return copy();
    }

    @Override
    public String toString() {
        // Prints the underlying JSON object rather than the map view.
        return rawValue.toString();
    }

}
