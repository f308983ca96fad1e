/*
 * Stand-in written for this project: it stands in for the Layer class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.layer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.locationtech.jts.geom.Envelope;

/** A named layer of the map, visible or hidden. */
public abstract class Layer {

    private final String name;
    private boolean visible = true;

    protected Layer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Draws the layer through the map-to-screen transform t. */
    public abstract void draw(Graphics2D g, AffineTransform t);

    /** @return the extent of the layer in map units */
    public abstract Envelope getEnvelope();
}
