/*
 * Stand-in written for this project: it stands in for the DefaultGroupLayer class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.layer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;

/** A group of layers, the top one first; a change is told to the map that shows the group. */
public class DefaultGroupLayer extends Layer {

    private final List<Layer> layers = new ArrayList<>();
    private Runnable listener;

    public DefaultGroupLayer(String name, boolean visible) {
        super(name);
        setVisible(visible);
    }

    /** Puts the layer on top of the others. */
    public void addLayerFirst(Layer l) {
        layers.add(0, l);
        changed();
    }

    public void removeLayer(Layer l) {
        layers.remove(l);
        changed();
    }

    /** @return the layers, the top one first */
    public List<Layer> getLayers() {
        return layers;
    }

    /** @param listener told of each layer added or removed */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    private void changed() {
        if(listener != null)
            listener.run();
    }

    /** Draws the visible layers, the bottom one first. */
    @Override
    public void draw(Graphics2D g, AffineTransform t) {
        for(int i = layers.size() - 1; i >= 0; i--)
            if(layers.get(i).isVisible())
                layers.get(i).draw(g, t);
    }

    @Override
    public Envelope getEnvelope() {
        Envelope env = new Envelope();
        for(Layer l : layers)
            env.expandToInclude(l.getEnvelope());
        return env;
    }
}
