/*
 * Stand-in written for this project: it stands in for the MatrixTabReader class of the beldelin
 * common library, with only the members that the project calls.
 */
package org.beldelin.common.io.tab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table read as a matrix: the first line is the header, the first column holds each line's id,
 * and each other column is a variable.
 */
public class MatrixTabReader {

    private final AbstractTabReader reader;
    private final List<String> varNames;
    private final Map<String, String[]> lines = new HashMap<>();

    public MatrixTabReader(AbstractTabReader reader) throws IOException {
        this.reader = reader;
        String[] header = reader.nextLine();
        varNames = header == null ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(header).subList(1, header.length));
        for(String[] line = reader.nextLine(); line != null; line = reader.nextLine())
            lines.put(line[0], line);
    }

    /** @return the header's names after the id column */
    public List<String> getVarNames() {
        return varNames;
    }

    /**
     * @return the cell of the line lineId in the column varName as a Double, or null for an empty
     * or unreadable cell, or an unknown line or column
     */
    public Object getValue(String lineId, String varName) {
        String[] line = lines.get(lineId);
        int col = varNames.indexOf(varName) + 1;
        if(line == null || col == 0 || col >= line.length)
            return null;
        try {
            return Double.valueOf(line[col]);
        } catch(NumberFormatException e) {
            return null;
        }
    }

    /** Releases the file. */
    public void dispose() throws IOException {
        reader.close();
    }
}
