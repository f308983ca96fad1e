/*
 * Shows a modal Swing dialog that collects the settings for an iso computation on a Project and
 * then starts it. The constructor reads the project's chosen methods, scale type, origin and
 * isoline step into the controls, then calls the checkbox handlers so the enable rules and the
 * origin list match those values. After that, each checkbox and radio handler recomputes which
 * other controls are usable, and refreshList rebuilds the origin choices whenever the selected
 * methods change. On "Lancer" the dialog checks the input, calls performIso on the project, stores
 * the isoline step and closes with RET_OK. Cancel and the window close button both close with
 * RET_CANCEL.
 */
package org.beldelin.isodist;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TraitementDlg extends JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /**
     * The project whose settings fill the controls and which okButtonActionPerformed updates and
     * runs; it is read by almost every handler, so it must be set before initComponents wires the
     * listeners.
     */
    Project project;
    /**
     * Whether the matrix-relative scale may be offered; it gates globalNormRadioButton in
     * distCheckBoxActionPerformed and the restore in the constructor, and it stays false for a
     * project that is not of distance type.
     */
    boolean globalNorm;

    /** Creates new form TraitementDlg */
    public TraitementDlg(java.awt.Frame parent, Project prj) {
        // Passing true makes the dialog modal, so a caller that shows it is blocked until doClose
        // hides it and can then read getReturnStatus.
        super(parent, true);
        project = prj;
        initComponents();
        setLocationRelativeTo(parent);

        // Because && binds tighter than ||, this reads as multi-individual OR (both matrices
        // complete), so a single-individual project needs both matrices complete to allow the
        // global scale.
        if(project.isTypeDist())
            globalNorm = project.isMultiIndividu() || project.getMatrixDist().isComplete() && project.getMatrixDistRef().isComplete();

        // A checkbox disabled here is still checked below if the project's flags contain its
        // method, so the enabled state and the selected state are set independently.
        distCheckBox.setEnabled(project.isTypeDist());
        angleCheckBox.setEnabled(project.isTypeAngle());

        // The project stores the computed methods as bit flags. okButtonActionPerformed builds
        // the same encoding, so both selected gives ISODIST | ISOANGLE.
        distCheckBox.setSelected((project.getIsoCalc() & Project.ISODIST) != 0);
        angleCheckBox.setSelected((project.getIsoCalc() & Project.ISOANGLE) != 0);

        // doClick is used instead of setSelected so each radio's action listener runs and updates
        // the scale field; the stored user value is written first so the field shows it.
        if(project.getTypeNorm() == Project.USER_NORM) {
            normTextField.setText(""+project.getNorm());
            userNormRadioButton.doClick();
        } else if(project.getTypeNorm() == Project.LOCAL_NORM) {
            localNormRadioButton.doClick();
        } else if(project.getTypeNorm() == Project.GLOBAL_NORM && globalNorm) {
            globalNormRadioButton.doClick();
        }
        // setSelected fires no action events, so this call applies the distance-dependent enable
        // rules and fills the origin list through refreshList, which replaces the placeholder
        // items.
        distCheckBoxActionPerformed(null);

        // This must follow the list rebuild; a non-editable combo ignores an item that is not in
        // its list, so an origin that is no longer possible leaves the first item selected.
        origComboBox.setSelectedItem(project.getOriginInd());
        isochroneCheckBox.setSelected(project.hasIsoChrone());
        stepTextField.setText(String.valueOf(project.getSizeIsoChrone()));
        // Applies the step field's enabled state now that the isoline checkbox has its stored
        // value.
        isochroneCheckBoxActionPerformed(null);
    }

    /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        // Stays RET_CANCEL unless okButtonActionPerformed gets through all of its checks.
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel1 = new JPanel();
        distCheckBox = new JCheckBox();
        angleCheckBox = new JCheckBox();
        userNormRadioButton = new JRadioButton();
        localNormRadioButton = new JRadioButton();
        globalNormRadioButton = new JRadioButton();
        isochroneCheckBox = new JCheckBox();
        stepLabel = new JLabel();
        stepTextField = new JTextField();
        jLabel2 = new JLabel();
        normTextField = new JTextField();
        origComboBox = new JComboBox<>();
        jLabel1 = new JLabel();

        setTitle("Paramètres..."); // NOI18N
        // Closing the window from its frame is handled like the cancel button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("Lancer"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Annuler"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Paramètres")); // NOI18N

        distCheckBox.setText("Isodistance"); // NOI18N
        distCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        distCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                distCheckBoxActionPerformed(evt);
            }
        });

        angleCheckBox.setText("Isoangle"); // NOI18N
        angleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        angleCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                angleCheckBoxActionPerformed(evt);
            }
        });

        // The group keeps the three scale radios mutually exclusive; none is selected until the
        // constructor clicks one.
        buttonGroup.add(userNormRadioButton);
        userNormRadioButton.setText("Absolu"); // NOI18N
        userNormRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        userNormRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                userNormRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup.add(localNormRadioButton);
        localNormRadioButton.setText("Relatif au vecteur"); // NOI18N
        localNormRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        localNormRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                localNormRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup.add(globalNormRadioButton);
        globalNormRadioButton.setText("Relatif à la matrice"); // NOI18N
        globalNormRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        globalNormRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                globalNormRadioButtonActionPerformed(evt);
            }
        });

        isochroneCheckBox.setText("Isolignes"); // NOI18N
        isochroneCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        isochroneCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                isochroneCheckBoxActionPerformed(evt);
            }
        });

        stepLabel.setText("Pas"); // NOI18N

        jLabel2.setText("Echelle"); // NOI18N

        normTextField.setHorizontalAlignment(JTextField.TRAILING);
        // The scale field starts as "1" and disabled; only the user-scale radio enables it, and OK
        // treats that enabled state as the sign of a user-defined scale.
        normTextField.setText("1"); // NOI18N
        normTextField.setEnabled(false);

        // In the panel, the left column holds the distance box with the three radios indented 17
        // pixels below it, and the right column holds the isoline box with its step field; the
        // angle box and the scale field share the bottom row.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(distCheckBox)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(17, 17, 17)
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(localNormRadioButton)
                                    .add(userNormRadioButton)
                                    .add(globalNormRadioButton))))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(isochroneCheckBox)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(17, 17, 17)
                                .add(stepLabel)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(stepTextField, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(angleCheckBox)
                        .add(49, 49, 49)
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(normTextField)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(distCheckBox)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(userNormRadioButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(localNormRadioButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(globalNormRadioButton)
                        .addPreferredGap(LayoutStyle.RELATED, 15, Short.MAX_VALUE)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(angleCheckBox)
                            .add(jLabel2)
                            .add(normTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(isochroneCheckBox)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(stepLabel)
                            .add(stepTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        // These placeholder items are replaced by refreshList before the dialog is shown.
        origComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // The listener also fires on changes made in code, such as adding items or
        // setSelectedItem, so its handler can run while the list is being rebuilt.
        origComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                origComboBoxActionPerformed(evt);
            }
        });

        jLabel1.setText("Point origine"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(8, 8, 8)
                        .add(origComboBox, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                    .add(2, layout.createSequentialGroup()
                        .add(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancelButton)))
                .addContainerGap())
        );

        // Gives the two buttons the same width.
        layout.linkSize(new Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(origComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        pack();
    }

    /**
     * The step is only editable when both distance and isolines are checked, so isolines have no
     * effect on an angle-only computation.
     */
    private void isochroneCheckBoxActionPerformed(ActionEvent evt) {
        stepTextField.setEnabled(distCheckBox.isSelected() && isochroneCheckBox.isSelected());
        stepLabel.setEnabled(distCheckBox.isSelected() && isochroneCheckBox.isSelected());
    }

    /**
     * The set of possible origins depends on which methods are checked, so the list is rebuilt.
     */
    private void angleCheckBoxActionPerformed(ActionEvent evt) {
        refreshList();
    }

    /**
     * Central enable rule for the distance options: the vector-relative scale is unavailable for
     * multi-individual projects and the matrix-relative one needs globalNorm; disabling a radio
     * does not deselect it.
     */
    private void distCheckBoxActionPerformed(ActionEvent evt) {
        userNormRadioButton.setEnabled(distCheckBox.isSelected());
        localNormRadioButton.setEnabled(distCheckBox.isSelected() && !project.isMultiIndividu());
        globalNormRadioButton.setEnabled(distCheckBox.isSelected() && globalNorm);
        isochroneCheckBox.setEnabled(distCheckBox.isSelected());
        isochroneCheckBoxActionPerformed(evt);
        // The field is editable only for a user-defined scale while distance is checked, which is
        // the condition OK uses to pick USER_NORM.
        normTextField.setEnabled(distCheckBox.isSelected() && userNormRadioButton.isSelected());
        refreshList();
    }

    /**
     * Validates, builds the method flags, parses the numbers, chooses the scale type, runs the
     * computation, then stores the step; for example, distance checked, "Absolu" selected and
     * "2.5" typed give ISODIST, USER_NORM and setNorm(2.5) before performIso.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        // At least one method must be chosen, so type below is never NONE.
        if(!distCheckBox.isSelected() && !angleCheckBox.isSelected()) {
            JOptionPane.showMessageDialog(this, "Il faut sélectionner au moins une méthode distance ou angle.", "Attention", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The selection is null when the method combination has no possible origin and the list is
        // empty.
        if(origComboBox.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Vous devez sélectionner un point d'origine.", "Attention", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Same bit encoding as the project's iso flags.
        int type = Project.NONE;
        if(distCheckBox.isSelected())
            type += Project.ISODIST;
        if(angleCheckBox.isSelected())
            type += Project.ISOANGLE;
        // The scale and the step are read before anything changes, so a value that is not a
        // number leaves the dialog open with a message.
        double norm = 0, step = 0;
        try {
            if(normTextField.isEnabled())
                norm = Double.parseDouble(normTextField.getText());
            if(isochroneCheckBox.isSelected())
                step = Double.parseDouble(stepTextField.getText());
        } catch(NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "L'échelle et le pas doivent être des nombres.", "Attention", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Only the user-defined case, whose field is then enabled, copies the text field into the
        // project.
        int typeNorm;
        // The local radio is checked first, then global; the user case is recognised by the
        // enabled field instead of its radio.
        if(localNormRadioButton.isSelected())
            typeNorm = Project.LOCAL_NORM;
        else if(globalNormRadioButton.isSelected())
            typeNorm = Project.GLOBAL_NORM;
        else if(normTextField.isEnabled()) {
            typeNorm = Project.USER_NORM;
            project.setNorm(norm);
        } else
            typeNorm = Project.NO_NORM;

        // The user norm value is stored on the project before this call. The isoline step is
        // set only after it returns.
        project.performIso(type, origComboBox.getSelectedItem(), typeNorm);

        // Storing 0 when isolines are unchecked replaces any earlier step, whatever the step field
        // still contains.
        if(isochroneCheckBox.isSelected())
            project.setSizeIsoChrone(step);
        else
            project.setSizeIsoChrone(0);
        // Only a completed run reaches this point, so RET_OK means performIso was called.
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * Shows the matrix-relative scale for the current origin; Locale.US keeps a decimal point, and
     * "%g" gives six significant digits, e.g. 1234.5 becomes "1234.50"; the field is disabled, so
     * OK does not parse this text.
     */
    private void globalNormRadioButtonActionPerformed(ActionEvent evt) {
        normTextField.setText(String.format(Locale.US, "%g", project.calcNorm(Project.GLOBAL_NORM, project.getIndOrigin(origComboBox.getSelectedItem()))));
        normTextField.setEnabled(false);
    }

    /**
     * Shows the vector-relative scale for the current origin and re-evaluates isolines: for a
     * multi-individual project they need the user scale, and since this radio is now selected the
     * condition reduces to distance checked and a single-individual project.
     */
    private void localNormRadioButtonActionPerformed(ActionEvent evt) {
        normTextField.setText(String.format(Locale.US, "%g", project.calcNorm(Project.LOCAL_NORM, project.getIndOrigin(origComboBox.getSelectedItem()))));
        normTextField.setEnabled(false);
        isochroneCheckBox.setEnabled(distCheckBox.isSelected() && (!project.isMultiIndividu() || userNormRadioButton.isSelected()));
        isochroneCheckBoxActionPerformed(evt);
    }

    /**
     * The field keeps whatever text it had, the stored value or the last computed scale, as the
     * editable starting point; with this radio selected, isolines become available whenever
     * distance is checked.
     */
    private void userNormRadioButtonActionPerformed(ActionEvent evt) {
        normTextField.setEnabled(true);
        isochroneCheckBox.setEnabled(distCheckBox.isSelected() && (!project.isMultiIndividu() || userNormRadioButton.isSelected()));
        isochroneCheckBoxActionPerformed(evt);
    }

    /**
     * Keeps the displayed vector-relative scale in step with the origin; index -1 occurs while the
     * list is empty during a rebuild, when there is no origin to compute for, and only the local
     * case is refreshed here.
     */
    private void origComboBoxActionPerformed(ActionEvent evt) {
        if(localNormRadioButton.isSelected() && origComboBox.getSelectedIndex() != -1)
            localNormRadioButtonActionPerformed(null);
    }

    /**
     * The status is set before hiding, so a caller released from the modal wait already sees the
     * final value.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    /**
     * Uses the same flag sum as okButtonActionPerformed; with neither box checked the project is
     * asked for NONE, and removeAllItems drops the previous selection, so after a method change
     * the first new origin is selected.
     */
    private void refreshList() {
        int type = Project.NONE;
        if(distCheckBox.isSelected())
            type += Project.ISODIST;
        if(angleCheckBox.isSelected())
            type += Project.ISOANGLE;
        List lst = project.getPossibleOrigin(type);

        origComboBox.removeAllItems();
        for(Object o : lst)
            origComboBox.addItem(o);        
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox angleCheckBox;
    private ButtonGroup buttonGroup;
    private JButton cancelButton;
    private JCheckBox distCheckBox;
    private JRadioButton globalNormRadioButton;
    private JCheckBox isochroneCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JRadioButton localNormRadioButton;
    private JTextField normTextField;
    private JButton okButton;
    /**
     * Holds the origin objects returned by getPossibleOrigin, which are passed back to the project
     * in getIndOrigin and performIso.
     */
    private JComboBox origComboBox;
    private JLabel stepLabel;
    private JTextField stepTextField;
    private JRadioButton userNormRadioButton;
    // End of variables declaration//GEN-END:variables

    private int returnStatus = RET_CANCEL;
}
