package org.beldelin.isodist;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** DistDlg enables its reference matrix panel, and all inside it, only with "Autres". */
public class SwingTest {

    @Test
    void setAllEnabledReachesNestedComponents() {
        JPanel panel = new JPanel();
        JPanel inner = new JPanel();
        JButton button = new JButton();
        inner.add(button);
        panel.add(inner);
        panel.add(new JLabel());
        Swing.setAllEnabled(panel, false);
        assertFalse(panel.isEnabled() || inner.isEnabled() || button.isEnabled() || panel.getComponent(1).isEnabled());
        Swing.setAllEnabled(panel, true);
        assertTrue(button.isEnabled() && panel.getComponent(1).isEnabled());
    }
}
