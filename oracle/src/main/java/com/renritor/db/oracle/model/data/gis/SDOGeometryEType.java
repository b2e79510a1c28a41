/*
 * Integer element type codes grouped as points, lines, polygons and compound elements; polygon,
 * face and compound polygon codes come in 1xxx exterior and 2xxx interior pairs.
 */
package com.renritor.db.oracle.model.data.gis;

public interface SDOGeometryEType {
    /* Points */
    int CUSTOM = 0;
    int POINT = 1;

    /* Curves */
    int LINE = 2;

    /* Polygons */
    int POLYGON = 3;
    int POLYGON_EXTERIOR = 1003;
    int POLYGON_INTERIOR = 2003;
    int FACE_EXTERIOR = 1006;
    int FACE_INTERIOR = 2006;

    /* Compound elements */
    int COMPOUND = 4;
    int COMPOUND_POLYGON = 5;
    int COMPOUND_POLYGON_EXTERIOR = 1005;
    int COMPOUND_POLYGON_INTERIOR = 2005;
}
