/*
 * Stand-in written for this project: it stands in for the PointShape class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.beldelin.drawshape.style.SimpleStyle;
import org.locationtech.jts.geom.Envelope;

/** A labelled point. */
public class PointShape implements Drawable {

    private final Point2D point;
    private final String label;

    public PointShape(double x, double y, String label) {
        this.point = new Point2D.Double(x, y);
        this.label = label;
    }

    public Point2D getPoint2D() {
        return point;
    }

    @Override
    public void draw(Graphics2D g, AffineTransform t, SimpleStyle style) {
        style.paintPoint(g, t.transform(point, null), label);
    }

    @Override
    public Envelope getEnvelope() {
        return new Envelope(point.getX(), point.getX(), point.getY(), point.getY());
    }
}
