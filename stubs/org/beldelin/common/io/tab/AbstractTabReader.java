/*
 * Stand-in written for this project: it stands in for the AbstractTabReader class of the beldelin
 * common library.
 */
package org.beldelin.common.io.tab;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Reads a table file line by line; the subclasses tell how a line is split into cells. */
public abstract class AbstractTabReader {

    private final BufferedReader reader;

    protected AbstractTabReader(File file) throws IOException {
        reader = new BufferedReader(new FileReader(file));
    }

    /** @return the cells of a line, not yet trimmed */
    protected abstract String[] split(String line);

    /**
     * @return the cells of the next line that is not blank, trimmed of spaces and quotes, or null
     * at the end of the file
     */
    String[] nextLine() throws IOException {
        String line = reader.readLine();
        while(line != null && line.trim().isEmpty())
            line = reader.readLine();
        if(line == null)
            return null;
        String[] cells = split(line);
        for(int i = 0; i < cells.length; i++)
            cells[i] = cells[i].trim().replaceAll("^[\"']+|[\"']+$", "").trim();
        return cells;
    }

    /** Releases the file. */
    void close() throws IOException {
        reader.close();
    }
}
