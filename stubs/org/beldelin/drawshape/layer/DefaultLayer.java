/*
 * Stand-in written for this project: it stands in for the DefaultLayer class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.layer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

import org.beldelin.drawshape.Drawable;
import org.beldelin.drawshape.style.SimpleStyle;
import org.locationtech.jts.geom.Envelope;

/** A layer of shapes drawn in one style. */
public class DefaultLayer extends Layer {

    private final List<? extends Drawable> shapes;
    private final SimpleStyle style;

    public DefaultLayer(String name, List<? extends Drawable> shapes, SimpleStyle style) {
        super(name);
        this.shapes = shapes;
        this.style = style;
    }

    @Override
    public void draw(Graphics2D g, AffineTransform t) {
        for(Drawable shape : shapes)
            shape.draw(g, t, style);
    }

    @Override
    public Envelope getEnvelope() {
        Envelope env = new Envelope();
        for(Drawable shape : shapes)
            env.expandToInclude(shape.getEnvelope());
        return env;
    }
}
