/*
 * Stand-in written for this project: it stands in for the MapPanel class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.jfree.svg.SVGGraphics2D;
import org.jfree.svg.SVGUtils;
import org.locationtech.jts.geom.Envelope;

/** The map: the visible layers, fitted to the panel with y upwards. No pan or zoom. */
public class MapPanel extends JPanel {

    DefaultGroupLayer root;

    MapPanel() {
        setPreferredSize(new Dimension(640, 480));
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintMap((Graphics2D) g, getWidth(), getHeight());
    }

    /** Writes the drawing shown by the panel as an SVG file. */
    public void exportSvg(File f) throws IOException {
        SVGGraphics2D g = new SVGGraphics2D(getWidth(), getHeight());
        paintMap(g, getWidth(), getHeight());
        SVGUtils.writeToSVG(f, g.getSVGElement());
    }

    private void paintMap(Graphics2D g, int w, int h) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        Envelope env = root == null ? null : root.getEnvelope();
        if(env == null || env.isNull())
            return;
        double scale = Math.min((w - 40) / env.getWidth(), (h - 40) / env.getHeight());
        if(Double.isInfinite(scale) || Double.isNaN(scale))
            scale = 1;
        AffineTransform t = AffineTransform.getTranslateInstance(w / 2.0, h / 2.0);
        t.scale(scale, -scale);
        t.translate(-env.centre().x, -env.centre().y);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        root.draw(g, t);
    }
}
