/*
 * Stand-in written for this project: it stands in for the Config class of the beldelin common
 * library, with only the members that the project calls.
 */
package org.beldelin.common;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JProgressBar;

/** Settings of the program, kept with java.util.prefs, and the progress bar of long tasks. */
public class Config {

    private static Preferences prefs;
    private static JProgressBar progressBar;

    /** Keeps the settings under the node of the given class's package. */
    public static void setNodeClass(Class<?> cls) {
        prefs = Preferences.userNodeForPackage(cls);
    }

    /** Keeps the progress bar that long tasks report to. */
    public static void setProgressBar(JProgressBar bar) {
        progressBar = bar;
    }

    /** @return the folder a file was last chosen in, else the user's home */
    public static File getDir() {
        String home = System.getProperty("user.home");
        return new File(prefs == null ? home : prefs.get("dir", home));
    }

    /** Records the folder a file was chosen in. */
    static void setDir(File dir) {
        if(prefs != null)
            prefs.put("dir", dir.getAbsolutePath());
    }
}
