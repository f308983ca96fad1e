/*
 * Shows a modal dialog with the program name, built from App.VERSION, above an OK button. Pressing
 * OK and closing the window both go through doClose, which records the status, hides the dialog
 * and disposes of it. getReturnStatus therefore gives RET_OK only after OK, and RET_CANCEL
 * otherwise.
 */
package org.beldelin.isodist;

/**
 * Modal "A propos..." dialog: the program's name and version, and an OK button that closes it.
 */
public class AboutDlg extends javax.swing.JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    public AboutDlg(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so a caller's setVisible(true) blocks until doClose
        // hides it.
        super(parent, true);
        initComponents();
        // Centring comes after initComponents because its pack fixes the size that the placement
        // depends on.
        setLocationRelativeTo(parent);
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }

    private void initComponents() {

        okButton = new javax.swing.JButton();
        nameLabel = new javax.swing.JLabel();

        setTitle("A propos...");
        // Closing from the window frame records RET_CANCEL, unlike the OK button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        nameLabel.setFont(nameLabel.getFont().deriveFont(java.awt.Font.BOLD));
        nameLabel.setText("IsoDistAngle " + App.VERSION);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label and button share one left-aligned column, with the button pinned to the right edge
        // at 67 pixels wide and a trailing gap of at least 60 that can stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(nameLabel)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 67, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(60, Short.MAX_VALUE))
        );
        // Stacks the label over the button with a fixed 18-pixel gap between them.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(nameLabel)
                .add(18, 18, 18)
                .add(okButton)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_OK);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus) {
        // The status is stored before hiding, so a caller blocked in a modal setVisible(true) can
        // read it as soon as that call returns.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton okButton;

    /**
     * Starts as RET_CANCEL, so a status read before any close reports cancel.
     */
    private int returnStatus = RET_CANCEL;
}
