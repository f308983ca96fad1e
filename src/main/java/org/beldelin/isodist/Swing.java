package org.beldelin.isodist;

import java.awt.Component;
import java.awt.Container;

/**
 * Helpers for Swing components.
 */
public class Swing {

    /**
     * Enables or disables the container and every component inside it, recursively.
     */
    public static void setAllEnabled(Container container, boolean enabled) {
        container.setEnabled(enabled);
        for(Component c : container.getComponents()) {
            // JComponent is a Container, so almost every Swing component takes the recursive
            // branch, which enables the component itself too.
            if(c instanceof Container)
                setAllEnabled((Container)c, enabled);
            else
                c.setEnabled(enabled);
        }
    }
}
