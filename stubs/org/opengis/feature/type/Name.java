/*
 * Stand-in written for this project: it stands in for GeoAPI's Name interface, with only the
 * member that the project calls.
 */
package org.opengis.feature.type;

/** The name of a layer or of an attribute. */
public interface Name {

    String getLocalPart();
}
