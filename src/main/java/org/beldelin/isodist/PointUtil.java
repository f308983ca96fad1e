/*
 * Static helpers that convert between polar form (angle in radians, radius) and Cartesian
 * coordinates, and format points as tab-separated text, for both AWT Point2D and JTS Coordinate.
 */
package org.beldelin.isodist;

import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Coordinate;

public class PointUtil {

    public static Point2D newPolarPoint(double theta, double r) {            
        return new Point2D.Double(r * Math.cos(theta), r * Math.sin(theta));
    }
    
    public static double getTheta(Point2D p) {
        // atan2 returns an angle between -π and π, so (0, -1) gives -π/2 rather than 3π/2.
        return Math.atan2(p.getY(), p.getX());
    }
    
    public static double getR(Point2D p) {
        return Math.sqrt(p.getX()*p.getX()+p.getY()*p.getY());
    }
    
    public static String point2Str(Point2D p) {
        return "" + p.getX() + "\t" + p.getY();
    }
    
    public static Coordinate newPolarCoord(double theta, double r) {            
        return new Coordinate(r * Math.cos(theta), r * Math.sin(theta));
    }
    
    public static double getTheta(Coordinate p) {
        return Math.atan2(p.y, p.x);
    }
    
    public static double getR(Coordinate p) {
        return Math.sqrt(p.x*p.x+p.y*p.y);
    }
    
    public static String point2Str(Coordinate p) {
        return "" + p.x + "\t" + p.y;
    }

}
