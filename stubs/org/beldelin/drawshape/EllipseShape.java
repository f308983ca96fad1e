/*
 * Stand-in written for this project: it stands in for the EllipseShape class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import org.beldelin.drawshape.style.SimpleStyle;
import org.locationtech.jts.geom.Envelope;

/** An ellipse whose x radius is turned by an angle (radians, counter-clockwise) from the x axis. */
public class EllipseShape implements Drawable {

    private final Point2D centre;
    private final double rx;
    private final double ry;
    private final double angle;
    private final String label;

    public EllipseShape(Point2D centre, double rx, double ry, double angle) {
        this(centre, rx, ry, angle, null);
    }

    public EllipseShape(Point2D centre, double rx, double ry, double angle, String label) {
        this.centre = centre;
        this.rx = rx;
        this.ry = ry;
        this.angle = angle;
        this.label = label;
    }

    public double getRx() {
        return rx;
    }

    public double getRy() {
        return ry;
    }

    public Point2D getCentre() {
        return centre;
    }

    public double getAngle() {
        return angle;
    }

    /** Draws the outline, and the label at the end of the x radius. */
    @Override
    public void draw(Graphics2D g, AffineTransform t, SimpleStyle style) {
        AffineTransform at = new AffineTransform(t);
        at.translate(centre.getX(), centre.getY());
        at.rotate(angle);
        style.paint(g, at.createTransformedShape(new Ellipse2D.Double(-rx, -ry, 2 * rx, 2 * ry)));
        if(label != null)
            style.paintLabel(g, at.transform(new Point2D.Double(rx, 0), null), label);
    }

    @Override
    public Envelope getEnvelope() {
        double r = Math.max(rx, ry);
        return new Envelope(centre.getX() - r, centre.getX() + r, centre.getY() - r, centre.getY() + r);
    }
}
