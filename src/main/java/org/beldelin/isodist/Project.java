package org.beldelin.isodist;

import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.util.AffineTransformation;
import org.beldelin.common.io.tab.AbstractTabReader;
import org.beldelin.common.io.tab.CSVTabReader;
import org.beldelin.common.io.tab.MatrixTabReader;
import org.beldelin.common.io.tab.TXTTabReader;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.drawshape.EllipseShape;
import org.beldelin.drawshape.PointShape;
import org.beldelin.drawshape.VectorShape;

/** 
 * @brief Project represents an study with a few points and their distances and/or angles to other points
 * 
 * This class manage all treatments on entities, distances matrix and angles matrix to homotherize a set of points
 */
public class Project {

    /** Types of transformation without criterion */
    public static final int NONE = 0;
    /** Types of isoDistance */
    public static final int ISODIST = 1;
    /** Types of isoAngle */
    public static final int ISOANGLE = 2;
    
    /** Possible value for typeNorm field */
    public static final int NO_NORM = 0;
    public static final int LOCAL_NORM = 1;
    public static final int GLOBAL_NORM = 2;
    /**
     * calcNorm keeps the value given by setNorm for this type.
     */
    public static final int USER_NORM = 3;
    
    /** Possible value for typeDistRef field */
    public static final int DISTREF_EUCLID = 0;
    public static final int DISTREF_OTHER = 1;
    
    /** List of type (ISODIST and/or ISOANGLE) */
    private int type;
    /** List of origin points */
    private List<Feature> startPoints;
    /** List of destination points */
    private List<Feature> destPoints;
    /** The GeometryCollection use for display background */
    private List<? extends Feature> fond;
    /** Number of individual (number of homothetic point for one given destination point) */
    private int nbIndividu;
    /** Reference matrix type types */
    private int typeDistRef;
    // Matrices
    /** Reference distances */
    private Matrix distRef;
    /** Distances to homotetize points */
    private Matrix dist;
    /** Angles to homotetize points */
    private Matrix angle;
    /** Type of norm (NO_NORM, LOCAL_NORM, GLOBAL_NORM, USER_NORM) */
    private int typeNorm;
    /** Norm coefficient applied to the distances */
    private double norm;
    
    // Result of isodistance
    /** Index of the homothetic origin point (fitting point) */
    private int indOriginPoint = -1;                        //indice du point d'origine (à partir de 1, -1 : pas de point)
    /** Bitmask value (ISODIST and/or ISOANGLE) of the last isochrone calculation */
    private int typeIso;
    /** Homothetic points [nbIndividual][destPoints.size()] */
    private Feature isoPoints[][];                          //POINTS itérés par l'indice
    /** true if isochrone calculation is done */
    private boolean isoCalc;
    /** Size of isochrone ellipse */
    private double sizeIsoChrone;                           //taille des ellipse d'isochrone
    
    /**
     * Create a new empty project
     * @param startDest origin and destination points
     */
    public Project(List<? extends Feature> startDest) {
        // The same list serves as both origins and destinations.
        this(startDest, startDest);
    }
    
    /**
     * Create a new empty project
     * @param start origin points
     * @param dest destination points
     */
    public Project(List<? extends Feature> start, List<? extends Feature> dest) {
        // The lists are stored as given, not copied, so later changes by the caller show through.
        this.startPoints = (List<Feature>)start;
        this.destPoints = (List<Feature>)dest;
        type = NONE;
        isoCalc = false;
        nbIndividu = 1;
    }
    
    /**
     * @brief Find the index of origin points with the given id
     * @param id the id to search
     * @return the index of startPoints list
     */
    public int getIndOrigin(Object id) {
        // Indices are 1-based and -1 means not found. Ids are compared as strings, so an Integer 3
        // matches a feature id "3". id must not be null.
        int i = 1;
        for(Feature p : startPoints) {
            if(p.getId().toString().equals(id.toString()))
                return i;
            i++;
        }
        return -1;
    }
       
    /**
     * @brief Creates the Iso Points
     * 
     * This method creates the isopoints with the given paramaters and matrices
     * @param t type of transformation
     * @param idOrigin id of the homothetic origin point (fitting point)
     * @param tNorm type of norm
     * @return true if success
     */
    public boolean performIso(int t, Object idOrigin, int tNorm) {
        // Every requested type bit must already be enabled through addType.
        if((type&t) != t)
            return false;
        // Ids are matched with equals here but through toString in getIndOrigin. idOrigin must
        // therefore be of the same type as the feature ids to pass this check.
        if(!getPossibleOrigin(t).contains(idOrigin))
            return false;
        
        indOriginPoint = getIndOrigin(idOrigin);
        // Every individual's row starts as a copy of the destination features, so each
        // transformation starts from the original positions. toArray fills an array of exactly the
        // list size in order.
        isoPoints = new Feature[nbIndividu][destPoints.size()];         //initialisation du tableau des points Iso avec les points de destination
        for(int i=0 ; i < nbIndividu ; i++) {
            destPoints.toArray(isoPoints[i]);
        }
        
        // Distance runs before angle on purpose. performIsoAngle keeps the radius it finds in
        // isoPoints and only replaces the direction, so a combined run sets the radius from
        // distances and the bearing from angles.
        if((t & ISODIST) != 0 ) {
            // typeNorm is only changed when a distance transformation is requested; an angle-only
            // run leaves it and norm as they were.
            typeNorm = tNorm;
            performIsoDist();
        }
        
        if((t & ISOANGLE) != 0 ) {
            performIsoAngle();
        }
        
        typeIso = t;
        isoCalc = true;

        return true;
    }
    
    /**
     * @brief Creates the Iso Points by distance
     * 
     * This method homogenizes distances of points by calculating the coordinates of isopoints from the matrices
     */
    private void performIsoDist(){

        norm = calcNorm(typeNorm, indOriginPoint);
        
        for(int k=0 ; k < nbIndividu ; k++) {
            Matrix d;
            if(isMultiIndividu()) {
                d = new Matrix(startPoints.size(), destPoints.size());
                // In multi-individual mode column k+1 of dist holds individual k+1. It is copied
                // into the origin column of a scratch matrix so the lookup below reads it like the
                // single-individual case.
                d.setCol(indOriginPoint, dist.getCol(k+1));
            } else {
                d = dist;
            }
            
            //coordonnées du point d'origine de l'iso distances
            Coordinate orig = getOriginPoint().getGeometry().getCoordinate();

            for(int i = 0 ; i < isoPoints[k].length ; i++) {
                Feature ps = isoPoints[k][i];
                // Points that coincide with the origin have no bearing, so they are dropped. So
                // are points already dropped by an earlier step.
                if(ps == null || ps.getGeometry().getCoordinate().equals(orig)) { 
                    isoPoints[k][i] = null;                                 //si le point i = p alors il n'y a pas de distances
                    continue;
                }
                
                Coordinate p = isoPoints[k][i].getGeometry().getCoordinate();
                //translation de la coordonnée du point d'origine (coordonnée virtuel)
                p = AffineTransformation.translationInstance(-orig.x, -orig.y).transform(p, new Coordinate()); 

                //calcul des distance au centre
                double r = PointUtil.getR(p) +              //distance radiale au centre avant transformation
                        d.get(indOriginPoint, i+1)*norm -   //distance transformé normalisée
                        distRef.get(indOriginPoint, i+1);   //distance de référence du point d'origine
                
                // A NaN radius, coming from a NaN matrix entry, drops this point for this
                // individual.
                if(Double.isNaN(r)) {
                    isoPoints[k][i] = null;
                } else {
                    //point de départ défini par sa distance calculée par rapport au centre et son angle fixe avec le centre
                    p = PointUtil.newPolarCoord(PointUtil.getTheta(p), r);

                    //translation de la coordonnée du point en cours par rapport à sa place de base
                    p = AffineTransformation.translationInstance(orig.x, orig.y).transform(p, new Coordinate());
                    // The ".k" suffix is added only when there are several individuals.
                    isoPoints[k][i] = new DefaultFeature(ps.getId()+(nbIndividu>1?"."+(k+1):""), new GeometryFactory().createPoint(p));
                }
            }
        }
    }
    
    /**
     * @brief Creates the IsoPoints by angle
     * 
     * This method homogenizes angles of points by calculating the coordinates of isopoints from the matrices
     */
    private void performIsoAngle(){
        
        //coordonnées du point d'origine de l'iso distances
        Coordinate orig = getOriginPoint().getGeometry().getCoordinate();
                
        for(int k=0 ; k < nbIndividu ; k++) {
            for(int i = 0 ; i < isoPoints[k].length ; i++) {
                Feature ps = isoPoints[k][i];
                // A point set to null by the distance step stays null here.
                if(ps == null || ps.getGeometry().getCoordinate().equals(orig)) { 
                    isoPoints[k][i] = null;                                 //si le point i = p alors il n'y a pas de distances
                    continue;
                }
                
                Coordinate p = ps.getGeometry().getCoordinate();
                //translation de la coordonnée du point d'origine (coordonnée virtuel)
                p = AffineTransformation.translationInstance(-orig.x, -orig.y).transform(p, new Coordinate());

                double theta;
                if(isMultiIndividu()) {
                    // Multi mode reads individual k+1 from column k+1. Single mode reads the
                    // origin column.
                    theta = angle.get(k+1, i+1);
                } else {
                    theta = angle.get(indOriginPoint, i+1);
                }
                
                if(Double.isNaN(theta)) {
                    isoPoints[k][i] = null;
                } else {
                    // The current radius is kept, including any change made by the distance step,
                    // and theta is taken as an absolute bearing in radians around the origin.
                    p = PointUtil.newPolarCoord(theta, PointUtil.getR(p));
            
                    //translation de la coordonnée du point en cours par rapport à sa place de base
                    p = AffineTransformation.translationInstance(orig.x, orig.y).transform(p, new Coordinate());
                    // Ids become "destIndex.individual", both 1-based. This replaces any id set by
                    // the distance step, even in single mode ("3.1").
                    isoPoints[k][i] = new DefaultFeature(""+(i+1)+"."+(k+1), new GeometryFactory().createPoint(p));
                }
            }
        }
    }

    /**
     * @brief Add the given type to this project
     * 
     * Perform also all initialisation : distance reference and matrix initialisation
     * @param t ISODIST or ISOANGLE
     */
    public void addType(int t) {
        // Rejects combined masks and types already present, so each call adds exactly one bit.
        if(Integer.bitCount(t) > 1 || (type & t) == t)
            return;
        
        type |= t;
        // The first type added, distance or angle, creates a Euclidean reference matrix.
        if(distRef == null)
            setMatrixDistRef(DISTREF_EUCLID, null);
        // Adding a type always installs a new empty matrix for it.
        if(t == ISODIST)
            setMatrixDist(null);
        if(t == ISOANGLE)
            setMatrixAngle(null);
    }
    
    /**
     * @brief Remove a type to this project
     * @param t a type: ISODIST, ISOANGLE
     */
    public void removeType(int t) {
        if((type & t) == 0)
            return;
        
        if(t == ISODIST) {
            dist = null;
        }
        if(t == ISOANGLE) {
            angle = null;
        }
        type &= ~t;
        // With no type left the project returns to a single individual and drops the reference
        // matrix, which the angle type reads too. A later addType rebuilds it as Euclidean.
        if(type == NONE) {
            nbIndividu = 1;
            distRef = null;
        }
    }
    
    /**
     * @return true if type distance is set
     */
    public boolean isTypeDist() {
        return (type & ISODIST) != 0;
    }
    
    /**
     * @return true if type angle is set
     */
    public boolean isTypeAngle() {
        return (type & ISOANGLE) != 0;
    }
    
    /**
     * @return true if the calculated isochrone is isoangle
     */
    public boolean isIsoAngle() {
        return (typeIso & ISOANGLE) != 0;
    }
    
    /**
     * @return true if the calculated isochrone is isodist
     */
    public boolean isIsoDist() {
        return (typeIso & ISODIST) != 0;
    }
    
    /**
     * @brief Import a reference matrix into this project in typeDistRef mode
     * @param typeDist DISTREF_EUCLID or DISTREF_OTHER
     * @param m the matrix, only if typeDist is DISTREF_OTHER
     * @return true if success
     */
    public boolean setMatrixDistRef(int typeDist, Matrix m) {
        // Matrices are compared by reference, so reloading a new object with the same values still
        // clears isoCalc. It is cleared before the size check below, even if that check fails.
        if(distRef != m  || typeDistRef != typeDist)
            isoCalc = false;
        if(typeDist == DISTREF_EUCLID) {
            typeDistRef = DISTREF_EUCLID;
            distRef = new Matrix(startPoints.size(), destPoints.size());
            // Columns are start points and lines are destinations; Matrix indices are 1-based. JTS
            // distance is the minimum distance between the two geometries.
            for(int i = 0; i < distRef.getNbCol(); i++) {
                for(int j = 0; j < distRef.getNbLine(); j++) {
                    distRef.set(i+1, j+1, startPoints.get(i).getGeometry().distance(destPoints.get(j).getGeometry()));
                }
            }
        } else {
            if(!verifSize(m))
                return false;
            typeDistRef = DISTREF_OTHER;
            distRef = m;
        }
        
        return true;
    }
    
    /**
     * @brief Import a distance matrix into this project for a single individual from a measurement made at a unique starting point
     * @param m  the distance matrix
     * @throws IllegalArgumentException If the matrix size does not match
     */
    public void setDistByOrigin(Matrix m) {
        if(!verifSize(m))
            throw new IllegalArgumentException("Matrix size does not match.");
        setMatrixDist(m);
        // Importing by origin always returns the project to single-individual mode.
        nbIndividu = 1;
    }
    
    /**
     * @brief Import a distance matrix with multi-individual mode from a measurement made at the given starting point
     * @param m the distance matrix
     * @param idOrigin the id of the origin point of which the values are taken
     * @throws IllegalArgumentException If the origin does not match
     */
    public void setDistByInd(Matrix m, String idOrigin) {
        indOriginPoint = getIndOrigin(idOrigin);
        if(indOriginPoint == -1)
            throw new IllegalArgumentException("Unknown id "+idOrigin);
             
        // Each column of the imported matrix is one individual, all measured from idOrigin.
        nbIndividu = m.getNbCol();
        setMatrixDist(m);
    }
    
    /**
     * @brief Initialize the matrix distance
     * @param m the distance matrix to set or null to create void one
     */
    private void setMatrixDist(Matrix m) {
        // Reference comparison. Passing null always builds a new empty matrix sized start × dest.
        if(dist != m)
            isoCalc = false;
        if(m == null) {
            dist = new Matrix(startPoints.size(), destPoints.size());
        } else {
            dist = m;
        }
    }
    
    /**
     * @brief Import a angle matrix into this project for a single individual from a measurement made at a unique starting point
     * @param m the angle matrix
     * @throws IllegalArgumentException If the matrix size does not match
     */
    public void setAngleByOrigin(Matrix m) {
        if(!verifSize(m))
            throw new IllegalArgumentException("Matrix size does not match.");
        // Unlike setDistByOrigin, nbIndividu is left unchanged here.
        setMatrixAngle(m);
    }
    
    /**
     * @brief Import a angle matrix with multi-individual mode from a measurement made at the given starting point
     * @param m the angle matrix
     * @param idOrigin the id of the origin point of which the values are taken
     * @throws IllegalArgumentException If the origin does not match
     */
    public void setAngleByInd(Matrix m, String idOrigin) {
        indOriginPoint = getIndOrigin(idOrigin);
        if(indOriginPoint == -1)
            throw new IllegalArgumentException("Unknown id "+idOrigin);
        // The angle matrix's column count also sets the number of individuals; the last import
        // decides it.
        nbIndividu = m.getNbCol();
        setMatrixAngle(m);
    }
    
    /**
     * @brief Initialize the matrix angle
     * @param m the angle matrix to set or null to create void one
     */
    private void setMatrixAngle(Matrix m) {
        if(m != angle)
            isoCalc = false;
        if(m == null) {
            angle = new Matrix(startPoints.size(), destPoints.size());
        } else {
            angle = m;
        }
    }
    
    /**
     * @return angle matrix
     */
    public Matrix getMatrixAngle() {
        return angle;
    }
    
    /**
     * @return reference distance matrix
     */
    public Matrix getMatrixDistRef() {
        return distRef;
    }
    
    /**
     * @return distance matrix
     */
    public Matrix getMatrixDist() {
        return dist;
    }
    
    /**
     * @brief Get the transformed distance of individual ind from start point to dest point
     * @param ind the individual index (1..n)
     * @param start the start point index (1..m)
     * @param dest the dest point index (1..m)
     * @return the distance or NaN if no distances
     */
    public double getDist(int ind, int start, int dest) {
        // Single mode accepts any start but only individual 1 (or less). Multi mode accepts any
        // individual but only the origin as start.
        if((type & ISODIST) != 0 && (ind <= 1 || isMultiIndividu()) &&
                (start == indOriginPoint || !isMultiIndividu())) {
            double d;
            if(isMultiIndividu()) {
                // In multi mode the first index is the individual column.
                d = dist.get(ind, dest);
            } else {
                d = dist.get(start, dest);
            }

            return d;
        }
        
        return Double.NaN;
    }
    
    /**
     * @brief Get the transformed distance normalized of individual ind from the fitting origin point to dest point
     * @param ind the individual index (1..n)
     * @param dest the dest point index (1..m)
     * @return the distance * norm or NaN if no distances
     */
    public double getDistNorm(int ind, int dest) {
        // dest is 1-based. Uses the current origin and the norm from the last distance run.
        if((type & ISODIST) == 0 || !verifIdDest(dest-1) ||
           ind < 1 || ind > nbIndividu)
            return Double.NaN;

        return getDist(ind, getOriginInd(), dest) * norm;
    }
    
    /**
     * @brief Get the reference distance from start point to dest point
     * @param start the start point index (1..m)
     * @param dest the dest point index (1..m)
     * @return the distance or NaN if no distances
     */
    public double getDistRef(int start, int dest) {
        if(!verifIdStart(start-1) || !verifIdDest(dest-1))
            return Double.NaN;
        
        return distRef.get(start, dest);
    }
    
    /**
     * @brief Get the transformed angle from the fitting origin point to dest point for the individual ind
     * @param ind the individual index (1..n)
     * @param start the start point index (1..m)
     * @param dest the dest point index (1..m)
     * @return the angle or NaN if no angle
     */
    public double getAngle(int ind, int start, int dest) {
        // Same acceptance rules as getDist, applied to the angle matrix.
        if((type & ISOANGLE) == 0 || (ind > 1 && !isMultiIndividu()) ||
                (start != indOriginPoint && isMultiIndividu()))
            return Double.NaN;
        
        if(isMultiIndividu()) {
            return angle.get(ind, dest);
        } else {
            return angle.get(start, dest);
        }
    }
    
    /** 
     * @brief Get the reference angle origin »start« to point »dest« 
     * @param start the start point index (1..m)
     * @param dest the dest point index (1..m)
     * @return the angle
     */
    public double getAngleRef(int start, int dest) {
        // No bounds check. start and dest are 1-based, and an index out of range makes List.get
        // throw.
        Coordinate orig = startPoints.get(start-1).getGeometry().getCoordinate();
        Coordinate p = destPoints.get(dest-1).getGeometry().getCoordinate();
        p = AffineTransformation.translationInstance(-orig.x, -orig.y).transform(p, new Coordinate());
        return PointUtil.getTheta(p);           //théta en radian de l'entity par rapport au centre
    }
    
    /**
     * @return the typeDistRef (DISTREF_EUCLID or DISTREF_OTHER)
     */
    public int getTypeDistRef() {
        return typeDistRef;
    }
    
    /**
     * @brief Set the type of norm for the calculation of the iso distance
     * @param type must be NO_NORM, LOCAL_NORM, GLOBAL_NORM
     * @return false if isDist is false
     */
    public boolean setTypeNorm(int type) {
        if(!isTypeDist())
            return false;
        
        if(typeNorm != type) {
            typeNorm = type;
            isoCalc = false;
        }
        
        return true;
    }
    
    /**
     * @return the type of norm (NO_NORM, LOCAL_NORM, GLOBAL_NORM)
     */
    public int getTypeNorm() {
        return typeNorm;
    }
    
    /**
     * @return the norm coefficient
     */
    public double getNorm() {
        return norm;
    }
    
    /**
     * @brief Change the global norm value
     * The coefficient corresponds to the one in the reference matrix divided by the one in the distance matrix.
     * @param norm the coefficient of norm
     */
    public void setNorm(double norm) {
        // Does not clear isoCalc. Iso points already computed keep the old coefficient until
        // performIso runs again.
        this.norm = norm;
    }
    
    /**
     * @param t a type value (ISODIST, ISOANGLE)
     * @return a list of ids valid origin point for the given type t
     */
    public List getPossibleOrigin(int t) {
    	Matrix tmp = null;
        
    	if(t == NONE)
    		return Collections.emptyList();
        
        // In multi mode only the origin chosen at import can be used.
        if(isMultiIndividu())
            return Collections.singletonList(getOriginPoint().getId());
    	
    	if((t & ISODIST) != 0) {
    		tmp = dist;
    		// A Euclidean reference is filled for every start point, so only a user-supplied one
    		// needs to take part.
    		if(typeDistRef == DISTREF_OTHER)	// si DISTREF_EUCLID alors pas besoin
    			tmp = tmp.add(distRef);
    	}
    	if((t & ISOANGLE) != 0) {
    		if(tmp == null)
    			tmp = angle;
    		else
    			tmp = tmp.add(angle);
    	}
    	List lst = new ArrayList();
        // getLstCol gives 1-based column numbers, hence i-1.
        for(Integer i : tmp.getLstCol())
            lst.add(startPoints.get(i-1).getId());
    	return lst;
    }
    
    /**
     * @brief Get the current isochrone calculated for this project
     * @return <b>true</b> if isochrone is calculated.
     * <b>false</b> otherwise.
     */
    public boolean isIsoCalc() {
        return isoCalc;
    }
    
    /**
     * @brief Get the current isochrone calculated for this project
     * @return mask value of the ISODIST and/or ISOANGLE,
     * or <b>0</b> if the isochrone is not calculated or no type
     */
    public int getIsoCalc() {
        if(isoCalc)
            return typeIso;
        else
            return NONE;
    }
    
    /**
     * @brief Set the background map to this project
     * @param geoms the collection geometry of the background map
     */
    public void setFond(List<? extends Feature> geoms) {
        this.fond = geoms;
    }
    
    /**
     * @return the collection geometry of the background map
     */
    public List<? extends Feature> getFond() {
        return fond;
    }
    
    /**
     * @return Check if there is some background map
     */
    public boolean hasFond() {
        return fond != null;
    }
    
    /**
     * @return the start points
     */
    public List<Feature> getStartPoints() {
        return startPoints;
    }

    /**
     * @return the destination points
     */
    public List<Feature> getDestPoints() {
        return destPoints;
    }

    /**
     * @return the number of individual
     */
    public int getNbIndividu() {
        return nbIndividu;
    }
    
    /**
     * @return true if multi-individual is defined
     */
    public boolean isMultiIndividu() {
        return nbIndividu > 1;
    }
    
    /**
     * @return the point used to transform data
     * @see #getOriginInd()
     * @see #getOriginId() 
     */
    public Feature getOriginPoint() {
        // -1 means no origin chosen yet; callers get null.
        if(indOriginPoint != -1)
            return startPoints.get(indOriginPoint-1);
        return null;
    }
    
    /**
     * @return the index of the point used to transform data
     * @see #getOriginPoint() 
     * @see #getOriginId() 
     */
    public int getOriginInd() {
        return indOriginPoint;
    }
    
    /**
     * @return the id of the point used to transform data
     * @see #getOriginPoint() 
     * @see #getOriginInd() 
     */
    public String getOriginId() {
        // Throws IndexOutOfBoundsException when no origin is set (index -1).
        return startPoints.get(indOriginPoint-1).getId().toString();
    }
      
    /**
     * @return Get residual vector drawing
     * @param individu 1..n or {@code 0} for get all individual
     */
    public ArrayList<VectorShape> getVector(int individu) {
        ArrayList<VectorShape> lst = new ArrayList<>();
        int min = individu;
        int max = individu;
        // 0 selects every individual; otherwise individu is 1-based.
        if(individu == 0) {
            min = 1;
            max = isoPoints.length;
        }
        for(int ind = min; ind <= max; ind++) {
            for(int i=0; i<destPoints.size(); i++) {

                if(isoPoints[ind-1][i] != null) {
                    Coordinate c1 = destPoints.get(i).getGeometry().getCoordinate();
                    Coordinate c2 = isoPoints[ind-1][i].getGeometry().getCoordinate();
                    // Points that did not move produce no vector.
                    if(!c1.equals(c2)) {
                        VectorShape v = new VectorShape(new Point2D.Double(c1.x,c1.y),new Point2D.Double(c2.x,c2.y));
                        lst.add(v);
                    }
                }
            }
        }
        return lst;
    }

    /**
     * @return Get residual ellipse drawing
     */
    public ArrayList<EllipseShape> getEllipse() {
        ArrayList<EllipseShape> lst = new ArrayList<>();
        // Ellipses need several individuals. The result otherwise has one entry per destination,
        // null where it cannot be built.
        if(nbIndividu <= 1)
            return lst;

        ArrayList<PointShape> lstCentre = getCentreMoyen();

        for(int i=0 ; i<destPoints.size() ; i++) {
            if(lstCentre.get(i) == null) {
                lst.add(null);
                continue;
            }
            Point2D c = lstCentre.get(i).getPoint2D();    // récupère le centre moyen
            double x2 = 0, y2 = 0, xy = 0;
            double n = 0;
            for(int k=0 ; k<nbIndividu ; k++) {
                if (isoPoints[k][i] == null)
                    continue;
                double dx = isoPoints[k][i].getGeometry().getCoordinate().x - c.getX();
                double dy = isoPoints[k][i].getGeometry().getCoordinate().y - c.getY();
                x2 += pow(dx,2);
                y2 += pow(dy,2);
                xy += dx*dy;
                n++;
            }
            
            // At least two kept points with some spread are needed.
            if(n <= 1 || !(x2 > 0 || y2 > 0)) {
                lst.add(null);
                continue;
            }
            
            // Rotation angle of the principal axis, from the second moments around the mean
            // centre. Worked example: points (1,1) and (-1,-1) give x2 = 2, y2 = 2, xy = 2, so a =
            // atan((0 + sqrt(0 + 16)) / 4) = atan(1) = π/4, the diagonal through both points.
            double a = atan((x2 - y2 + sqrt(pow(x2 - y2, 2) + 4 * pow(xy, 2))) / (2 * xy)); // angle de rotation de l'ellipse
            // With xy = 0 and x2 <= y2 the quotient is 0/0; its limit is 0, the axes along x and y.
            if(xy == 0 && x2 <= y2)
                a = 0;
            
            double cosa = cos(a);
            double sina = sin(a);
            
            double ax = 0, ay = 0;
            for(int k=0 ; k<nbIndividu ; k++) {
                if (isoPoints[k][i] == null)
                    continue;
                double dx = isoPoints[k][i].getGeometry().getCoordinate().x - c.getX();
                double dy = isoPoints[k][i].getGeometry().getCoordinate().y - c.getY();
                // ax and ay are the summed squared offsets along the two rotated axes, so each
                // radius below is an RMS spread. In the example above ax = 0 and ay = 4, giving
                // radii 0 and sqrt(4/2) = √2.
                ax += pow(dx*cosa-dy*sina, 2);
                ay += pow(dx*sina+dy*cosa, 2);
            }
            // The angle is negated before it goes to EllipseShape. The radii divide by n, the
            // count of points kept for this destination.
            EllipseShape e = new EllipseShape(c, sqrt(ax/n), sqrt(ay/n), -a);
            lst.add(e);
        }
        return lst;
    }

    /**
     * @return Get the average center of the ellipse
     */
    public ArrayList<PointShape> getCentreMoyen() {
        ArrayList<PointShape> lst = new ArrayList<>();
        if(nbIndividu <= 1)
            return lst;
        for(int i=0 ; i<destPoints.size() ; i++) {
            double x = 0, y = 0;
            double n = 0;
            for(int k=0 ; k<nbIndividu ; k++) {
                if (isoPoints[k][i] == null)
                    continue;
                x += isoPoints[k][i].getGeometry().getCoordinate().x;
                y += isoPoints[k][i].getGeometry().getCoordinate().y;
                n++;
            }
            // The list stays aligned with destPoints; null where every individual dropped the
            // point.
            if(n > 0)
                lst.add(new PointShape(x/n, y/n, destPoints.get(i).getId().toString()));
            else
                lst.add(null);
        }
        return lst;
    }

    /**
     * @param ind 1..n
     * @return Get isochrone points for an individual
     */
    public Feature[] getIsoPoint(int ind) {
        // ind is 1-based. The internal row is returned directly, so writes to it change later
        // results.
        return isoPoints[ind-1];
    }
    
    /**
     * @brief Get all isochrone points that are close to the isochrone origin point
     * @param individu 1..n or {@code 0} for get all individual
     * @return a list of isochrone points
     */
    public ArrayList<Feature> getNearIsoPoint(int individu) {
        ArrayList<Feature> lst = new ArrayList<>();
        Coordinate p = getOriginPoint().getGeometry().getCoordinate();
        int min = individu;
        int max = individu;
        if(individu == 0) {
            min = 1;
            max = isoPoints.length;
        }
        for(int ind = min; ind <= max; ind++) {
            for(int i=0; i<isoPoints[ind-1].length; i++) {
                // Points whose distance to the origin is unchanged count as near. With
                // getFarIsoPoint this splits the non-null points into two disjoint sets.
                if((isoPoints[ind-1][i] != null) && (p.distance(isoPoints[ind-1][i].getGeometry().getCoordinate()) <= p.distance(destPoints.get(i).getGeometry().getCoordinate())))
                    lst.add(isoPoints[ind-1][i]);

            }
        }
        return lst;
    }

    /**
     * @brief Get all isochrone points that are far from the isochrone origin point
     * @param individu 1..n or {@code 0} for get all individual
     * @return a list of isochrone points
     */
    public ArrayList<Feature> getFarIsoPoint(int individu) {
        ArrayList<Feature> lst = new ArrayList<>();
        Coordinate p = getOriginPoint().getGeometry().getCoordinate();
        int min = individu;
        int max = individu;
        if(individu == 0) {
            min = 1;
            max = isoPoints.length;
        }
        for(int ind = min; ind <= max; ind++) {
            for(int i=0; i<isoPoints[ind-1].length; i++) {
                if((isoPoints[ind-1][i] != null) && (p.distance(isoPoints[ind-1][i].getGeometry().getCoordinate()) > p.distance(destPoints.get(i).getGeometry().getCoordinate()) ))
                    lst.add(isoPoints[ind-1][i]);
            }
        }
        return lst;
    }

    /**
     * @brief Get the root mean square error
     * @param ind 1..n
     * @return the root mean square error
     */
    public double getIndiceRMSE(int ind) {

        if(!isoCalc || ind < 1 || ind > nbIndividu)
            return Double.NaN;

        double n = 0;
        double s = 0;
        for(int i=0 ; i<isoPoints[ind-1].length ; i++) {
            if(isoPoints[ind-1][i] == null)
                continue;
            Coordinate p1 = destPoints.get(i).getGeometry().getCoordinate();
            Coordinate p2 = isoPoints[ind-1][i].getGeometry().getCoordinate();
            s += pow(p1.x-p2.x,2) + pow(p1.y-p2.y,2);
            n++;
        }
        // Only kept points count. If none remain this is 0/0, i.e. NaN.
        return sqrt(s/n);
    }
    
    /**
     * @brief Get the R evaluation index
     * @param ind 1..n
     * @return the R evaluation index
     */
    public double getIndiceR(int ind) {
        if(!isoCalc || ind < 1 || ind > nbIndividu)
            return Double.NaN;

        //calcul de la moyenne des coordonnées
        Point2D.Double mean = new Point2D.Double(0, 0);
        int n = 0;
        for(int i=0; i<destPoints.size(); i++) {
            if(isoPoints[ind-1][i] == null)
                continue;
            mean.x += destPoints.get(i).getGeometry().getCoordinate().x;
            mean.y += destPoints.get(i).getGeometry().getCoordinate().y;
            n++;
        }

        // The mean uses only destinations kept for this individual, so it matches the terms summed
        // below.
        mean.x /= n;
        mean.y /= n;

        double denom = 0;
        double num = 0;
        for(int i=0 ; i<isoPoints[ind-1].length ; i++) {
            if(isoPoints[ind-1][i] == null)
                continue;
            Coordinate p1 = destPoints.get(i).getGeometry().getCoordinate();
            Coordinate p2 = isoPoints[ind-1][i].getGeometry().getCoordinate();
            num += pow(p1.x-p2.x,2) + pow(p1.y-p2.y,2);
            denom += pow(p1.x-mean.getX(),2) + pow(p1.y-mean.getY(),2);
        }
        // 1 - residual sum / spread sum. E.g. a residual sum of 4 against a spread of 100 gives
        // 0.96.
        return 1 - num / denom;
    }
    
    /**
     * @brief Get the residual distance average
     * @param ind 1..n
     * @return the residual distance average
     */
    public double getMeanDistInd(int ind) {
        if(!isoCalc || !isIsoDist() || ind < 1 || ind > nbIndividu)
            return Double.NaN;
        
        int n = 0;
        double s = 0;

        for(int i=1 ; i<=destPoints.size() ; i++) {
            if(isoPoints[ind-1][i-1] == null)
                continue;
            
            // Absolute residuals, so over- and under-estimates do not cancel here.
            s += abs(getDistNorm(ind, i) - getDistRef(indOriginPoint, i));
            n++;
        }
        
        return s / n;
    }

    /**
     * @brief Get the residual distance variance
     * @param ind 1..n
     * @return the residual distance variance
     */
    public double getStdDevDistInd(int ind) {
        if(!isoCalc || !isIsoDist() || ind < 1 || ind > nbIndividu)
            return Double.NaN;

        int n = 0;
        double s = 0;

        double mean = getMeanDistInd(ind);

        for(int i=1 ; i<=destPoints.size() ; i++) {
            if(isoPoints[ind-1][i-1] == null)
                continue;
            // Spread of the absolute residuals around their mean, divided by n.
            s += pow(abs(getDistNorm(ind, i) - getDistRef(indOriginPoint, i)) - mean, 2);
            n++;
        }
        return sqrt(s / n);
    }
    
    /**
     * @brief Get the residual angle average
     * @param ind 1..n
     * @return the residual angle average
     */
    public double getMeanAngleInd(int ind) {
        if(!isoCalc || !isIsoAngle() || ind < 1 || ind > nbIndividu)
            return Double.NaN;
        
        int n = 0;
        double s = 0, c = 0;

        for(int i=1 ; i<=destPoints.size() ; i++) {
            if(isoPoints[ind-1][i-1] == null)
                continue;
            s = s + sin(getAngle(ind, indOriginPoint, i) - getAngleRef(indOriginPoint, i));
            c = c + cos(getAngle(ind, indOriginPoint, i) - getAngleRef(indOriginPoint, i));
            n++;
        }

        c = c / n;
        s = s / n;
        
        // Circular mean of the residual angles via summed sines and cosines. Residuals of 350° and
        // 10° average to 0, where a plain mean would give 180°.
        return atan2(s, c);
    }
    
    /**
     * @brief Get the residual angle variance
     * @param ind 1..n
     * @return the residual angle variance
     */
    public double getStdDevAngleInd(int ind) {
        if(!isoCalc || !isIsoAngle() || ind < 1 || ind > nbIndividu)
            return Double.NaN;
                
        int n = 0;
        double s = 0;
        double c = 0;

        for(int i=1 ; i<=destPoints.size() ; i++) {
            if(isoPoints[ind-1][i-1] == null)
                continue;
            s = s + sin(getAngle(ind, indOriginPoint, i) - getAngleRef(indOriginPoint, i));
            c = c + cos(getAngle(ind, indOriginPoint, i) - getAngleRef(indOriginPoint, i));
            n++;
        }

        c = c / n;
        s = s / n;
        // One minus the mean resultant length. It is 0 when every residual angle is equal and 1
        // when they cancel, e.g. residuals of +90° and -90° give c = s = 0.
        return 1 - sqrt(pow(c,2) + pow(s,2));
    }
    
    /**
     * @brief Get the distance residual average of the point destination
     * @param dest 1..m
     * @return the distance residual average
     */
    public double getMeanDistDest(int dest) {
        if(!isoCalc || !isIsoDist() || !isMultiIndividu())
            return Double.NaN;
        
        int n = 0;
        double s = 0;
        double distRef = getDistRef(indOriginPoint, dest);
        for(int i=1 ; i<=nbIndividu ; i++) {
            if(isoPoints[i-1][dest-1] == null)
                continue;
            
            // Signed residual, unlike the per-individual mean, so a consistent over-estimate shows
            // as positive.
            s += getDistNorm(i, dest) - distRef;
            n++;
        }
        
        return s / n;
    }

    /**
     * @brief Get the distance residual variance of the point destination
     * @param dest 1..m
     * @return the distance residual variance
     */
    public double getStdDevDistDest(int dest) {
        if(!isoCalc || !isIsoDist() || !isMultiIndividu())
            return Double.NaN;
        
        int n = 0;
        double s = 0;

        double mean = getMeanDistDest(dest);
        double distRef = getDistRef(indOriginPoint, dest);
        for(int i=1 ; i<=nbIndividu ; i++) {
            if(isoPoints[i-1][dest-1] == null)
                continue;
            
            s += pow(getDistNorm(i, dest) - distRef - mean, 2);
            n++;
        }
        return sqrt(s / n);
    }
    
    /**
     * @brief Get the angle residual average of the point destination
     * @param dest 1..m
     * @return the distance residual average
     */
    public double getMeanAngleDest(int dest) {
        if(!isoCalc || !isIsoAngle() || !isMultiIndividu())
            return Double.NaN;
        
        int n = 0;
        double s = 0, c = 0;
        double angleRef = getAngleRef(indOriginPoint, dest);
        for(int i=1 ; i<=nbIndividu ; i++) {
            if(isoPoints[i-1][dest-1] == null)
                continue;
            
            // Residual of each individual's angle against the Euclidean bearing from the origin to
            // this destination.
            s += sin(getAngle(i, indOriginPoint, dest) - angleRef);
            c += cos(getAngle(i, indOriginPoint, dest) - angleRef);
            n++;
        }
        
        c /= n;
        s /= n;
        
        return atan2(s, c);
    }

    /**
     * @brief Get the angle residual variance of the point destination
     * @param dest 1..m
     * @return the distance residual variance
     */
    public double getStdDevAngleDest(int dest) {
        if(!isoCalc || !isIsoAngle() || !isMultiIndividu())
            return Double.NaN;
        
        int n = 0;
        double s = 0, c = 0;

        double angleRef = getAngleRef(indOriginPoint, dest);
        for(int i=1 ; i<=nbIndividu ; i++) {
            if(isoPoints[i-1][dest-1] == null)
                continue;
            
            s += sin(getAngle(i, indOriginPoint, dest) - angleRef);
            c += cos(getAngle(i, indOriginPoint, dest) - angleRef);
            n++;
        }
        c /= n;
        s /= n;
        
        // Same circular spread as getStdDevAngleInd, but taken across individuals for one
        // destination.
        return 1 - sqrt(pow(c,2) + pow(s,2));
    }
    
    /**
     * @brief Set the size of the isochrone ellipse
     * @param s the new value
     */
    public void setSizeIsoChrone(double s) {
        this.sizeIsoChrone = s;
    }
    
    /**
     * @return the size of the isochrone ellipse
     */
    public double getSizeIsoChrone() {
        return sizeIsoChrone;
    }

    /**
     * @brief Check if we can display isochrones
     * @return true if isochrone display is possible
     */
    public boolean hasIsoChrone() {
        // Circles are only drawn after a distance run with a positive step.
        return isIsoCalc() && isIsoDist() && sizeIsoChrone > 0;
    }
    
    /**
     * @brief Get isochrones (adimentional distance) around origin point
     * @return the list of ellipse
     */
    public ArrayList<EllipseShape> getIsoChrone() {
        ArrayList<EllipseShape> lst = new ArrayList<>();
        if(!hasIsoChrone())
            return lst;
        
        double maxDist = 0;
        for(int j = 1; j <= destPoints.size() ; j++) {
            // Scans individual 1 only. NaN distances fail the comparison and are ignored.
            if(getDistNorm(1, j) > maxDist) {
                maxDist = getDistNorm(1, j);
            }
        }
        // One extra step so the last circle reaches past the farthest point.
        maxDist += sizeIsoChrone * norm;

        // Radii are in map units (step × norm); labels divide by norm back to matrix units. E.g.
        // step 5, norm 2, max 23 gives radii 10, 20, 30 labelled 5, 10, 15.
        for(double r = sizeIsoChrone * norm ; r < maxDist ; r += sizeIsoChrone * norm) {
            Coordinate c = getOriginPoint().getGeometry().getCoordinate();
            lst.add(new EllipseShape(new Point2D.Double(c.x, c.y), r, r, 0, String.valueOf(r / norm)));
        }

        return lst;
    }
    
    /**
     * @brief Export this project into a text file
     * @param fileName the file
     * @throws IOException
     */
    public void exportProject(String fileName) throws IOException{
        // Needs a completed performIso: the origin and isoPoints are read without checks.
        int idOrigin = getOriginInd();
        BufferedWriter f = new BufferedWriter(new FileWriter(fileName));
        
        f.write("Resultats IsoDistAngle");
        f.newLine();
        f.write("Origine\nId :\t"+getOriginId()+"\t"+idOrigin+"\nCoord :\t"+PointUtil.point2Str(getOriginPoint().getGeometry().getCoordinate()));
        f.newLine();
        f.newLine();
        f.write("Distances de reference : ");
        if(typeDistRef == DISTREF_EUCLID)
            f.write("distances euclidiennes.");
        else
            f.write("entree par l'utilisateur.");
        
        f.newLine();
        f.newLine();
        
        // Single mode writes one matrix table. Multi mode writes reference, ellipse, residual and
        // per-individual sections.
        if(!isMultiIndividu()) {
            f.write("Matrice\nId\tDist. Ref.\tDistance\tDist. norm.\tDistNorm/DistRef\tDistNorm-DistRef\t"
                    +"Angle Ref.\tAngle\tAngle-AngleRef\tAngle Ref.°\tAngle°\tAngle-AngleRef°");
            f.newLine();

            for(int i=1 ; i<=getDestPoints().size() ; i++) {
                f.write(""+getDestPoints().get(i-1).getId()+"\t"+getDistRef(idOrigin, i)+"\t"
                                +getDist(1, idOrigin, i)+"\t"+getDistNorm(1, i)+"\t"+getDistNorm(1, i)/getDistRef(idOrigin, i)+"\t"
                                +(getDistNorm(1, i)-getDistRef(idOrigin, i))+"\t"+getAngleRef(idOrigin, i)+"\t"
                                +getAngle(1, idOrigin, i)+"\t"+(getAngle(1, idOrigin, i) - getAngleRef(idOrigin, i))+"\t"
                                +Math.toDegrees(getAngleRef(idOrigin, i))+"\t"+Math.toDegrees(getAngle(1, idOrigin, i))+"\t"
                                +Math.toDegrees(getAngle(1, idOrigin, i) - getAngleRef(idOrigin, i)));
                f.newLine();
            }
            if(isIsoDist()) {
                f.newLine();
                f.write("Normalisation : "+getTypeNormToString());
                f.newLine();
                f.write("Coefficient normalisation :\t"+getNorm());
            }
            f.newLine();
            f.newLine();

            f.write("Points transformes\nId\tOrig.X\tOrig.Y\tTransform.X\tTransform.Y\t"
                    +"Norme vecteur residuel");
            f.newLine();
            int i = 0;
            for(Feature ps : getDestPoints()) {
                f.write(""+ps.getId()+"\t"+PointUtil.point2Str(ps.getGeometry().getCoordinate()));
                if(isoPoints[0][i] != null)
                    f.write("\t"+PointUtil.point2Str(isoPoints[0][i].getGeometry().getCoordinate())+"\t"
                                    +ps.getGeometry().distance(isoPoints[0][i].getGeometry()));
                f.newLine();
                i++;
            }
            f.newLine();

            f.write("Indices d'evaluation\nR :\t"+getIndiceR(1)+"\nRMSE :\t"+getIndiceRMSE(1));
            f.newLine();
            if(isIsoDist()) {
                f.write("Distance residuelle\nMoyenne :\t"+getMeanDistInd(1)+"\nEcart-type :\t"+getStdDevDistInd(1));
            }
            f.newLine();
            if(isIsoAngle()) {
                f.write("Angle residuel\nMoyenne :\t"+getMeanAngleInd(1)+" rad\t"+Math.toDegrees(getMeanAngleInd(1))+" °\nVariance :\t"+getStdDevAngleInd(1));
            }

        } else {
            f.write("Matrice de reference\nId\tDist. Ref.\tAngle Ref.\tAngle Ref.°");
            f.newLine();

            for(int i=1 ; i<=getDestPoints().size() ; i++) {
                // The reference table in multi mode lists destinations by 1-based index, not by
                // id.
                f.write(""+i+"\t"+getDistRef(idOrigin, i)+"\t"+getAngleRef(idOrigin, i)+"\t"+Math.toDegrees(getAngleRef(idOrigin, i)));
                f.newLine();
            }
            f.newLine();
            
            if(isIsoAngle()) {
                f.write("Ellipses\nId\tCentre X\tCentre Y\tAngle\tAngle°\tRx\tRy\tSurface\tInd. circ.");
                f.newLine();
                ArrayList<EllipseShape> lstEllipse = getEllipse();
                for(int i=0 ; i<getDestPoints().size() ; i++) {
                    f.write(String.valueOf(i+1));
                    // Destinations without an ellipse get only their index on the line.
                    if(lstEllipse.get(i) != null) {
                        double rx = lstEllipse.get(i).getRx();
                        double ry = lstEllipse.get(i).getRy();
                        f.write("\t"+lstEllipse.get(i).getCentre().getX()+"\t"+lstEllipse.get(i).getCentre().getY()+"\t"+lstEllipse.get(i).getAngle()+"\t"
                            +Math.toDegrees(lstEllipse.get(i).getAngle())+"\t"+rx+"\t"+ry+"\t"+Math.PI*rx*ry+"\t"+((rx<ry)?rx/ry:ry/rx));
                    }
                    f.newLine();
                }
                f.newLine();
                f.write("Angles residuels\nId\tMoyenne\tMoyenne°\tVariance");
                f.newLine();
                for(int i=1 ; i<=getDestPoints().size() ; i++) {
                    f.write(getDestPoints().get(i-1).getId()+"\t"+getMeanAngleDest(i)+"\t"+Math.toDegrees(getMeanAngleDest(i))+"\t"+getStdDevAngleDest(i));
                    f.newLine();
                }
            }
            
            f.newLine();
            if(isIsoDist()) {
                f.write("Distances residuelles\nId\tMoyenne\tEcart-Type\tDist. OD");
                f.newLine();
                for(int i=1 ; i<=getDestPoints().size() ; i++) {
                    // Dist. OD is the reference distance plus the signed mean residual across
                    // individuals.
                    f.write(getDestPoints().get(i-1).getId()+"\t"+getMeanDistDest(i)+"\t"+getStdDevDistDest(i)+"\t"+(getDistRef(indOriginPoint, i) + getMeanDistDest(i)));
                    f.newLine();
                }
            }
            
            for(int k=1 ; k <= nbIndividu ; k++) {
                f.newLine();
                f.write("Individu "+k);
                f.newLine();
                f.write("Matrice\nId\tDistance\tDist. norm.\tDistNorm/DistRef\tDistNorm-DistRef\tAngle\tAngle-AngleRef\tAngle\tAngle-AngleRef");
                f.newLine();

                for(int i=1 ; i<=getDestPoints().size() ; i++) {
                    f.write(""+getDestPoints().get(i-1).getId()+"\t"+getDist(k, idOrigin, i)+" \t"
                                +getDistNorm(k, i)+" \t"+getDistNorm(k, i)/getDistRef(idOrigin, i)+" \t"
                                +(getDistNorm(k, i)-getDistRef(idOrigin, i))+" \t"+getAngle(k, idOrigin, i)+"\t"
                                +(getAngle(k, idOrigin, i)-getAngleRef(idOrigin, i))+"\t"
                                +Math.toDegrees(getAngle(k, idOrigin, i))+"\t"
                                +Math.toDegrees(getAngle(k, idOrigin, i) - getAngleRef(idOrigin, i)));
                    f.newLine();
                }
                if(isIsoDist()) {
                    f.newLine();
                    f.write("Normalisation : "+getTypeNormToString());
                    f.newLine();
                    f.write("Coefficient normalisation :\t"+getNorm());
                }
                f.newLine();
                f.newLine();
                f.write("Points transformes\nId\tOrig.X\tOrig.Y\tTransform.X\tTransform.Y\t"
                        +"Norme vecteur residuel");
                f.newLine();
                int i = 0;
                for(Feature ps : getDestPoints()) {
                    f.write(""+ps.getId()+"\t"+PointUtil.point2Str(ps.getGeometry().getCoordinate()));
                    if(getIsoPoint(k)[i] != null)
                        f.write("\t"+PointUtil.point2Str(getIsoPoint(k)[i].getGeometry().getCoordinate())+"\t"
                                        +ps.getGeometry().distance(getIsoPoint(k)[i].getGeometry()));
                    f.newLine();
                    i++;
                }
                f.newLine();

                f.write("Indices d'evaluation\nR :\t"+getIndiceR(k)+"\nRMSE :\t"+getIndiceRMSE(k)+"\n");
                f.newLine();
                if(isIsoDist()) {
                    f.write("Distance residuelle\nMoyenne :\t"+getMeanDistInd(k)+"\nEcart-type :\t"+getStdDevDistInd(k)+"\n");
                }
                f.newLine();
                if(isIsoAngle()) {
                    f.write("Angle residuel\nMoyenne :\t"+getMeanAngleInd(k)+" rad\t"+Math.toDegrees(getMeanAngleInd(k))+" °\nVariance :\t"+getStdDevAngleInd(k)+"\n");
                }
                f.newLine();
                f.write("----------------");
                f.newLine();
            }

            f.newLine();
            f.write("Indices d'evaluation");
            f.newLine();
            f.write("Individu\tR\tRMSE");
            f.newLine();
            for(int k=1 ; k <= nbIndividu ; k++) {
                f.write(String.valueOf(k)+"\t"+getIndiceR(k)+"\t"+getIndiceRMSE(k));
                f.newLine();
            }
            if(isIsoDist()) {
                f.write("Norme vecteur residuel");
                f.newLine();
                f.write("Individu\tMoyenne\tEcart-type");
                f.newLine();
                for(int k=1 ; k <= nbIndividu ; k++) {
                    f.write(String.valueOf(k)+"\t"+getMeanDistInd(k)+"\t"+getStdDevDistInd(k));
                    f.newLine();
                }
            }
            if(isIsoAngle()) {
                f.write("Angle residuel");
                f.newLine();
                f.write("Individu\tMoyenne\tMoyenne°\tVariance");
                f.newLine();
                for(int k=1 ; k <= nbIndividu ; k++) {
                    f.write(String.valueOf(k)+"\t"+getMeanAngleInd(k)+"\t"+Math.toDegrees(getMeanAngleInd(k))+"\t"+getStdDevAngleInd(k));
                    f.newLine();
                }
            }
        }
        f.close();
    }
    
    /**
     * @brief Verify that a size matrix corresponds to the size of the project (start/dest)
     * @param m the matrix to verify
     */
    private boolean verifSize(Matrix m) {
    	// Columns must match start points and lines destination points.
    	return m.getNbCol() == startPoints.size() && m.getNbLine() == destPoints.size();
    }
    
    /**
     * @brief Verify that an index corresponds to a point of origin
     * @param idStart the index to check
     */
    private boolean verifIdStart(int idStart) {
    	// 0-based index, unlike most public methods.
    	return idStart >= 0 && idStart < startPoints.size();
    }
    
    /**
     * @brief Verify that an index corresponds to a point of destination
     * @param idDest the index to check
     */
    private boolean verifIdDest(int idDest) {
    	return idDest >= 0 && idDest < destPoints.size();
    }
    
    /**
     * @return a string representation of the type
     */
    private String getTypeNormToString() {
        if(typeNorm == NO_NORM || typeNorm == USER_NORM)
            return "absolu";
        if(typeNorm == LOCAL_NORM)
            return "relatif au vecteur";
        if(typeNorm == GLOBAL_NORM)
            return "relatif à la matrice";
        return null;
    }

    /**
     * @brief Calculate the global norm (depending on the type) for a given point (if LOCAL_NORM for example)
     * @param typeNorm NO_NORM, LOCAL_NORM, GLOBAL_NORM
     * @param idOrigin for local norm
     * @return the global norm (or 1 if NO_NORM)
     * @throws IllegalArgumentException if the local norm is set and project is in multi individual mode
     */
    public double calcNorm(int typeNorm, int idOrigin) {
        if (typeNorm == LOCAL_NORM) {
            if (isMultiIndividu())
                throw new IllegalArgumentException("Normalisation locale (vecteur) impossible en multi-individu");
            // LOCAL_NORM is the ratio of means of the origin column only. E.g. reference mean 1200
            // over measured mean 15 gives norm 80.
            return distRef.mean(idOrigin) / dist.mean(idOrigin);
        } else if (typeNorm == GLOBAL_NORM) {
            if (isMultiIndividu())
                return distRef.mean(idOrigin) / dist.mean();
            else
                return distRef.mean() / dist.mean();
        } else if (typeNorm == NO_NORM)
            return 1;
        else
            return norm;
    }

    /**
     * @brief Import an origin/destination matrix from a file. It can be a binary Matrix file or a text file with a matrix with or without ids (comma separated csv OD or tabulated txt OD)
     * @param file the matrix file
     * @return the matrix with distances
     * @throws IOException
     */
    public Matrix importODMatrix(File file) throws IOException {
        boolean withId;
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            // The format is chosen from the first line only: a header starting with "ID" (any
            // case) means a table with ids.
            withId = r.readLine().trim().toUpperCase().startsWith("ID");
        }
        // A .csv file is always read as a table, with or without a header.
        boolean csv = file.getName().toLowerCase().endsWith(".csv");

        if (withId || csv) {
            AbstractTabReader reader = csv ? new CSVTabReader(file) : new TXTTabReader(file);
            MatrixTabReader matrixReader = new MatrixTabReader(reader);
            Matrix m = new Matrix(startPoints.size(), destPoints.size());
            for(int i = 0; i < startPoints.size(); i++) {
                // Start points absent from the file keep the column as created by the Matrix
                // constructor.
                if(matrixReader.getVarNames().contains(startPoints.get(i).getId().toString())) {
                    for(int j = 0; j < destPoints.size(); j++) {
                        // Rows are looked up by destination id and columns by start id.
                        Object val = matrixReader.getValue(destPoints.get(j).getId().toString(), startPoints.get(i).getId().toString());
                        if(val != null)
                            m.set(i+1, j+1, ((Number)val).doubleValue());
                    }
                }
            }
            matrixReader.dispose();
            return m;
        } else {
            Matrix m = IOMatrix.loadMatrix(file.getAbsolutePath());
            // A single vector has no known origin, so the user picks one in a modal dialog.
            if(m.isVector()) {
                Object res = JOptionPane.showInputDialog(null, "La matrice ne contient qu'un seul vecteur.\nSélectionner le point origine de ce vecteur",
                        "Point origine", JOptionPane.PLAIN_MESSAGE, null, startPoints.toArray(), null);
                // Cancelling the dialog returns null instead of a matrix.
                if(res == null)
                    return null;
                int indOrig = getIndOrigin(((Feature) res).getId().toString());
                Matrix m2 = new Matrix(startPoints.size(), destPoints.size());
                // The vector is placed in the chosen origin's column; the other columns stay as
                // created.
                m2.setCol(indOrig, m.getCol(1));
                return m2;
            } else
                return m;
        }
    }
}
