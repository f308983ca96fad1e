/*
 * Drives Project the way the matrix dialogs do: import a distance or angle table, choose the
 * reference distances, set the scale and run performIso from an origin. The tests then read the
 * moved points, vectors, isolines, indices, mean centres, ellipses and the text report. Most
 * projects use the points of XY with origin "1" at (0,0), so an expected position is the original
 * point scaled along its bearing. The last test calls the IOMatrix readers directly, covering
 * their error messages, end lines and unreadable cells.
 */
package org.beldelin.isodist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.drawshape.EllipseShape;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/** Matrice > Distances, Angles and Lancer, the indices and the report, through Project as the dialogs call it. */
public class MatrixJobsTest {

    /** Points "1" to "5"; from "1" the others lie at 50, 100, 75 and 100. */
    static final double[][] XY = {{0, 0}, {30, 40}, {-60, 80}, {-45, -60}, {80, -60}};

    @TempDir
    Path dir;
    Project prj;

    static Project project() {
        return project(XY);
    }

    static Project project(double[][] xy) {
        List<Feature> pts = new ArrayList<>();
        for(int i = 0; i < xy.length; i++)
            pts.add(new DefaultFeature("" + (i + 1), new GeometryFactory().createPoint(new Coordinate(xy[i][0], xy[i][1]))));
        return new Project(pts);
    }

    @BeforeEach
    void setUp() {
        prj = project();
    }

    File file(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    static Coordinate at(Project p, int ind, int dest) {
        // dest is 1-based; for a dropped point the entry is null and this throws
        // NullPointerException.
        return p.getIsoPoint(ind)[dest - 1].getGeometry().getCoordinate();
    }

    /** The moved point lies on the origin's bearing at distance r. */
    static void assertOnBearing(Coordinate c, int dest, double r) {
        // Scales the original position by r / r0, which is the bearing from (0,0) and so only fits
        // origin "1". For destination 2, r0 = 50 and r = 20 give (12,16).
        double r0 = Math.hypot(XY[dest - 1][0], XY[dest - 1][1]);
        assertEquals(XY[dest - 1][0] * r / r0, c.x, 1e-9);
        assertEquals(XY[dest - 1][1] * r / r0, c.y, 1e-9);
    }

    /** Matrice > Distances as DistDlg's OK does it, "1 origine par colonne", Euclidean reference. */
    Matrix importDist(File f) throws IOException {
        prj.addType(Project.ISODIST);
        Matrix m = prj.importODMatrix(f);
        prj.setDistByOrigin(m);
        prj.setMatrixDistRef(Project.DISTREF_EUCLID, null);
        return m;
    }

    @Test
    void tabTableWithUserScale() throws Exception {
        // Origins 1 and 2 by column; origin 1 has 0 to itself, 10, 20, 15, and an empty cell for
        // destination 5.
        importDist(file("d.txt", "ID\t1\t2\n1\t0\t5\n2\t10\t0\n3\t20\t7\n4\t15\t8\n5\t\t3\n"));
        assertEquals(List.of("1", "2"), prj.getPossibleOrigin(Project.ISODIST));
        // Absolu: the Echelle value is kept as the user's scale.
        prj.setNorm(2);
        assertTrue(prj.performIso(Project.ISODIST, "1", Project.USER_NORM));
        // The origin itself gets no moved point.
        assertNull(prj.getIsoPoint(1)[0]);
        assertOnBearing(at(prj, 1, 2), 2, 20);
        assertOnBearing(at(prj, 1, 4), 4, 30);
        // An empty cell drops the point.
        assertNull(prj.getIsoPoint(1)[4]);
        // Only destinations 2, 3 and 4 were moved, one vector each.
        assertEquals(3, prj.getVector(0).size());
    }

    @Test
    void csvTableWithVectorScale() throws Exception {
        importDist(file("d.csv", "ID,1\n1,0\n2,10\n3,20\n4,15\n5,40\n"));
        assertTrue(prj.performIso(Project.ISODIST, "1", Project.LOCAL_NORM));
        // LOCAL_NORM: the mean reference distance from origin 1 over all five points,
        // (0+50+100+75+100)/5 = 65, divided by the mean table distance 85/5 = 17, about 3.82.
        double norm = (50 + 100 + 75 + 100) / 5.0 / (85 / 5.0);
        assertEquals(norm, prj.getNorm(), 1e-12);
        assertOnBearing(at(prj, 1, 3), 3, 20 * norm);
    }

    @Test
    void plainMatrixWithMatrixScaleAndIsolines() throws Exception {
        // Rows are destinations and columns are origins; origin 1's column reads 0, 1, 2, 3, 4.
        importDist(file("d.txt", "0 1 2 3 4\n1 0 1 1 1\n2 1 0 1 1\n3 1 1 0 1\n4 1 1 1 0\n"));
        assertTrue(prj.getMatrixDist().isComplete());
        assertTrue(prj.performIso(Project.ISODIST, "1", Project.GLOBAL_NORM));
        // GLOBAL_NORM divides the mean of the whole reference matrix by the mean of the whole
        // distance matrix.
        double norm = prj.getMatrixDistRef().mean() / prj.getMatrixDist().mean();
        assertEquals(norm, prj.getNorm(), 1e-12);
        assertOnBearing(at(prj, 1, 5), 5, 4 * norm);
        prj.setSizeIsoChrone(1);
        // Step 1 over table distances up to 4 gives four isolines; the second has radius 2 scaled
        // by the norm.
        assertEquals(4, prj.getIsoChrone().size());
        assertEquals(2 * norm, prj.getIsoChrone().get(1).getRx(), 1e-9);
    }

    @Test
    void otherReferenceMatrixAndCommonOrigins() throws Exception {
        importDist(file("d.txt", "ID\t1\t2\n1\t0\t5\n2\t10\t0\n3\t20\t7\n4\t15\t8\n5\t30\t3\n"));
        Matrix ref = prj.importODMatrix(file("r.txt", "ID\t2\n1\t5\n2\t0\n3\t6\n4\t7\n5\t9\n"));
        // DistDlg refuses matrices with no origin in common.
        assertFalse(prj.getMatrixDist().add(ref).isEmpty());
        Matrix col1 = prj.importODMatrix(file("c.txt", "ID\t1\n1\t0\n2\t1\n3\t1\n4\t1\n5\t1\n"));
        // A table with only origin 1 shares nothing with the reference's origin 2.
        assertTrue(col1.add(ref).isEmpty());

        assertTrue(prj.setMatrixDistRef(Project.DISTREF_OTHER, ref));
        assertEquals(List.of("2"), prj.getPossibleOrigin(Project.ISODIST));
        // With the other reference, only origin 2 has both distances, so origin 1 is refused.
        assertFalse(prj.performIso(Project.ISODIST, "1", Project.NO_NORM));
        assertTrue(prj.performIso(Project.ISODIST, "2", Project.NO_NORM));
        // From origin 2 at (30,40), point 3 moves 7 - 6 further.
        Coordinate c = at(prj, 1, 3);
        // Destination 3 is hypot(90,40) from origin 2; its table distance 7 exceeds its reference
        // 6 by 1, so it moves 1 further along the same bearing.
        assertEquals(Math.hypot(90, 40) + 1, Math.hypot(c.x - 30, c.y - 40), 1e-9);
        assertEquals(Math.atan2(40, -90), Math.atan2(c.y - 40, c.x - 30), 1e-9);
    }

    @Test
    void anglesByOriginWithAndWithoutDistances() throws Exception {
        prj.addType(Project.ISOANGLE);
        // Angles are in radians from origin 1; "x" is unreadable, so destination 5 is dropped.
        Matrix a = prj.importODMatrix(file("a.txt", "ID\t1\n2\t" + Math.PI / 2 + "\n3\t" + Math.PI + "\n4\t0\n5\tx\n"));
        prj.setAngleByOrigin(a);
        assertTrue(prj.performIso(Project.ISOANGLE, "1", Project.NO_NORM));
        // With no distances the original radius is kept: destination 2, at 50 with angle π/2, goes
        // to (0,50), because angles run from the x axis toward y.
        assertEquals(0, at(prj, 1, 2).x, 1e-9);
        assertEquals(50, at(prj, 1, 2).y, 1e-9);
        assertEquals(-100, at(prj, 1, 3).x, 1e-9);
        assertEquals(75, at(prj, 1, 4).x, 1e-9);
        assertNull(prj.getIsoPoint(1)[4]);
        // Matrice > Distances opened and cancelled: the type is added and withdrawn, and the
        // angle report still has its reference distances.
        prj.addType(Project.ISODIST);
        prj.removeType(Project.ISODIST);
        assertTrue(prj.performIso(Project.ISOANGLE, "1", Project.NO_NORM));
        prj.exportProject(dir.resolve("r.txt").toString());
        // Destination 2's reference distance 50 still appears in the report after ISODIST was
        // added and removed.
        assertTrue(Files.readString(dir.resolve("r.txt")).contains("\n2\t50.0\t"));

        // Both: the radius comes from the distances and the bearing from the angles.
        importDist(file("d.csv", "ID,1\n2,10\n3,20\n4,30\n5,40\n"));
        assertEquals(List.of("1"), prj.getPossibleOrigin(Project.ISODIST | Project.ISOANGLE));
        assertTrue(prj.performIso(Project.ISODIST | Project.ISOANGLE, "1", Project.NO_NORM));
        // Radius 20 comes from the distances and angle π from the angles, giving (-20,0).
        assertEquals(-20, at(prj, 1, 3).x, 1e-9);
        assertEquals(0, at(prj, 1, 3).y, 1e-9);
    }

    /** "1 individu par colonne": three individuals measured from origin "1". */
    void multiIndividuals() throws Exception {
        prj.addType(Project.ISODIST);
        // Five rows, one per destination, and three columns, one per individual; destination 1 has
        // 0s, and "x" drops destination 4 for individual 3.
        prj.setDistByInd(IOMatrix.loadMatrix(file("ind.txt", "0 0 0\n10 20 30\n20 20 40\n30 10 x\n40 50 60\n").getPath()), "1");
        prj.setMatrixDistRef(Project.DISTREF_EUCLID, null);
    }

    @Test
    void individualsWithIndices() throws Exception {
        multiIndividuals();
        assertEquals(3, prj.getNbIndividu());
        assertEquals(List.of("1"), prj.getPossibleOrigin(Project.ISODIST));
        // LOCAL_NORM is refused once the distances are by individual.
        assertThrows(IllegalArgumentException.class, () -> prj.calcNorm(Project.LOCAL_NORM, 1));
        prj.setNorm(1);
        assertTrue(prj.performIso(Project.ISODIST, "1", Project.USER_NORM));
        assertOnBearing(at(prj, 2, 2), 2, 20);
        assertOnBearing(at(prj, 3, 5), 5, 60);
        assertNull(prj.getIsoPoint(3)[3]);
        // A moved point's id joins the destination id and the individual number.
        assertEquals("2.3", prj.getIsoPoint(3)[1].getId());

        // Individual 3 keeps points 2, 3 and 5; the indices follow their formulas.
        double[][] moved = {{}, {18, 24}, {-24, 32}, {}, {48, -36}};
        // Individual 3 puts destinations 2, 3 and 5 at 30, 40 and 60 along their bearings; mx, my
        // is the mean of their original positions, (50/3, 20).
        double num = 0, spread = 0, mx = (30 - 60 + 80) / 3.0, my = (40 + 80 - 60) / 3.0;
        for(int i : new int[] {1, 2, 4}) {
            num += Math.pow(XY[i][0] - moved[i][0], 2) + Math.pow(XY[i][1] - moved[i][1], 2);
            spread += Math.pow(XY[i][0] - mx, 2) + Math.pow(XY[i][1] - my, 2);
        }
        // R is 1 minus the summed squared displacements, 400 + 3600 + 1600 = 5600, over the summed
        // squared spread about the mean; RMSE is sqrt(5600 / 3).
        assertEquals(1 - num / spread, prj.getIndiceR(3), 1e-9);
        assertEquals(Math.sqrt(num / 3), prj.getIndiceRMSE(3), 1e-9);

        assertEquals(4, prj.getCentreMoyen().stream().filter(c -> c != null).count());
        // Destination 2's x over the three individuals is 6, 12 and 18, which averages to 12.
        assertEquals(12, prj.getCentreMoyen().get(1).getPoint2D().getX(), 1e-9);
        assertTrue(prj.getEllipse().get(1).getRy() > 0);
    }

    @Test
    void ellipseDueNorthOfOrigin() throws Exception {
        // The origin moves to (100,0), so destination 2 at (100,50) lies due north of it.
        prj = project(new double[][] {{100, 0}, {100, 50}, {-60, 80}, {-45, -60}, {80, -60}});
        multiIndividuals();
        prj.setNorm(1);
        assertTrue(prj.performIso(Project.ISODIST, "1", Project.USER_NORM));
        // Point 2 moves to (100,10), (100,20) and (100,30): a vertical ellipse, not rotated.
        EllipseShape e = prj.getEllipse().get(1);
        assertEquals(0, e.getAngle(), 1e-12);
        assertEquals(0, e.getRx(), 1e-12);
        // Ry is the population standard deviation of y, sqrt((10² + 0 + 10²) / 3); x never varies,
        // so Rx is 0.
        assertEquals(Math.sqrt(200 / 3.0), e.getRy(), 1e-9);
    }

    @Test
    void anglesByIndividual() throws Exception {
        multiIndividuals();
        prj.addType(Project.ISOANGLE);
        // Angle table by individual in columns 1 to 3; individual 3 turns destination 2 to π/2,
        // and "x" drops destination 3 for every individual.
        prj.setAngleByInd(IOMatrix.loadMatrix(file("a.txt", "ID\t1\t2\t3\n1\t0\t0\t0\n2\t0\t0\t" + Math.PI / 2 + "\n3\tx\tx\tx\n4\t0\t0\t0\n5\t0\t0\t0\n").getPath()), "1");
        assertTrue(prj.performIso(Project.ISODIST | Project.ISOANGLE, "1", Project.GLOBAL_NORM));
        // The expected scale is the reference's mean(1) over the mean of the whole distance table.
        double norm = prj.getMatrixDistRef().mean(1) / prj.getMatrixDist().mean();
        assertEquals(10 * norm, at(prj, 1, 2).x, 1e-9);
        // Individual 3 places destination 2 at 30 × norm with angle π/2, so the whole radius goes
        // to y.
        assertEquals(30 * norm, at(prj, 3, 2).y, 1e-9);
        assertNull(prj.getIsoPoint(1)[2]);
    }

    @Test
    void reportSingleAndMulti() throws Exception {
        importDist(file("d.txt", "ID\t1\n2\t10\n3\t20\n4\t30\n5\t40\n"));
        prj.setNorm(2);
        prj.performIso(Project.ISODIST, "1", Project.USER_NORM);
        File out = dir.resolve("single.txt").toFile();
        prj.exportProject(out.getPath());
        String report = Files.readString(out.toPath());
        // USER_NORM is reported as "absolu", along with its coefficient.
        assertTrue(report.contains("Normalisation : absolu"));
        assertTrue(report.contains("Coefficient normalisation :\t2.0"));
        assertOnBearing(at(prj, 1, 2), 2, 20);
        // Destination 2's line gives its id, its original x and y, then the moved point as
        // point2Str writes it.
        assertTrue(report.contains("\n2\t30.0\t40.0\t" + PointUtil.point2Str(at(prj, 1, 2)) + "\t"));
        assertTrue(report.contains("R :\t" + prj.getIndiceR(1) + "\nRMSE :\t" + prj.getIndiceRMSE(1)));

        prj = project();
        multiIndividuals();
        prj.setNorm(1);
        prj.performIso(Project.ISODIST, "1", Project.USER_NORM);
        prj.exportProject(out.getPath());
        report = Files.readString(out.toPath());
        assertTrue(report.contains("Individu 3"));
        // With individuals, each individual has a line holding its number, R and RMSE.
        assertTrue(report.contains("\n3\t" + prj.getIndiceR(3) + "\t" + prj.getIndiceRMSE(3)));
    }

    @Test
    void idAndPlainMatrixFormats() throws Exception {
        double[][] mat = new double[2][3];
        // loadIdMatrix fills mat[column id - 1][row id - 1] and returns null on success: header
        // ids 2 and 1, row id 3.
        assertNull(IOMatrix.loadIdMatrix(file("m.txt", "ID\t2\t1\n3\t5\t6\n").getPath(), mat));
        assertEquals(5, mat[1][2]);
        assertEquals(6, mat[0][2]);
        assertEquals("La matrice ne contient pas ID.", IOMatrix.loadIdMatrix(file("m.txt", "X\t1\n").getPath(), mat));
        // Column id 3 exceeds the two columns of mat, so it is refused.
        assertEquals("Identifiant de colonne incorrect : 2", IOMatrix.loadIdMatrix(file("m.txt", "ID\t3\n").getPath(), mat));
        // Row id 4 exceeds mat's three lines.
        assertEquals("Identifiant de ligne incorrect : 3", IOMatrix.loadIdMatrix(file("m.txt", "ID\t1\n4\t1\n").getPath(), mat));

        // A plain matrix fills mat[column][line] in file order; "x" reads as NaN, and the "F" line
        // ends the data.
        assertNull(IOMatrix.loadPlainMatrix(file("m.txt", "1 2\n3 4\n5 x\nF\n").getPath(), mat));
        assertEquals(3, mat[0][1]);
        assertTrue(Double.isNaN(mat[1][2]));
        // Three values exceed mat's two columns, and four lines exceed its three.
        assertEquals("La matrice contient trop de colonnes.", IOMatrix.loadPlainMatrix(file("m.txt", "1 2 3\n").getPath(), mat));
        assertEquals("La matrice contient trop de lignes.", IOMatrix.loadPlainMatrix(file("m.txt", "1\n2\n3\n4\n").getPath(), mat));
        assertEquals("La matrice ne contient pas de données.", IOMatrix.loadPlainMatrix(file("m.txt", "").getPath(), mat));
        // A line of spaces ends the data, as a blank line does.
        assertNull(IOMatrix.loadPlainMatrix(file("m.txt", "1 2\n3 4\n5 6\n  \n7 8\n").getPath(), mat));
        assertNull(IOMatrix.loadIdMatrix(file("m.txt", "ID\t1\n1\t5\n \t\n").getPath(), mat));

        Matrix m = IOMatrix.loadMatrix(file("m.txt", "ID\t1\t3\n2\t7\t8\n").getPath());
        assertEquals(3, m.getNbCol());
        assertEquals(2, m.getNbLine());
        assertEquals(List.of(1, 3), m.getLstCol());
        // Header and values separated by runs of spaces, and the "F" end line.
        m = IOMatrix.loadMatrix(file("m.txt", "ID  1 3\n2  7   8\nF\n").getPath());
        assertEquals(List.of(1, 3), m.getLstCol());
        // get takes the column id, then the line id.
        assertEquals(8, m.get(3, 2));
        // With no ID header the file is read as a plain 2 by 2 matrix.
        m = IOMatrix.loadMatrix(file("m.txt", "1  2\n3 \t4\n").getPath());
        assertEquals(2, m.getNbCol());
        assertEquals(4, m.get(2, 2));
    }
}
