/*
 * Stand-in written for this project: it stands in for the VectorShape class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.beldelin.drawshape.style.SimpleStyle;
import org.beldelin.drawshape.style.VectorStyle;
import org.locationtech.jts.geom.Envelope;

/** A vector from one point to another, drawn as an arrow. */
public class VectorShape implements Drawable {

    private final Point2D from;
    private final Point2D to;

    public VectorShape(Point2D from, Point2D to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void draw(Graphics2D g, AffineTransform t, SimpleStyle style) {
        ((VectorStyle) style).paintVector(g, t.transform(from, null), t.transform(to, null));
    }

    @Override
    public Envelope getEnvelope() {
        return new Envelope(from.getX(), to.getX(), from.getY(), to.getY());
    }
}
