/*
 * Presents N1QL query rows as a single-column document result. On first access the whole row
 * iterator is drained into an in-memory list, after which nextRow, moveTo and getSampleRows all
 * work on that list through the inherited itemNumber cursor. Each row's JSON value is wrapped in a
 * new CouchbaseDocument when read, and nextRow stops once the statement's limit is reached.
 */
package com.renritor.db.couchbase.exec;

import com.couchbase.client.java.document.json.JsonObject;
import com.couchbase.client.java.query.N1qlQueryRow;
import com.renritor.db.couchbase.data.CouchbaseDocument;
import com.renritor.model.document.exec.DocumentResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public class CouchbaseResultSetN1 extends DocumentResultSet<CouchbaseSession, CouchbaseQueryStatementN1> {

    private final Iterator<N1qlQueryRow> results;
    private List<JsonObject> lastItems;
    /**
     * Counts rows returned by nextRow, checked against limit; moveTo does not change it.
     */
    private long totalItems;
    private long limit;

    public CouchbaseResultSetN1(CouchbaseQueryStatementN1 statement, Iterator<N1qlQueryRow> results, long limit) {
        super(statement);
        this.results = results;
        this.limit = limit;
        this.lastItems = null;
    }

    @NotNull
    private Object createDocument(JsonObject valueMap) {
        return new CouchbaseDocument(getSession().getDataSource(), valueMap);
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        checkRowFetched();

        JsonObject valueMap = lastItems.get(itemNumber);

        // Each row has one attribute, the whole document, so any index other than 0 is rejected.
        if (index == 0) {
            return createDocument(valueMap);
        } else {
            throw new DBCException("Index out of range (" + index + ")");
        }
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        // The name is not consulted; every name yields the current row's document.
        checkRowFetched();
        return createDocument(lastItems.get(itemNumber));
    }

    @Override
    public boolean nextRow() throws DBCException {
        // A positive limit caps the rows returned: with limit 2, the third call sees totalItems 2
        // and returns false. Zero or a negative value means no cap.
        if (limit > 0 && totalItems >= limit) {
            return false;
        }
        if (lastItems == null) {
            if (!fetchNextSegment()) {
                return false;
            }
        }
        // Advances only while an item exists after the current index.
        if (lastItems != null && lastItems.size() - 1 > itemNumber) {
            itemNumber++;
            totalItems++;
            return true;
        }
        return false;
    }

    @Override
    protected String getSourceEntityName() {
        return statement.getEntityName();
    }

    @Override
    public boolean moveTo(int position) throws DBCException {
        if (lastItems == null && !fetchNextSegment()) {
            return false;
        }
        // Moves only within the buffered list, e.g. position 3 of a four-row result is accepted
        // and position 4 is not.
        if (position >= 0 && position < lastItems.size()) {
            itemNumber = position;
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    @Override
    public List<Object[]> getSampleRows(DBCSession session, int maxRows) throws DBCException {
        if (lastItems == null && !fetchNextSegment()) {
            return Collections.emptyList();
        }
        List<Object[]> sample = new ArrayList<>();
        // Every buffered document becomes a one-element row, whatever maxRows is.
        for (JsonObject doc : lastItems) {
            sample.add(new Object[] {createDocument(doc)});
        }
        return sample;
    }

    /**
     * Reads all remaining rows at once and always returns true; an empty result leaves an empty
     * list.
     */
    private boolean fetchNextSegment() {
        lastItems = new ArrayList<>();

        while (results.hasNext()) {
            N1qlQueryRow row = results.next();
            lastItems.add(row.value());
        }
        return true;
    }

}
