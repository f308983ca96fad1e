/*
 * Modal dialog that gathers the inputs for a new Project: an origin point layer with an optional
 * id attribute, a destination layer that either reuses the origins or comes from its own file and
 * id attribute, and an optional background layer. Picking an origin or destination file fills the
 * matching id combo box from that file's non-geometry attributes. On OK, okButtonActionPerformed
 * loads each layer with a reader chosen from the file's extension, builds the Project, attaches
 * the background and closes the dialog. The caller then reads getReturnStatus and getNewProject
 * once the dialog is hidden.
 */
package org.beldelin.isodist;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import org.geotools.data.DataStore;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.opengis.feature.type.AttributeType;
import org.beldelin.common.io.IOShape;
import org.beldelin.common.swing.SelectFilePanel;
import org.beldelin.data.IOFeature;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;

/**
 * Boite de dialogue de création d'un nouveau projet :
 *  - fond de carte de superposition (optionnel)
 *  - fichier d'origines des distances
 *  - fichier de destinations des distances
 * 
 */
public class NewProjectDlg extends javax.swing.JDialog {

    /** Constante correspondant au retour de l'annulation de la boite de dialogue */
    public static final int RET_CANCEL = 0;
    /** Constante correspondant au retour de la validation de la boite de dialogue */
    public static final int RET_OK = 1;

    /** Retourne la constante correspondant au retour de la boite de dialogue
     * 
     * @return RET_CANCEL ou RET_OK
     */
    public int getReturnStatus() {
        // Stays RET_CANCEL unless the OK handler reaches doClose(RET_OK); Annuler and the window
        // close button both set RET_CANCEL explicitly.
        return returnStatus;
    }

    /** Retourne la représentation du projet crée
     * 
     * @return le projet créé
     */
    public Project getNewProject() {
        // Can be non-null even when the status is RET_CANCEL: the project is built before the
        // background layer is read, so a background read error followed by Annuler leaves it set.
        // It is null if OK never got as far as building a project.
        return prj;
    }

    /**
     * The dialog is modal (second super argument), so once the caller makes it visible that call
     * blocks until doClose hides it. Centering runs after initComponents because pack there gives
     * the dialog the size that setLocationRelativeTo relies on.
     */
    public NewProjectDlg(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Builds the three titled panels and the button row with the swing-layout GroupLayout and
     * wires each control to its handler below; the initial enabled states set here must agree with
     * the checked same-centroids box.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        originPanel = new javax.swing.JPanel();
        idOrigComboBox = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        originSelectFilePanel = new SelectFilePanel();
        destinationPanel = new javax.swing.JPanel();
        chkDestSameAsOrigin = new javax.swing.JCheckBox();
        idLabel = new javax.swing.JLabel();
        idDestComboBox = new javax.swing.JComboBox<>();
        destSelectFilePanel = new SelectFilePanel();
        fondPanel = new javax.swing.JPanel();
        fondSelectFilePanel = new SelectFilePanel();

        setTitle("Nouveau projet...");
        setLocationByPlatform(true);
        // Closing through the window button goes through doClose like Annuler, so it records
        // RET_CANCEL and disposes the dialog.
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

        cancelButton.setText("Annuler");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        originPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Centro\u00efdes origine"));

        jLabel1.setText("Id");

        originSelectFilePanel.setDescription(" ");
        originSelectFilePanel.setFileDesc("Couche de points");
        // Extensions are separated by '|'; .txt is accepted because both the OK handler and the id
        // handlers treat a .txt name as a plain point text file rather than a feature store.
        originSelectFilePanel.setFileExts(".gpkg|.geojson|.shp|.txt");
        originSelectFilePanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                originSelectFilePanelActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout originPanelLayout = new org.jdesktop.layout.GroupLayout(originPanel);
        originPanel.setLayout(originPanelLayout);
        originPanelLayout.setHorizontalGroup(
            originPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(originPanelLayout.createSequentialGroup()
                .add(12, 12, 12)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(idOrigComboBox, 0, 176, Short.MAX_VALUE)
                .add(111, 111, 111))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, originPanelLayout.createSequentialGroup()
                .add(originSelectFilePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addContainerGap())
        );
        originPanelLayout.setVerticalGroup(
            originPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(originPanelLayout.createSequentialGroup()
                .add(originSelectFilePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(originPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(idOrigComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        destinationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Centro\u00efdes destination"));

        // Checked by default, which is why the destination label, combo box and file panel below
        // start disabled; chkDestSameAsOriginActionPerformed keeps them in step afterwards.
        chkDestSameAsOrigin.setSelected(true);
        chkDestSameAsOrigin.setText("M\u00eame centro\u00efdes que origine");
        chkDestSameAsOrigin.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDestSameAsOrigin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkDestSameAsOriginActionPerformed(evt);
            }
        });

        idLabel.setText("Id");
        idLabel.setEnabled(false);

        idDestComboBox.setEnabled(false);

        destSelectFilePanel.setDescription(" ");
        destSelectFilePanel.setEnabled(false);
        destSelectFilePanel.setFileDesc("Couche de points");
        destSelectFilePanel.setFileExts(".gpkg|.geojson|.shp|.txt");
        destSelectFilePanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                destSelectFilePanelActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout destinationPanelLayout = new org.jdesktop.layout.GroupLayout(destinationPanel);
        destinationPanel.setLayout(destinationPanelLayout);
        destinationPanelLayout.setHorizontalGroup(
            destinationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(destinationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(destinationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(destinationPanelLayout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(idLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(idDestComboBox, 0, 164, Short.MAX_VALUE)
                        .add(111, 111, 111))
                    .add(destinationPanelLayout.createSequentialGroup()
                        .add(chkDestSameAsOrigin)
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, destinationPanelLayout.createSequentialGroup()
                        .add(destSelectFilePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addContainerGap())))
        );
        destinationPanelLayout.setVerticalGroup(
            destinationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(destinationPanelLayout.createSequentialGroup()
                .add(chkDestSameAsOrigin)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(destSelectFilePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(4, 4, 4)
                .add(destinationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(idLabel)
                    .add(idDestComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        fondPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Fond (optionnel)"));

        // This panel gets no action listener: the background file is only read when OK is pressed.
        fondSelectFilePanel.setDescription(" ");
        fondSelectFilePanel.setFileDesc("Couche de fond");
        fondSelectFilePanel.setFileExts(".gpkg|.geojson|.shp|.txt");

        org.jdesktop.layout.GroupLayout fondPanelLayout = new org.jdesktop.layout.GroupLayout(fondPanel);
        fondPanel.setLayout(fondPanelLayout);
        fondPanelLayout.setHorizontalGroup(
            fondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 323, Short.MAX_VALUE)
            .add(fondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(fondPanelLayout.createSequentialGroup()
                    .add(6, 6, 6)
                    .add(fondSelectFilePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(6, 6, 6)))
        );
        fondPanelLayout.setVerticalGroup(
            fondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 53, Short.MAX_VALUE)
            .add(fondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(fondPanelLayout.createSequentialGroup()
                    .add(5, 5, 5)
                    .add(fondSelectFilePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(destinationPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(originPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 67, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelButton))
                    .add(fondPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives OK and Annuler the same width.
        layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(originPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(destinationPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(fondPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; the constructor's centering depends on this
        // size.
        pack();
    }

    /**
     * Enables the destination widgets exactly when the box is unchecked, so a separate destination
     * file and id can only be chosen when destinations differ from origins.
     */
    private void chkDestSameAsOriginActionPerformed(java.awt.event.ActionEvent evt) {
        destSelectFilePanel.setEnabled(!chkDestSameAsOrigin.isSelected());
        idDestComboBox.setEnabled(!chkDestSameAsOrigin.isSelected());
        idLabel.setEnabled(!chkDestSameAsOrigin.isSelected());
    }

    /**
     * Checks that the needed files are chosen, then builds prj and attaches the background. Any
     * read failure shows a message and returns, leaving the dialog open with returnStatus
     * unchanged so the user can correct the choice and press OK again.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        File orig = originSelectFilePanel.getSelectedFile();
        if(orig == null) {
            JOptionPane.showMessageDialog(this, "Veuillez sélectionner un fichier de centroïdes.");
            return;                           
        }
        // The destination file is required only when the box is unchecked; when it is checked, the
        // destination panel and its id combo box are not read at all.
        if(!chkDestSameAsOrigin.isSelected()) {
            if(destSelectFilePanel.getSelectedFile() == null) {
                JOptionPane.showMessageDialog(this, "Veuillez sélectionner un fichier de centroïdes.");
                return;
            }
        }
        
        // The branch depends on the origin file's extension. With separate destinations, the
        // destination file is read by the loader of its own extension.
        if(!orig.getName().toLowerCase().endsWith(".txt")) {
            try {
                // Index 0 of an id combo box is the '(auto)' entry added by the file handlers and
                // is passed on as a null id attribute; any other index passes the chosen attribute
                // name. With the box checked, the one-argument Project constructor receives only
                // the origin features.
                if(chkDestSameAsOrigin.isSelected())
                    prj = new Project(IOFeature.loadFeatures(orig,
                            idOrigComboBox.getSelectedIndex() == 0 ? null : idOrigComboBox.getSelectedItem().toString()));
                else
                    prj = new Project(IOFeature.loadFeatures(orig,
                            idOrigComboBox.getSelectedIndex() == 0 ? null : idOrigComboBox.getSelectedItem().toString()),
                            destSelectFilePanel.getSelectedFile().getName().toLowerCase().endsWith(".txt") ?
                            loadCentroids(destSelectFilePanel.getSelectedFile()) :
                            IOFeature.loadFeatures(destSelectFilePanel.getSelectedFile(),
                            idDestComboBox.getSelectedIndex() == 0 ? null : idDestComboBox.getSelectedItem().toString()));
            } catch (Exception e) {
                // Exception is caught broadly, so a failure while reading either the origin or the
                // destination file ends here with the same message.
                JOptionPane.showMessageDialog(this, "Erreur pendant la lecture du fichier de centroïdes.\n"+e, "Erreur", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            try {
                // A .txt origin always goes through loadCentroids, so its features get ids 1, 2,
                // 3... in file order, and the origin id combo box, which holds only '(auto)' for
                // such a file, is not read.
                if(chkDestSameAsOrigin.isSelected())
                    prj = new Project(loadCentroids(orig));
                else
                    prj = new Project(loadCentroids(orig), destSelectFilePanel.getSelectedFile().getName().toLowerCase().endsWith(".txt") ?
                            loadCentroids(destSelectFilePanel.getSelectedFile()) :
                            IOFeature.loadFeatures(destSelectFilePanel.getSelectedFile(),
                            idDestComboBox.getSelectedIndex() == 0 ? null : idDestComboBox.getSelectedItem().toString()));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Erreur pendant la lecture du fichier de centroïdes.\n"+e, "Erreur", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        
        // The background is read only after prj exists, since setFond is called on it; unlike the
        // centroid step, only IOException is caught here.
        try {
            File fond = fondSelectFilePanel.getSelectedFile();
            if(fond != null) {
                List<? extends Feature> features;
                if(!fond.getName().toLowerCase().endsWith(".txt")) {
                    // A non-.txt background is loaded as a feature layer without an id attribute.
                    features = IOFeature.loadFeatures(fond);  
                } else {
                    // A .txt background is read as one geometry and wrapped in a single feature
                    // named Fond, so the list given to setFond then has exactly one element.
                    Geometry geom = IOShape.loadTextFile(fond.getAbsolutePath());
                    features = Arrays.asList(new DefaultFeature("Fond", geom));
                }   
                prj.setFond(features);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Erreur pendant la lecture du fichier de fond.\n"+e, "Erreur", JOptionPane.ERROR_MESSAGE);
            // Returning here keeps the dialog open while prj already holds the project built
            // above; the next OK rebuilds it from scratch.
            return;
        }
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * Rebuilds the origin id choices each time a file is picked: '(auto)' first, then every
     * non-geometry attribute name of the file's first feature type, in schema order. For example,
     * attributes geometry, CODE, NAME give '(auto)', CODE, NAME, so index 2 selects NAME. On a
     * read error the message is shown and the previous model is kept, because setModel is never
     * reached.
     */
    private void originSelectFilePanelActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            DefaultComboBoxModel idModel = new DefaultComboBoxModel();
            idModel.addElement("(auto)");
            File f = originSelectFilePanel.getSelectedFile();
            // Text files have no schema to read, so only '(auto)' is offered for them, which
            // matches the OK handler ignoring the id for text origins.
            if(!f.getName().toLowerCase().endsWith(".txt")) {
                DataStore datastore = IOFeature.getDataStore(f);
                // Only the first type name reported by the store is used, so a file holding
                // several layers offers the attributes of that first layer only.
                List<AttributeType> attrs = datastore.getSchema(datastore.getNames().get(0)).getTypes();
                for(AttributeType attr : attrs) {
                    if(!Geometry.class.isAssignableFrom(attr.getBinding()))
                        idModel.addElement(attr.getName().getLocalPart());
                }
            }
            idOrigComboBox.setModel(idModel);

        } catch (IOException ex) {
            Logger.getLogger(NewProjectDlg.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error while loading the file.\n Details : "+ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same as the origin handler but for idDestComboBox; a .txt destination is likewise read by
     * loadCentroids on OK, so its id choice is not used either.
     */
    private void destSelectFilePanelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_destSelectFilePanelActionPerformed
        try {
            DefaultComboBoxModel idModel = new DefaultComboBoxModel();
            idModel.addElement("(auto)");
            File f = destSelectFilePanel.getSelectedFile();
            if(!f.getName().toLowerCase().endsWith(".txt")) {
                DataStore datastore = IOFeature.getDataStore(f);
                List<AttributeType> attrs = datastore.getSchema(datastore.getNames().get(0)).getTypes();
                for(AttributeType attr : attrs) {
                    if(!Geometry.class.isAssignableFrom(attr.getBinding()))
                        idModel.addElement(attr.getName().getLocalPart());
                }
            }
            idDestComboBox.setModel(idModel);

        } catch (IOException ex) {
            Logger.getLogger(NewProjectDlg.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error while loading the file.\n Details : "+ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_destSelectFilePanelActionPerformed

    /**
     * Single exit path for OK, Annuler and the window close button: the status is stored before
     * hiding, so when the caller's blocked setVisible call returns, the status is already set;
     * dispose then releases the window's native resources.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox chkDestSameAsOrigin;
    private SelectFilePanel destSelectFilePanel;
    private javax.swing.JPanel destinationPanel;
    private javax.swing.JPanel fondPanel;
    private SelectFilePanel fondSelectFilePanel;
    /**
     * Raw JComboBox whose items are Strings ('(auto)' or attribute names), read back through
     * getSelectedItem().toString().
     */
    private javax.swing.JComboBox idDestComboBox;
    private javax.swing.JLabel idLabel;
    private javax.swing.JComboBox idOrigComboBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel originPanel;
    private SelectFilePanel originSelectFilePanel;
    // End of variables declaration//GEN-END:variables
    private int returnStatus = RET_CANCEL;
    /**
     * Written by okButtonActionPerformed and returned by getNewProject.
     */
    private Project prj;

    /**
     * Reads a point text file through IOShape.loadPointTextFile and turns each point into a
     * feature whose id is its 1-based position: the third point in the file becomes feature "3" at
     * that point's x and y. Any IOException from the reader reaches the OK handler's catch.
     */
    private ArrayList<Feature> loadCentroids(File file) throws IOException {
        ArrayList<Point2D> points = IOShape.loadPointTextFile(file.getAbsolutePath());
        GeometryFactory factory = new GeometryFactory();
        ArrayList<Feature> features = new ArrayList<>();

        for(int i = 0; i < points.size(); i++) {
            Point2D p = points.get(i);
            // Only x and y are copied into the JTS point; no z value is set.
            features.add(new DefaultFeature(""+(i+1), factory.createPoint(new Coordinate(p.getX(), p.getY()))));
        }
        return features;
    }

}
