/*
 * Stand-in written for this project: it stands in for the TXTTabReader class of the beldelin
 * common library.
 */
package org.beldelin.common.io.tab;

import java.io.File;
import java.io.IOException;

/** A table file whose cells are separated by tabs. */
public class TXTTabReader extends AbstractTabReader {

    public TXTTabReader(File file) throws IOException {
        super(file);
    }

    @Override
    protected String[] split(String line) {
        return line.split("\t", -1);
    }
}
