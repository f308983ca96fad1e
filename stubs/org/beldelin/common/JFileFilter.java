/*
 * Stand-in written for this project: it stands in for the JFileFilter class of the beldelin common
 * library, with only the members that the project calls.
 */
package org.beldelin.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter on one extension, or on several separated by "|" (".csv|.txt"). */
public class JFileFilter extends FileFilter {

    private final String ext;
    private String description;

    public JFileFilter(String ext) {
        this.ext = ext;
        this.description = ext;
    }

    /** Accepts folders and the names that end with one of the extensions, in any case. */
    @Override
    public boolean accept(File f) {
        if(f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        for(String e : ext.split("\\|"))
            if(name.endsWith(e.toLowerCase()))
                return true;
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the extension, e.g. ".svg" */
    public String getType() {
        return ext;
    }
}
