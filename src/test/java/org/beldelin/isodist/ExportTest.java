/*
 * Builds a project computed as the dialogs would, from the five points of MatrixJobsTest and a
 * one-origin distance table. It then checks the two exports of Fichier > Exporter...: the moved
 * points written to a shapefile and read back, and the map layers drawn by a MapViewer and written
 * as SVG. Each test rebuilds the project in its own temporary folder.
 */
package org.beldelin.isodist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.beldelin.data.IOFeature;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.beldelin.drawshape.layer.DefaultLayer;
import org.beldelin.drawshape.layer.FeatureLayer;
import org.beldelin.drawshape.layer.Layer;
import org.beldelin.drawshape.style.PointStyle;
import org.beldelin.drawshape.style.SimpleStyle;
import org.beldelin.drawshape.style.VectorStyle;
import org.beldelin.drawshape.ui.MapViewer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fichier > Exporter... as .shp and .svg, from a project computed as the dialogs do. */
public class ExportTest {

    @TempDir
    Path dir;

    Project computed() throws Exception {
        Project prj = MatrixJobsTest.project();
        prj.addType(Project.ISODIST);
        // One origin column "1"; destination 4 has an empty cell, so it gets no moved point.
        prj.setDistByOrigin(prj.importODMatrix(Files.writeString(dir.resolve("d.txt"), "ID\t1\n2\t10\n3\t20\n4\t\n5\t40\n").toFile()));
        prj.setMatrixDistRef(Project.DISTREF_EUCLID, null);
        prj.setNorm(2);
        // With the user scale 2, each distance is doubled before the point is placed, so
        // destination 2 lands 20 from origin 1.
        prj.performIso(Project.ISODIST, "1", Project.USER_NORM);
        prj.setSizeIsoChrone(10);
        return prj;
    }

    @Test
    void shapefileOfMovedPoints() throws Exception {
        Project prj = computed();
        // As App does: a dropped point is written at its original destination.
        List<Feature> features = new ArrayList<>();
        // Null entries, such as destination 4's from its empty cell, are replaced by the original
        // destination, which keeps five features in point order.
        Feature[] points = prj.getIsoPoint(1);
        for(int i = 0; i < points.length; i++)
            features.add(points[i] != null ? points[i] : new DefaultFeature(prj.getDestPoints().get(i).getId(), prj.getDestPoints().get(i).getGeometry()));
        File shp = dir.resolve("out.shp").toFile();
        IOFeature.saveFeatures(features, shp);
        // A .shx index is a 100-byte header plus 8 bytes per record, so 5 records give 140.
        assertEquals(100 + 8 * 5, dir.resolve("out.shx").toFile().length());

        List<? extends Feature> back = IOFeature.loadFeatures(shp, "Id");
        assertEquals(5, back.size());
        assertEquals("1", back.get(0).getId());
        assertEquals("2", back.get(1).getId());
        // Destination 2 at (30,40), 50 from the origin, moves to radius 10 × 2 = 20 on the same
        // bearing: (12,16).
        assertEquals(12, back.get(1).getGeometry().getCoordinate().x, 1e-9);
        assertEquals(16, back.get(1).getGeometry().getCoordinate().y, 1e-9);
        // Destination 4 had no distance, so it keeps its original x of -45; destination 3 at
        // (-60,80), radius 100, moves to 40, giving y 32.
        assertEquals(-45, back.get(3).getGeometry().getCoordinate().x, 1e-9);
        assertEquals(32, back.get(2).getGeometry().getCoordinate().y, 1e-9);
    }

    @Test
    void svgOfTheMap() throws Exception {
        Project prj = computed();
        DefaultGroupLayer layers = new DefaultGroupLayer("Couches", true);
        layers.addLayerFirst(new DefaultLayer("Isolignes", prj.getIsoChrone(), new SimpleStyle(Color.GRAY)));
        layers.addLayerFirst(new FeatureLayer("Destinations originelles", prj.getDestPoints(), new PointStyle(Color.GRAY, 1f, Color.red, "(Id)")));
        layers.addLayerFirst(new DefaultLayer("Vecteurs déplacement", prj.getVector(0), new VectorStyle(Color.magenta, Color.magenta.darker())));
        // Color.green.darker() scales 255 by 0.7 to give rgb(0,178,0); hiding this layer must keep
        // that colour out of the SVG.
        Layer near = new FeatureLayer("Destinations rapprochées", prj.getNearIsoPoint(0), new PointStyle(Color.GRAY, 1f, Color.green.darker(), "(Id)"));
        near.setVisible(false);
        layers.addLayerFirst(near);
        MapViewer viewer = new MapViewer();
        viewer.setRootLayer(layers);
        viewer.getMap().setSize(400, 300);

        File svg = dir.resolve("map.svg").toFile();
        viewer.getMap().exportSvg(svg);
        String text = Files.readString(svg.toPath());
        assertTrue(text.contains("<svg"));
        // The text holds the label of destination 5 and the value 20.0, which is step 10 times
        // scale 2.
        assertTrue(text.contains(">5<") && text.contains(">20.0<"));
        // rgb(255,0,255) is Color.magenta, the colour of the vector layer.
        assertTrue(text.contains("rgb(255,0,255)"));
        // The hidden layer is not drawn.
        assertFalse(text.contains("rgb(0,178,0)"));
    }
}
