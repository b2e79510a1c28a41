// Stand-in for the host platform: the values a property editor offers for a property.
package org.jkiss.dbeaver.model.meta;

public interface IPropertyValueListProvider<OBJECT> {

    boolean allowCustomValue();

    Object[] getPossibleValues(OBJECT object);
}
