/*
 * Stand-in written for this project: it stands in for the FeatureLayer class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.layer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

import org.beldelin.data.feature.Feature;
import org.beldelin.drawshape.style.SimpleStyle;
import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Puntal;

/** A layer of features: points as discs, lines and polygons outlined or filled. */
public class FeatureLayer extends Layer {

    private final List<? extends Feature> features;
    private final SimpleStyle style;

    public FeatureLayer(String name, List<? extends Feature> features, SimpleStyle style) {
        super(name);
        this.features = features;
        this.style = style;
    }

    @Override
    public void draw(Graphics2D g, AffineTransform t) {
        ShapeWriter writer = new ShapeWriter((src, dest) -> t.transform(new Point2D.Double(src.x, src.y), dest));
        for(Feature f : features) {
            Geometry geom = f.getGeometry();
            if(geom instanceof Puntal) {
                for(Coordinate c : geom.getCoordinates())
                    style.paintPoint(g, t.transform(new Point2D.Double(c.x, c.y), null),
                            style.getLabel() == null ? null : String.valueOf(f.getId()));
            } else if(geom != null)
                style.paint(g, writer.toShape(geom));
        }
    }

    @Override
    public Envelope getEnvelope() {
        Envelope env = new Envelope();
        for(Feature f : features)
            if(f.getGeometry() != null)
                env.expandToInclude(f.getGeometry().getEnvelopeInternal());
        return env;
    }
}
