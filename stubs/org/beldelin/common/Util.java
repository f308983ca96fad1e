/*
 * Stand-in written for this project: it stands in for the Util class of the beldelin common
 * library, with only the member that the project calls.
 */
package org.beldelin.common;

import java.io.File;

import javax.swing.JFileChooser;

/** Helpers of the user interface. */
public class Util {

    /**
     * Asks for a file to open in the last folder used.
     * @param exts the extensions offered, separated by "|", e.g. ".csv|.txt"
     * @param desc the description of the filter
     * @return the chosen file, or null when cancelled
     */
    public static File getFile(String exts, String desc) {
        JFileChooser dlg = new JFileChooser(Config.getDir());
        JFileFilter filter = new JFileFilter(exts);
        filter.setDescription(desc + " (" + exts.replace("|", ", ") + ")");
        dlg.setFileFilter(filter);
        if(dlg.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            return null;
        Config.setDir(dlg.getCurrentDirectory());
        return dlg.getSelectedFile();
    }
}
