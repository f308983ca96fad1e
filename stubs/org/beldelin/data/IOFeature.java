/*
 * Stand-in written for this project: it stands in for the IOFeature class of the beldelin data
 * library, with only the members that the project calls. The .dbf files go through javadbf, the
 * GeoPackage files through NGA's geopackage library and the GeoJSON geometries through JTS's
 * GeoJsonReader; the .shp and .shx layouts are read and written here.
 */
package org.beldelin.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;
import mil.nga.geopackage.GeoPackage;
import mil.nga.geopackage.GeoPackageManager;
import mil.nga.geopackage.features.user.FeatureColumn;
import mil.nga.geopackage.features.user.FeatureDao;
import mil.nga.geopackage.features.user.FeatureResultSet;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.geotools.data.DataStore;
import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.geojson.GeoJsonReader;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.Name;

/** Reads features from .shp, .geojson and .gpkg files, and writes points as a shapefile. */
public class IOFeature {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    /** Loads the features of a file, numbered 1, 2, 3... in file order. */
    public static List<DefaultFeature> loadFeatures(File f) throws IOException {
        return loadFeatures(f, null);
    }

    /**
     * @param f a .shp (with its .dbf), .geojson or .gpkg file (its first feature table)
     * @param idAttr the attribute holding the ids, or null to number the features 1, 2, 3...
     * @return one feature a record, in file order
     */
    public static List<DefaultFeature> loadFeatures(File f, String idAttr) throws IOException {
        FileDataStore store = read(f);
        int geomCol = store.geometryColumn();
        int idCol = idAttr == null ? -1 : store.names.indexOf(idAttr);
        if(idAttr != null && idCol == -1)
            throw new IOException("Attribut inconnu : " + idAttr);
        List<DefaultFeature> features = new ArrayList<>();
        for(Object[] row : store.rows)
            features.add(new DefaultFeature(idCol == -1 ? features.size() + 1 : row[idCol], (Geometry) row[geomCol]));
        return features;
    }

    /** @return the file's one layer, with its attributes */
    public static DataStore getDataStore(File f) throws IOException {
        return read(f);
    }

    /** Writes point features as a shapefile: f (.shp), its .shx, and a .dbf with a text field Id. */
    public static void saveFeatures(List<? extends Feature> features, File f) throws IOException {
        int n = features.size();
        Envelope env = new Envelope();
        int idLength = 1;
        for(Feature feature : features) {
            env.expandToInclude(feature.getGeometry().getCoordinate());
            idLength = Math.max(idLength, String.valueOf(feature.getId()).length());
        }
        ByteBuffer shp = shapeHeader(50 + 14 * n, env);
        ByteBuffer shx = shapeHeader(50 + 4 * n, env);
        for(int i = 0; i < n; i++) {
            Coordinate c = features.get(i).getGeometry().getCoordinate();
            shx.order(ByteOrder.BIG_ENDIAN).putInt(50 + 14 * i).putInt(10);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(10);
            shp.order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(c.x).putDouble(c.y);
        }
        String base = f.getPath().substring(0, f.getPath().length() - 4);
        Files.write(f.toPath(), shp.array());
        Files.write(new File(base + ".shx").toPath(), shx.array());
        try (FileOutputStream out = new FileOutputStream(base + ".dbf")) {
            DBFWriter writer = new DBFWriter(out);
            writer.setFields(new DBFField[] {new DBFField("Id", DBFDataType.CHARACTER, Math.min(idLength, 254))});
            for(Feature feature : features)
                writer.addRecord(new Object[] {String.valueOf(feature.getId())});
            writer.close();
        }
    }

    /** The 100 bytes header of a .shp or .shx file of points, in a buffer of the file's size. */
    private static ByteBuffer shapeHeader(int words, Envelope env) {
        ByteBuffer b = ByteBuffer.allocate(words * 2);
        b.putInt(9994).position(24);
        b.putInt(words);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(1);
        b.putDouble(env.getMinX()).putDouble(env.getMinY()).putDouble(env.getMaxX()).putDouble(env.getMaxY());
        b.position(100);
        return b;
    }

    private static FileDataStore read(File f) throws IOException {
        String name = f.getName();
        String layer = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
        String ext = name.substring(layer.length()).toLowerCase();
        if(ext.equals(".shp"))
            return readShapefile(f, layer);
        if(ext.equals(".geojson") || ext.equals(".json"))
            return readGeoJson(f, layer);
        if(ext.equals(".gpkg"))
            return readGeoPackage(f);
        throw new IOException("Format de fichier inconnu : " + name);
    }

    private static FileDataStore readShapefile(File f, String layer) throws IOException {
        FileDataStore store = new FileDataStore(layer);
        store.names.add("the_geom");
        store.bindings.add(Geometry.class);
        File dbf = new File(f.getParentFile(), layer + ".dbf");
        List<Object[]> records = new ArrayList<>();
        if(dbf.exists()) {
            DBFReader reader = new DBFReader(new FileInputStream(dbf));
            try {
                DBFField[] fields = new DBFField[reader.getFieldCount()];
                for(int i = 0; i < fields.length; i++) {
                    fields[i] = reader.getField(i);
                    store.names.add(fields[i].getName());
                    store.bindings.add(dbfBinding(fields[i]));
                }
                for(Object[] rec = reader.nextRecord(); rec != null; rec = reader.nextRecord()) {
                    for(int i = 0; i < rec.length; i++)
                        rec[i] = rec[i] instanceof BigDecimal && store.bindings.get(i + 1) == Long.class
                                ? (Object) ((BigDecimal) rec[i]).longValue() : clean(rec[i]);
                    records.add(rec);
                }
            } finally {
                reader.close();
            }
        }

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
        if(b.limit() < 100 || b.getInt(0) != 9994)
            throw new IOException("Fichier shape incorrect : " + f.getName());
        for(int pos = 100; pos + 8 <= b.limit(); pos += 8 + 2 * b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4)) {
            int i = store.rows.size();
            Object[] row = new Object[store.names.size()];
            row[0] = readShape(b.order(ByteOrder.LITTLE_ENDIAN), pos + 8);
            if(i < records.size())
                System.arraycopy(records.get(i), 0, row, 1, row.length - 1);
            store.rows.add(row);
        }
        return store;
    }

    private static Class<?> dbfBinding(DBFField field) {
        switch(field.getType()) {
            case NUMERIC:
            case FLOATING_POINT:
                return field.getDecimalCount() == 0 ? Long.class : Double.class;
            case LOGICAL:
                return Boolean.class;
            case DATE:
                return java.util.Date.class;
            default:
                return String.class;
        }
    }

    /** Reads the shape record whose content starts at p: Point, MultiPoint, PolyLine or Polygon. */
    private static Geometry readShape(ByteBuffer b, int p) throws IOException {
        // The Z and M variants put the same x and y layout first.
        int type = b.getInt(p) % 10;
        if(type == 0)
            return FACTORY.createGeometryCollection();
        if(type == 1)
            return FACTORY.createPoint(new Coordinate(b.getDouble(p + 4), b.getDouble(p + 12)));
        if(type == 8)
            return FACTORY.createMultiPointFromCoords(readCoordinates(b, p + 40, b.getInt(p + 36)));
        if(type != 3 && type != 5)
            throw new IOException("Type de forme non lu : " + b.getInt(p));
        int nParts = b.getInt(p + 36);
        int nPoints = b.getInt(p + 40);
        int points = p + 44 + 4 * nParts;
        List<LineString> lines = new ArrayList<>();
        for(int i = 0; i < nParts; i++) {
            int start = b.getInt(p + 44 + 4 * i);
            int end = i + 1 < nParts ? b.getInt(p + 48 + 4 * i) : nPoints;
            Coordinate[] coords = readCoordinates(b, points + 16 * start, end - start);
            lines.add(type == 3 ? FACTORY.createLineString(coords) : FACTORY.createLinearRing(coords));
        }
        if(type == 3)
            return lines.size() == 1 ? lines.get(0) : FACTORY.createMultiLineString(lines.toArray(new LineString[0]));

        // Outer rings turn clockwise and holes counter-clockwise; each hole goes to the outer ring
        // that covers it.
        List<LinearRing> shells = new ArrayList<>();
        List<List<LinearRing>> holes = new ArrayList<>();
        for(LineString ring : lines)
            if(!Orientation.isCCW(ring.getCoordinates())) {
                shells.add((LinearRing) ring);
                holes.add(new ArrayList<LinearRing>());
            }
        for(LineString ring : lines) {
            if(!Orientation.isCCW(ring.getCoordinates()))
                continue;
            int k = shells.size() - 1;
            while(k >= 0 && !FACTORY.createPolygon(shells.get(k)).covers(FACTORY.createPoint(ring.getCoordinateN(0))))
                k--;
            if(k < 0) {
                shells.add((LinearRing) ring);
                holes.add(new ArrayList<LinearRing>());
            } else
                holes.get(k).add((LinearRing) ring);
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for(int i = 0; i < polygons.length; i++)
            polygons[i] = FACTORY.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
        return polygons.length == 1 ? polygons[0] : FACTORY.createMultiPolygon(polygons);
    }

    private static Coordinate[] readCoordinates(ByteBuffer b, int p, int n) {
        Coordinate[] coords = new Coordinate[n];
        for(int i = 0; i < n; i++)
            coords[i] = new Coordinate(b.getDouble(p + 16 * i), b.getDouble(p + 16 * i + 8));
        return coords;
    }

    @SuppressWarnings("unchecked")
    private static FileDataStore readGeoJson(File f, String layer) throws IOException {
        Map<String, Object> root;
        try (Reader in = new FileReader(f)) {
            // Objects keep their keys in file order, so the attributes are listed as written.
            root = (Map<String, Object>) new JSONParser().parse(in, new ContainerFactory() {
                public Map createObjectContainer() {
                    return new LinkedHashMap();
                }

                public List creatArrayContainer() {
                    return new ArrayList();
                }
            });
        } catch(ParseException | ClassCastException e) {
            throw new IOException("Fichier GeoJSON incorrect : " + f.getName(), e);
        }
        List<Map<String, Object>> features = "FeatureCollection".equals(root.get("type"))
                ? (List<Map<String, Object>>) root.get("features") : Collections.singletonList(root);
        FileDataStore store = new FileDataStore(layer);
        store.names.add("geometry");
        store.bindings.add(Geometry.class);
        for(Map<String, Object> feature : features) {
            Map<String, Object> props = (Map<String, Object>) feature.get("properties");
            for(Map.Entry<String, Object> e : props == null ? Collections.<Map.Entry<String, Object>>emptySet() : props.entrySet())
                if(!store.names.contains(e.getKey()) && e.getValue() != null) {
                    store.names.add(e.getKey());
                    store.bindings.add(e.getValue().getClass());
                }
        }
        GeoJsonReader reader = new GeoJsonReader(FACTORY);
        for(Map<String, Object> feature : features) {
            Map<String, Object> props = (Map<String, Object>) feature.get("properties");
            Object[] row = new Object[store.names.size()];
            try {
                row[0] = reader.read(JSONValue.toJSONString(feature.get("geometry")));
            } catch(org.locationtech.jts.io.ParseException e) {
                throw new IOException("Géométrie GeoJSON incorrecte : " + f.getName(), e);
            }
            for(int i = 1; i < row.length && props != null; i++)
                row[i] = clean(props.get(store.names.get(i)));
            store.rows.add(row);
        }
        return store;
    }

    private static FileDataStore readGeoPackage(File f) throws IOException {
        try (GeoPackage gpkg = GeoPackageManager.open(f, false)) {
            if(gpkg.getFeatureTables().isEmpty())
                throw new IOException("Aucune table de points : " + f.getName());
            FeatureDao dao = gpkg.getFeatureDao(gpkg.getFeatureTables().get(0));
            FileDataStore store = new FileDataStore(dao.getTableName());
            List<FeatureColumn> columns = dao.getTable().getColumns();
            for(FeatureColumn column : columns) {
                store.names.add(column.getName());
                store.bindings.add(column.isGeometry() ? Geometry.class : column.getDataType().getClassType());
            }
            WKBReader wkb = new WKBReader(FACTORY);
            FeatureResultSet rs = dao.query();
            try {
                while(rs.moveToNext()) {
                    Object[] row = new Object[columns.size()];
                    for(int i = 0; i < row.length; i++) {
                        if(!columns.get(i).isGeometry())
                            row[i] = clean(rs.getRow().getValue(i));
                        else if(rs.getRow().getGeometry() != null)
                            row[i] = wkb.read(rs.getRow().getGeometry().getWkb());
                    }
                    store.rows.add(row);
                }
            } catch(org.locationtech.jts.io.ParseException e) {
                throw new IOException(e);
            } finally {
                rs.close();
            }
            return store;
        } catch(RuntimeException e) {
            throw new IOException("Fichier GeoPackage illisible : " + f.getName(), e);
        }
    }

    /** Text values are trimmed; other values are kept. */
    private static Object clean(Object value) {
        return value instanceof String ? ((String) value).trim() : value;
    }

    /** The one layer of a file: its attributes, the geometry among them, and its records. */
    private static class FileDataStore implements DataStore {

        final String layer;
        final List<String> names = new ArrayList<>();
        final List<Class<?>> bindings = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();

        FileDataStore(String layer) {
            this.layer = layer;
        }

        int geometryColumn() {
            int i = 0;
            while(!Geometry.class.isAssignableFrom(bindings.get(i)))
                i++;
            return i;
        }

        @Override
        public List<Name> getNames() {
            return Arrays.asList((Name) () -> layer);
        }

        @Override
        public SimpleFeatureType getSchema(Name name) {
            List<AttributeType> types = new ArrayList<>();
            for(int i = 0; i < names.size(); i++) {
                final String attr = names.get(i);
                final Class<?> binding = bindings.get(i);
                types.add(new AttributeType() {
                    public Class<?> getBinding() {
                        return binding;
                    }

                    public Name getName() {
                        return () -> attr;
                    }
                });
            }
            return () -> types;
        }
    }
}
