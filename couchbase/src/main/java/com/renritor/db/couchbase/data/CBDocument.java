/*
 * Wraps one Couchbase JSON document as a DBeaver document. The raw JsonObject holds the content,
 * and a DBMapValue view built by CBUtils is what attribute lookups read. Reads go through
 * getRootItem, which unwraps a lone struct attribute so that its children appear as the columns.
 * Serialization writes the JSON text. updateDocument parses new text and replaces both the raw
 * value and its map, so the two stay in step.
 */
package com.renritor.db.couchbase.data;

import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.CBUtils;
import com.renritor.db.couchbase.model.CBDataSource;
import com.renritor.ee.model.document.DBAbstractDocument;
import com.renritor.ee.model.document.DBMapValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.utils.IOUtils;

public class CBDocument extends DBAbstractDocument<CBDataSource, JsonObject> {

    private static final Log log = Log.getLog(CBDocument.class);

    public CBDocument(@NotNull CBDataSource dataSource, @NotNull JsonObject jsonDocument) {
        super(dataSource, jsonDocument);
    }


    @Override
    public Object getDocumentProperty(String id) {
        return null;
    }

    @NotNull
    @Override
    public String getDocumentContentType() {
        return "text/json";
    }

    @Override
    protected DBMapValue<CBDataSource> makeRawMap() {
        // Converts the whole current rawValue tree on each call. updateDocument relies on this to
        // rebuild rawMap after loading new content.
        return CBUtils.makeRawMap(dataSource, rawValue);
    }

    @Override
    public void serializeDocument(@NotNull DBRProgressMonitor monitor, @NotNull OutputStream stream, Charset charset) throws DBException, IOException {
        String json = rawValue.toString();
        stream.write(json.getBytes(charset));
    }

    @Override
    public void updateDocument(@NotNull DBRProgressMonitor monitor, @NotNull InputStream in, Charset cs) throws DBException, IOException {
        // try-with-resources closes the reader, and with it the wrapped input stream, even if
        // parsing fails.
        try (Reader reader = new InputStreamReader(in, cs)) {
            String json = IOUtils.readToString(reader);
            // If the text is not valid JSON, fromJson throws before the assignment, so rawValue
            // and rawMap keep their old content.
            rawValue = JsonObject.fromJson(json);
            // The map must be rebuilt right after rawValue changes. Without this step, attribute
            // reads would still show the previous document.
            rawMap = makeRawMap();
        }
    }

    @Override
    public CBDocument copy() {
        // The new document is built from the current rawValue, so it includes any content loaded
        // earlier through updateDocument.
        return new CBDocument(dataSource, rawValue);
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes() {
        // Uses the same unwrapped root as getAttributeValue, so the attributes listed and the
        // values read come from the same level.
        return getRootItem().getAttributes();
    }

    private DBMapValue<CBDataSource> getRootItem() {
        DBMapValue<CBDataSource> rootItem = getRootNode();
        DBSAttributeBase[] rootAttrs = rootItem.getAttributes();
        // For example, a row {"doc":{"id":1,"name":"x"}} has one STRUCT attribute, doc, so id and
        // name are exposed instead. A row with two top-level keys is left as it is.
        if (rootAttrs.length == 1 && rootAttrs[0].getDataKind() == DBPDataKind.STRUCT) {
            // Do not use root object as a single attribute - propose child attribute prop instead
            rootItem = (DBMapValue<CBDataSource>) rootItem.getAttributeValue(rootAttrs[0]);
        }
        return rootItem;
    }

    @Override
    public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException {
        // Looks up the value in the unwrapped root, so attributes returned by getAttributes
        // resolve at the matching level.
        return getRootItem().getAttributeValue(attribute);
    }

    @Override
    public void setAttributeValue(@NotNull DBSAttributeBase attribute, Object value) {

    }

    @Override
    public String toString() {
        return rawValue.toString();
    }
}
