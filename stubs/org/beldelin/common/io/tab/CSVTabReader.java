/*
 * Stand-in written for this project: it stands in for the CSVTabReader class of the beldelin
 * common library.
 */
package org.beldelin.common.io.tab;

import java.io.File;
import java.io.IOException;

/** A table file whose cells are separated by commas. */
public class CSVTabReader extends AbstractTabReader {

    public CSVTabReader(File file) throws IOException {
        super(file);
    }

    @Override
    protected String[] split(String line) {
        return line.split(",", -1);
    }
}
