/*
 * Stand-in written for this project: it stands in for the Drawable type of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.beldelin.drawshape.style.SimpleStyle;
import org.locationtech.jts.geom.Envelope;

/** A shape that a layer draws. */
public interface Drawable {

    /** Draws the shape through the map-to-screen transform t. */
    void draw(Graphics2D g, AffineTransform t, SimpleStyle style);

    /** @return the extent of the shape in map units */
    Envelope getEnvelope();
}
