/*
 * Stand-in written for this project: it stands in for GeoAPI's SimpleFeatureType interface, with
 * only the member that the project calls.
 */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeType;

/** The schema of a layer: its attributes in file order, the geometry attribute among them. */
public interface SimpleFeatureType {

    List<AttributeType> getTypes();
}
