/*
 * Stand-in written for this project: it stands in for the IOShape class of the beldelin common
 * library, with only the members that the project calls.
 */
package org.beldelin.common.io;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/** Reads points and geometries from text files. */
public class IOShape {

    /**
     * @param path a text file holding one point a line, "x y" separated by spaces or tabs
     * @return the points in file order; blank lines are skipped
     */
    public static ArrayList<Point2D> loadPointTextFile(String path) throws IOException {
        ArrayList<Point2D> points = new ArrayList<>();
        for(String line : Files.readAllLines(Paths.get(path))) {
            if(line.trim().isEmpty())
                continue;
            String[] xy = line.trim().split("\\s+");
            try {
                points.add(new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
            } catch(RuntimeException e) {
                throw new IOException("Ligne incorrecte : " + line, e);
            }
        }
        return points;
    }

    /**
     * @param path a text file holding one geometry as WKT
     * @return the geometry
     */
    public static Geometry loadTextFile(String path) throws IOException {
        try {
            return new WKTReader().read(new String(Files.readAllBytes(Paths.get(path))));
        } catch(ParseException e) {
            throw new IOException(e);
        }
    }
}
