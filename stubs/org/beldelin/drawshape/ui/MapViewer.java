/*
 * Stand-in written for this project: it stands in for the MapViewer class of the beldelin drawshape renderer,
 * a plain map painted with Graphics2D, with only the members that the project calls.
 */
package org.beldelin.drawshape.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.beldelin.common.Util;
import org.beldelin.data.IOFeature;
import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.beldelin.drawshape.layer.FeatureLayer;
import org.beldelin.drawshape.layer.Layer;
import org.beldelin.drawshape.style.FeatureStyle;

/** The map with a tool bar, the list of its layers and a progress bar. */
public class MapViewer extends JPanel {

    private final MapPanel map = new MapPanel();
    private final JToolBar toolBar = new JToolBar();
    private final Box layerList = Box.createVerticalBox();
    private final JScrollPane layerScroll = new JScrollPane(layerList);
    private final JProgressBar progressBar = new JProgressBar();

    public MapViewer() {
        super(new BorderLayout());
        toolBar.setFloatable(false);
        layerScroll.setVisible(false);
        add(toolBar, BorderLayout.NORTH);
        add(layerScroll, BorderLayout.WEST);
        add(map, BorderLayout.CENTER);
        add(progressBar, BorderLayout.SOUTH);
    }

    /** Adds a button that adds a .shp, .geojson or .gpkg file as a new layer on top. */
    public void putAddLayerButton() {
        JButton button = new JButton("Ajouter une couche...");
        button.addActionListener(e -> addLayer());
        toolBar.add(button);
    }

    /** The stand-in has no info panel. */
    public void disableInfoPanel() {
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /** Shows the group; its later changes show with no further call. */
    public void setRootLayer(DefaultGroupLayer root) {
        map.root = root;
        root.setListener(this::refresh);
        refresh();
    }

    public DefaultGroupLayer getLayers() {
        return map.root;
    }

    /** Shows or hides the list of the layers, top first, each with a tick box for its visibility. */
    public void setTreeLayerVisible(boolean visible) {
        layerScroll.setVisible(visible);
        revalidate();
    }

    public MapPanel getMap() {
        return map;
    }

    private void refresh() {
        layerList.removeAll();
        for(Layer l : map.root.getLayers()) {
            JCheckBox box = new JCheckBox(l.getName(), l.isVisible());
            box.addActionListener(e -> {
                l.setVisible(box.isSelected());
                map.repaint();
            });
            layerList.add(box);
        }
        revalidate();
        repaint();
    }

    private void addLayer() {
        File f = Util.getFile(".shp|.geojson|.gpkg", "Couche");
        if(f == null)
            return;
        try {
            FeatureLayer layer = new FeatureLayer(f.getName(), IOFeature.loadFeatures(f), new FeatureStyle(null, Color.DARK_GRAY));
            if(map.root == null)
                setRootLayer(new DefaultGroupLayer("Couches", true));
            map.root.addLayerFirst(layer);
        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, "Impossible de charger la couche.\n" + e, "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }
}
