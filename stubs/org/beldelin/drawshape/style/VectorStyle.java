/*
 * Stand-in written for this project: it stands in for the VectorStyle class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.style;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.Graphics2D;

/** Vectors: a line and an arrow head. */
public class VectorStyle extends SimpleStyle {

    private final Color arrowHead;

    public VectorStyle(Color line, Color arrowHead) {
        super(line);
        this.arrowHead = arrowHead;
    }

    /** Paints a line with an arrow head at its end, in screen coordinates. */
    public void paintVector(Graphics2D g, Point2D from, Point2D to) {
        paint(g, new Line2D.Double(from, to));
        double a = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
        Path2D head = new Path2D.Double();
        head.moveTo(to.getX(), to.getY());
        head.lineTo(to.getX() - 9 * Math.cos(a - 0.4), to.getY() - 9 * Math.sin(a - 0.4));
        head.lineTo(to.getX() - 9 * Math.cos(a + 0.4), to.getY() - 9 * Math.sin(a + 0.4));
        head.closePath();
        g.setColor(arrowHead);
        g.fill(head);
    }
}
