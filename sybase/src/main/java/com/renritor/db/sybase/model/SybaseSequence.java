package com.renritor.db.sybase.model;

import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;

/**
 * Generic sequence extended with start, cache, resume and cycle settings read from the same result
 * row. These are shown as properties after the generic ones, along with an editable description.
 */
public class SybaseSequence extends GenericSequence {

    private long startWith;
    private long cache;
    private long restartWith;
    private boolean cycle;
    private String description;

    /**
     * Package-private. The description is kept in this class's own field as well as passed to
     * super, and the four extra values are read from dbResult through the JDBCUtils safe getters.
     */
    SybaseSequence(GenericStructContainer container, String name, String description, Number lastValue, Number minValue, Number maxValue, Number incrementBy, JDBCResultSet dbResult) {
        super(container, name, description, lastValue, minValue, maxValue, incrementBy);
        this.description = description;
        this.startWith = JDBCUtils.safeGetLong(dbResult, "start_with");
        this.cache = JDBCUtils.safeGetLong(dbResult, "cache");
        // The resume_at column backs the restartWith property.
        this.restartWith = JDBCUtils.safeGetLong(dbResult, "resume_at");
        this.cycle = JDBCUtils.safeGetBoolean(dbResult, "cycle");
    }

    @Override
    public Number getLastValue() {
        return super.getLastValue();
    }

    @Property(viewable = true, order = 6)
    public long getStartWith() {
        return startWith;
    }

    @Property(viewable = true, order = 7)
    public long getCache() {
        return cache;
    }

    @Property(viewable = true, order = 8)
    public long getRestartWith() {
        return restartWith;
    }

    @Property(viewable = true, order = 9)
    public boolean isCycle() {
        return cycle;
    }

    @Property(viewable = true, updatable = true, editable = true, length = PropertyLength.MULTILINE, order = 10)
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Changes only this class's field, which is what getDescription returns, and not whatever the
     * superclass stored from its constructor.
     */
    public void setDescription(String description) {
        this.description = description;
    }

}
