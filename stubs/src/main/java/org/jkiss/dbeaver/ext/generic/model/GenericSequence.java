// Stand-in for the host platform: a sequence of a generic container.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericSequence implements DBSObject {

    private final GenericStructContainer container;
    private final String name;
    private final String description;
    private final Number lastValue;
    private final Number minValue;
    private final Number maxValue;
    private final Number incrementBy;

    public GenericSequence(GenericStructContainer container, String name, String description, Number lastValue, Number minValue,
                           Number maxValue, Number incrementBy) {
        this.container = container;
        this.name = name;
        this.description = description;
        this.lastValue = lastValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.incrementBy = incrementBy;
    }

    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public Number getLastValue() {
        return lastValue;
    }

    @Property(viewable = true, order = 3)
    public Number getMinValue() {
        return minValue;
    }

    @Property(viewable = true, order = 4)
    public Number getMaxValue() {
        return maxValue;
    }

    @Property(viewable = true, order = 5)
    public Number getIncrementBy() {
        return incrementBy;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
