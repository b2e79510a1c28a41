/*
 * Coordinate sequence factory that also builds CoordinateAccess objects from coordinate arrays and
 * attributes.
 */
package com.renritor.db.oracle.model.data.gis;

import org.locationtech.jts.geom.CoordinateSequenceFactory;

public interface CoordinateAccessFactory extends CoordinateSequenceFactory {
    CoordinateAccess create(double[][] coordinates, Object[] attributes);

    int getDimension();

    int getNumAttributes();
}
