/*
 * Buffers the rows of one N1QL query result and serves each row as a single JSON document column.
 * On the first call that needs data, fetchNextSegment drains the whole row iterator into an
 * in-memory list. nextRow then advances an index over that list while counting rows against the
 * statement's limit, and getAttributeValue wraps the current row in a CBDocument. Through the two
 * inner classes, the metadata reports one read-only document attribute whose entity name is the
 * statement's bucket name. Sample rows come from the same buffer.
 */
package com.renritor.db.couchbase.exec;

import com.couchbase.client.java.document.json.JsonObject;
import com.couchbase.client.java.query.N1qlQueryRow;
import com.renritor.db.couchbase.data.CBDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCEntityMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSetSampleProvider;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.AbstractResultSet;
import org.jkiss.dbeaver.model.impl.local.LocalResultSetMeta;

/**
 * Couchbase N1QL result set
 */
public class CBResultSetN1 extends AbstractResultSet<CBSession, CBQueryStatementN1> implements DBCResultSetSampleProvider
{
    /**
     * Row iterator from the query result, consumed all at once by fetchNextSegment.
     */
    private final Iterator<N1qlQueryRow> results;
    /**
     * Null until the first fetch; afterwards it holds the full list of row values and is not
     * refilled.
     */
    private List<JsonObject> lastItems;
    private DBCResultSetMetaData metaData;
    /**
     * Index of the current row in lastItems; it starts at -1, so no row counts as fetched before
     * the first nextRow.
     */
    private int itemNumber;
    /**
     * Count of rows returned by nextRow so far, compared against limit; moveTo does not change it.
     */
    private long totalItems;
    /**
     * Maximum number of rows nextRow will return; zero or negative means unlimited.
     */
    private long limit;

    public CBResultSetN1(CBQueryStatementN1 statement, Iterator<N1qlQueryRow> results, long limit)
    {
        super(statement.getSession(), statement);
        this.results = results;
        this.limit = limit;
        this.lastItems = null;
        this.itemNumber = -1;
    }

    private void checkRowFetched() throws DBCException
    {
        // Rejects reads made before any fetch or before the first nextRow, while the index is
        // still -1.
        if (lastItems == null || itemNumber < 0) {
            throw new DBCException("Row not fetched");
        }
    }


    @NotNull
    private Object createDocument(JsonObject valueMap)
    {
        return new CBDocument(getSession().getDataSource(), valueMap);
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException
    {
        checkRowFetched();
        JsonObject valueMap = lastItems.get(itemNumber);

        // Only column 0 exists and holds the whole row as a document; any other index is an error.
        if (index == 0) {
            return createDocument(valueMap);
        } else {
            throw new DBCException("Index out of range (" + index + ")");
        }
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException
    {
        // The name is not checked, so every name yields the whole current row as a document.
        checkRowFetched();
        return createDocument(lastItems.get(itemNumber));
    }

    @Override
    public boolean nextRow() throws DBCException
    {
	// Example: with limit 2 and 5 buffered rows, two calls return true and totalItems reaches 2;
	// the third call returns false before the buffer is consulted.
	if (limit > 0 && totalItems >= limit) {
	    // Number of rows limits
	    return false;
	    
	} else if (lastItems == null) {
	    
	    if (!fetchNextSegment()) {
		return false;
	    }
	}

	// Advances only while a further row remains: with 3 rows the index goes 0, 1, 2, and the
	// fourth call returns false.
	if (lastItems != null && lastItems.size() - 1 > itemNumber) {
            itemNumber++;
            totalItems++;
            return true;
        }

        return false;
    }

    @Override
    public boolean moveTo(int position) throws DBCException
    {
        // Jumps within the buffered list only; position must lie between 0 and size-1, and the row
        // counter and limit are left unchanged.
        if (lastItems == null && !fetchNextSegment()) {
            return false;
        }
        if (position >= 0 && position < lastItems.size()) {
            this.itemNumber = position;
            return true;
        } else {
            return false;
        }
    }

    
    @NotNull
    @Override
    public DBCResultSetMetaData getMeta() throws DBCException
    {
        // Built once and reused; the result always has exactly one column, whatever the rows
        // contain.
        if (metaData == null) {
            metaData = new LocalResultSetMeta(Collections.<DBCAttributeMetaData> singletonList(new DynamicDocumentAttribute()));
        }
        return metaData;
    }

    @Override
    public String getResultSetName() throws DBCException
    {
        return null;
    }

    @Override
    public Object getFeature(String name) {
        return null;
    }

    @Override
    public void close()
    {

    }

    private DBCEntityMetaData makeEntityMetaData(DBCAttributeMetaData attributeMeta) {
        return new DocumentEntityMetaData(attributeMeta);
    }

    @NotNull
    @Override
    public List<Object[]> getSampleRows(DBCSession session, int maxRows) throws DBCException
    {
	// The sample holds every buffered row regardless of the current position, the limit or
	// maxRows; fetching here also fills the buffer that nextRow later reads.
	if (lastItems == null && !fetchNextSegment()) {
	    return Collections.emptyList();
	}

	final List<Object[]> sample = new ArrayList<>();
        for (JsonObject doc : lastItems) {
             sample.add(new Object[] {createDocument(doc)});
        }

        return sample;
    }

    
    // Reads all remaining query rows into memory
    private boolean fetchNextSegment()
    {
	// Returns true even when no rows arrive; an empty list then makes nextRow and moveTo return
	// false.
	this.lastItems = new ArrayList<>();
       
	// Each row's JSON value is added to the list, so the whole result is held in memory before the
	// first row is returned.
	while (this.results.hasNext()) {
	    N1qlQueryRow row = this.results.next();
	    this.lastItems.add(row.value());
	}
        return true;
    }

    /**
     * Describes the single document column: named CouchbaseDocument, type json, kind DOCUMENT,
     * read-only and not required, with zero scale, precision and length.
     */
    public class DynamicDocumentAttribute implements DBCAttributeMetaData {
        @Override
        public String getFullTypeName() {
            return getTypeName();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }

        @Override
        public Integer getScale() {
            return 0;
        }

        @Override
        public Integer getPrecision() {
            return 0;
        }

        @Override
        public long getMaxLength() {
            return 0;
        }
        @Override
        public boolean isReadOnly() {
            return true;
        }

        @Override
        public DBCEntityMetaData getEntityMetaData() {
            // Creates a new entity metadata object on each call, linked back to this attribute.
            return makeEntityMetaData(this);
        }

        @NotNull
        @Override
        public String getName() {
            return "CouchbaseDocument";
        }

        @Override
        public String getTypeName() {
            return "json";
        }

        @Override
        public int getTypeID() {
            return 0;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.DOCUMENT;
        }

        @Override
        public int getOrdinalPosition() {
            return 0;
        }

        @Override
        public Object getSource() {
            // The source is the owning statement, reached through the enclosing result set.
            return statement;
        }

        @NotNull
        @Override
        public String getLabel() {
            return getName();
        }

        @Override
        public String getEntityName() {
            return statement.getEntityName();
        }

    }

    /**
     * Entity metadata with no catalog or schema, whose only attribute is the document column.
     */
    private class DocumentEntityMetaData implements DBCEntityMetaData {
        private final DBCAttributeMetaData attributeMeta;

        DocumentEntityMetaData(DBCAttributeMetaData attributeMeta) {
            this.attributeMeta = attributeMeta;
        }

        @Override
        public String getCatalogName() {
            return null;
        }

        @Override
        public String getSchemaName() {
            return null;
        }

        @NotNull
        @Override
        public String getEntityName() {
            // The entity name is the bucket name the statement reports.
            return statement.getEntityName();
        }

        @NotNull
        @Override
        public List<? extends DBCAttributeMetaData> getAttributes() {
            return Collections.singletonList(attributeMeta);
        }
    }
}
