/*
 * Stand-in written for this project: it stands in for the FeatureStyle class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.style;

import java.awt.Color;

/** A fill (null: outline only) and a contour. */
public class FeatureStyle extends SimpleStyle {

    public FeatureStyle(Color fill, Color contour) {
        super(fill, contour, 1f, null);
    }
}
