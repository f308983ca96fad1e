/*
 * Stand-in written for this project: it stands in for the Feature interface of the beldelin data
 * library, with only the members that the project calls.
 */
package org.beldelin.data.feature;

import org.locationtech.jts.geom.Geometry;

/** A geographic entity: an id and a geometry. */
public interface Feature {

    Object getId();

    Geometry getGeometry();
}
