/*
 * Loads the same five points from shapefile, GeoJSON and GeoPackage resources and hands them to
 * Project as the new-project dialog does, keyed by a chosen attribute or numbered in file order.
 * It also covers destinations read from a text file of coordinates, background polygons with a
 * hole in each format, a WKT background, and the IOException raised by unreadable files.
 */
package org.beldelin.isodist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.beldelin.common.io.IOShape;
import org.beldelin.data.IOFeature;
import org.beldelin.data.feature.Feature;
import org.geotools.data.DataStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.type.AttributeType;

/** Fichier > Charger les positions: the readers' features handed to Project as NewProjectDlg does. */
public class PositionsTest {

    static File data(String name) throws URISyntaxException {
        // new File takes the resource's URI, so the data must be plain files on disk, not entries
        // inside a jar.
        return new File(PositionsTest.class.getResource("/positions/" + name).toURI());
    }

    /** The non-geometry attributes that the dialog lists in its Id combo. */
    static List<String> idChoices(File f) throws IOException {
        // The schema comes from the first type name in the store.
        DataStore store = IOFeature.getDataStore(f);
        List<String> names = new ArrayList<>();
        // isAssignableFrom also drops geometry subclasses such as Point, so only plain attributes
        // are listed.
        for(AttributeType attr : store.getSchema(store.getNames().get(0)).getTypes())
            if(!Geometry.class.isAssignableFrom(attr.getBinding()))
                names.add(attr.getName().getLocalPart());
        return names;
    }

    static List<String> ids(List<? extends Feature> features) {
        List<String> ids = new ArrayList<>();
        for(Feature f : features)
            ids.add(f.getId().toString());
        return ids;
    }

    @ParameterizedTest
    @ValueSource(strings = {"pts.shp", "pts.geojson", "pts.gpkg"})
    void positionsWithIdAttributeAndAuto(String name) throws Exception {
        File f = data(name);
        assertTrue(idChoices(f).containsAll(List.of("nom", "num")));

        // Keyed by "num", the ids are 11 to 15; with one list, the destinations are the same
        // points.
        Project prj = new Project(IOFeature.loadFeatures(f, "num"));
        assertEquals(List.of("11", "12", "13", "14", "15"), ids(prj.getStartPoints()));
        // getIndOrigin maps "13", the third id, to 3.
        assertEquals(3, prj.getIndOrigin("13"));
        assertEquals(-60, prj.getDestPoints().get(2).getGeometry().getCoordinate().x, 1e-9);
        assertEquals(80, prj.getDestPoints().get(2).getGeometry().getCoordinate().y, 1e-9);
        // Keyed by "nom" instead, the first id is "p1".
        assertEquals("p1", IOFeature.loadFeatures(f, "nom").get(0).getId());

        // "(auto)" hands a null attribute: the points are numbered in file order.
        prj = new Project(IOFeature.loadFeatures(f, null));
        assertEquals(List.of("1", "2", "3", "4", "5"), ids(prj.getStartPoints()));
        // The first two points lie 50 apart, whatever ids they get.
        assertEquals(50, prj.getStartPoints().get(0).getGeometry().distance(prj.getStartPoints().get(1).getGeometry()), 1e-9);
    }

    @Test
    void separateDestinationsAndTextPoints(@TempDir Path dir) throws Exception {
        Path txt = dir.resolve("dest.txt");
        // The blank line is skipped, giving two points, (1,2) and (3,4), the second separated by a
        // tab.
        Files.writeString(txt, "1 2\n\n3\t4\n");
        List<Feature> dest = new ArrayList<>();
        int i = 1;
        for(java.awt.geom.Point2D p : IOShape.loadPointTextFile(txt.toString()))
            dest.add(new org.beldelin.data.feature.DefaultFeature("" + i++,
                    new org.locationtech.jts.geom.GeometryFactory().createPoint(new org.locationtech.jts.geom.Coordinate(p.getX(), p.getY()))));
        // The second list makes separate destinations, with ids "1" and "2" from the loop.
        Project prj = new Project(IOFeature.loadFeatures(data("pts.gpkg"), "nom"), dest);
        assertEquals(5, prj.getStartPoints().size());
        assertEquals(List.of("1", "2"), ids(prj.getDestPoints()));
        assertEquals(4, prj.getDestPoints().get(1).getGeometry().getCoordinate().y, 1e-9);
        // The Euclidean reference runs from each origin to each destination.
        prj.addType(Project.ISODIST);
        assertEquals(5, prj.getMatrixDistRef().get(1, 2), 1e-9);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fond.shp", "fond.geojson", "fond.gpkg"})
    void backgroundPolygonWithHole(String name) throws Exception {
        Project prj = new Project(IOFeature.loadFeatures(data("pts.shp"), null));
        prj.setFond(IOFeature.loadFeatures(data(name)));
        assertTrue(prj.hasFond());
        Polygon p = (Polygon) prj.getFond().get(0).getGeometry();
        // The hole survives reading in every format.
        assertEquals(1, p.getNumInteriorRing());
        // A 200 square less a 40 square hole: 40000 - 1600 = 38400.
        assertEquals(200 * 200 - 40 * 40, p.getArea(), 1e-9);
    }

    @Test
    void backgroundFromWktAndUnreadableFiles(@TempDir Path dir) throws Exception {
        Path wkt = dir.resolve("fond.txt");
        Files.writeString(wkt, "POLYGON((0 0, 10 0, 10 10, 0 10, 0 0))\n");
        // A 10 by 10 square read from WKT text.
        assertEquals(100, IOShape.loadTextFile(wkt.toString()).getArea(), 1e-9);

        Path bad = dir.resolve("bad.geojson");
        Files.writeString(bad, "{ not json");
        // Malformed GeoJSON, truncated WKT and a file that is not a shapefile each surface as
        // IOException, whether from the loader or the data store.
        assertThrows(IOException.class, () -> IOFeature.loadFeatures(bad.toFile(), null));
        Files.writeString(wkt, "POLYGON((0 0, 10");
        assertThrows(IOException.class, () -> IOShape.loadTextFile(wkt.toString()));
        Path shp = dir.resolve("bad.shp");
        Files.writeString(shp, "not a shapefile");
        assertThrows(IOException.class, () -> IOFeature.getDataStore(shp.toFile()));
    }
}
