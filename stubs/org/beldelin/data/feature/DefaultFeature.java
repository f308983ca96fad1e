/*
 * Stand-in written for this project: it stands in for the DefaultFeature class of the beldelin
 * data library, with only the members that the project calls.
 */
package org.beldelin.data.feature;

import org.locationtech.jts.geom.Geometry;

/** A feature holding its id and its geometry. */
public class DefaultFeature implements Feature {

    private final Object id;
    private final Geometry geometry;

    public DefaultFeature(Object id, Geometry geometry) {
        this.id = id;
        this.geometry = geometry;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    /** The id, as choice lists show it. */
    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
