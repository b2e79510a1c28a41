package com.renritor.db.oracle.model.data.gis;

import org.locationtech.jts.geom.CoordinateSequence;

/**
 * Coordinate sequence made by a {@link CoordinateAccessFactory}, which also carries the per-point attribute values.
 */
public interface CoordinateAccess extends CoordinateSequence {
}
