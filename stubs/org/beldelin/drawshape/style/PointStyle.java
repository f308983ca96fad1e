/*
 * Stand-in written for this project: it stands in for the PointStyle class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.style;

import java.awt.Color;

/** The discs of points: a contour of a width, a fill, and a label ("(Id)": each feature's id). */
public class PointStyle extends SimpleStyle {

    public PointStyle(Color contour, float width, Color fill, String label) {
        super(fill, contour, width, label);
    }

    public PointStyle(Color contour, Color fill) {
        this(contour, 1f, fill, null);
    }
}
