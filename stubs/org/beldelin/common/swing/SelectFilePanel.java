/*
 * Stand-in written for this project: it stands in for the SelectFilePanel class of the beldelin
 * common library, with only the members that the project calls.
 */
package org.beldelin.common.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.beldelin.common.Util;

/**
 * A label, a path field and a "..." button that opens a file chooser. Choosing a file fills the
 * field and fires an ActionEvent to the listeners.
 */
public class SelectFilePanel extends JPanel {

    private final JLabel label = new JLabel();
    private final JTextField pathField = new JTextField(20);
    private final JButton button = new JButton("...");
    private String fileDesc = "";
    private String fileExts = "";

    public SelectFilePanel() {
        super(new BorderLayout(4, 0));
        add(label, BorderLayout.WEST);
        add(pathField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                File f = Util.getFile(fileExts, fileDesc);
                if(f == null)
                    return;
                pathField.setText(f.getAbsolutePath());
                ActionEvent event = new ActionEvent(SelectFilePanel.this, ActionEvent.ACTION_PERFORMED, f.getAbsolutePath());
                for(ActionListener l : listenerList.getListeners(ActionListener.class))
                    l.actionPerformed(event);
            }
        });
    }

    public void setDescription(String description) {
        label.setText(description);
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    /** @param fileExts the extensions offered, separated by "|" */
    public void setFileExts(String fileExts) {
        this.fileExts = fileExts;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /** @return the file in the field, or null when the field is empty */
    public File getSelectedFile() {
        String path = pathField.getText().trim();
        return path.isEmpty() ? null : new File(path);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        pathField.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
