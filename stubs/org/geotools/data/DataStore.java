/*
 * Stand-in written for this project: it stands in for GeoTools' DataStore interface (GeoTools is
 * not served here), with only the members that the project calls.
 */
package org.geotools.data;

import java.io.IOException;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;

/** A source of features: its layers' names and the schema of each layer. */
public interface DataStore {

    /**
     * Unlike GeoTools, where getNames and getSchema come from DataAccess, this interface extends
     * nothing.
     */
    List<Name> getNames() throws IOException;

    SimpleFeatureType getSchema(Name name) throws IOException;
}
