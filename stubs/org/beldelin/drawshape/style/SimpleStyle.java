/*
 * Stand-in written for this project: it stands in for the SimpleStyle class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/** The colours a layer is drawn with: an outline, and a fill and a feature label in the subclasses. */
public class SimpleStyle {

    private final Color fill;
    private final Color line;
    private final float width;
    private final String label;

    public SimpleStyle(Color line) {
        this(null, line, 1f, null);
    }

    protected SimpleStyle(Color fill, Color line, float width, String label) {
        this.fill = fill;
        this.line = line;
        this.width = width;
        this.label = label;
    }

    /** @return the label written beside each feature ("(Id)": its id), or null for none */
    public String getLabel() {
        return label;
    }

    /** Fills, where the style has a fill, and outlines a shape in screen coordinates. */
    public void paint(Graphics2D g, Shape s) {
        if(fill != null) {
            g.setColor(fill);
            g.fill(s);
        }
        g.setColor(line);
        g.setStroke(new BasicStroke(width));
        g.draw(s);
    }

    /** Paints a point, in screen coordinates, as a small disc with its label when there is one. */
    public void paintPoint(Graphics2D g, Point2D p, String text) {
        Shape disc = new Ellipse2D.Double(p.getX() - 4, p.getY() - 4, 8, 8);
        g.setColor(fill != null ? fill : line);
        g.fill(disc);
        paint(g, disc);
        if(text != null)
            paintLabel(g, new Point2D.Double(p.getX() + 5, p.getY() - 5), text);
    }

    /** Writes a text starting at a point in screen coordinates. */
    public void paintLabel(Graphics2D g, Point2D p, String text) {
        g.setColor(Color.DARK_GRAY);
        g.drawString(text, (float) p.getX(), (float) p.getY());
    }
}
