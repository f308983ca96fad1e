/*
 * Stand-in written for this project: it stands in for GeoAPI's AttributeType interface, with only
 * the members that the project calls.
 */
package org.opengis.feature.type;

/** An attribute of a layer: its name and the Java class of its values. */
public interface AttributeType {

    Class<?> getBinding();

    Name getName();
}
