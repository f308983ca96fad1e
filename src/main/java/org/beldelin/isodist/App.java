/*
 * Main Swing window that walks a user through loading origin and destination positions into a
 * Project, importing distance and/or angle matrices, running the processing, then viewing and
 * exporting the results. The Project sits in a field that every menu action reads. refreshMenu
 * derives which entries are enabled from its state, so the matrix entries need a loaded project,
 * launching needs a distance or angle type, and indices and export need isIsoCalc. createLayers
 * rebuilds the whole map layer tree from the project. addView and refreshView swap only the layers
 * for the selected individual, tracked in indLayers.
 */
package org.beldelin.isodist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.beldelin.common.Config;
import org.beldelin.common.JFileFilter;
import org.beldelin.data.IOFeature;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.drawshape.EllipseShape;
import org.beldelin.drawshape.PointShape;
import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.beldelin.drawshape.layer.DefaultLayer;
import org.beldelin.drawshape.layer.FeatureLayer;
import org.beldelin.drawshape.layer.Layer;
import org.beldelin.drawshape.style.FeatureStyle;
import org.beldelin.drawshape.style.PointStyle;
import org.beldelin.drawshape.style.SimpleStyle;
import org.beldelin.drawshape.style.VectorStyle;
import org.beldelin.drawshape.ui.MapViewer;

public class App extends javax.swing.JFrame {

    public static final String VERSION = "1.3";

    /**
     * Null until a project is loaded through the positions dialog; the enabled-state rules in
     * refreshMenu keep most actions unreachable while it is null.
     */
    Project project;
    File projectFile;
    /**
     * Individual currently displayed: 0 stands for all individuals ("Tous"), otherwise the 1-based
     * number chosen in the individuals dialog.
     */
    private int indView;
    /**
     * The layers most recently added by addView, kept so refreshView can remove exactly those from
     * the map before adding the new selection.
     */
    private List<Layer> indLayers;

    /** Creates new form App */
    public App() {
        // Must run before refreshMenu, which reads exportMenuItem and individuMenuItem created
        // here.
        initComponents();
        
        this.setTitle("IsoDistAngle " + VERSION);
        mapViewer.putAddLayerButton();
        mapViewer.disableInfoPanel();
        // With no project yet, this disables the matrix, launch, indices, export and individuals
        // entries.
        refreshMenu();
        indLayers = new ArrayList<Layer>();

        // The progress bar is shared through Config so code outside this window can report
        // progress in the viewer.
        Config.setProgressBar(mapViewer.getProgressBar());
    }

    private void initComponents() {
        mapViewer = new MapViewer();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newMenuItem = new JMenuItem();
        exportMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        exitMenuItem = new JMenuItem();
        matrixMenu = new JMenu();
        distMenuItem = new JMenuItem();
        angleMenuItem = new JMenuItem();
        calcMenuItem = new JMenuItem();
        viewMenu = new JMenu();
        indiceMenuItem = new JMenuItem();
        individuMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        aboutMenuItem = new JMenuItem();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationByPlatform(true);

        fileMenu.setText("Fichier");

        newMenuItem.setText("Charger les positions");
        newMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(newMenuItem);

        exportMenuItem.setText("Exporter...");
        exportMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exportMenuItem);

        fileMenu.add(jSeparator3);

        exitMenuItem.setText("Quitter");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        matrixMenu.setText("Matrice");

        // The action fields are initialised by field initialisers, which run before the
        // constructor body, so they already exist when set on the menu items here.
        distMenuItem.setAction(distAction);
        matrixMenu.add(distMenuItem);

        angleMenuItem.setAction(angleAction);
        matrixMenu.add(angleMenuItem);

        calcMenuItem.setAction(launchAction);
        matrixMenu.add(calcMenuItem);

        menuBar.add(matrixMenu);

        viewMenu.setText("Affichage");

        indiceMenuItem.setAction(indiceAction);
        // Setting the text after setAction replaces the action's name "Indices..." as shown on
        // this item.
        indiceMenuItem.setText("Indices");
        viewMenu.add(indiceMenuItem);

        individuMenuItem.setText("Individus...");
        individuMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                individuMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(individuMenuItem);

        menuBar.add(viewMenu);

        helpMenu.setText("?");

        aboutMenuItem.setText("A propos...");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Uses the swing-layout GroupLayout so the map viewer fills the content pane in both
        // directions, with a preferred height of 391.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mapViewer, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mapViewer, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Builds the choice list from the individual count, e.g. 3 individuals gives
     * {"Tous","1","2","3"}, and preselects the current view; the menu item is only enabled for
     * multi-individual projects that are already processed.
     */
    private void individuMenuItemActionPerformed(ActionEvent evt) {
        String[] tab = new String[project.getNbIndividu()+1];
        tab[0] = "Tous";
        for(int i = 1; i <= project.getNbIndividu(); i++){
            tab[i] = String.valueOf(i);
        }
        String sel = "Tous";
        if(indView > 0)
            sel = String.valueOf(indView);
        sel = (String)JOptionPane.showInputDialog(this, "Individu à afficher", "Individus...",
                JOptionPane.QUESTION_MESSAGE, null, tab, sel);
        // The dialog returns null on cancel, which leaves the current view untouched.
        if(sel != null) {
            if(sel.equals("Tous"))
                indView = 0;
            else
                indView = Integer.parseInt(sel);
            refreshView();
        }
    }

    private void aboutMenuItemActionPerformed(ActionEvent evt) {
        new AboutDlg(this).setVisible(true);
    }

    /**
     * The chosen filter supplies the extension, and the branch is then picked from the final file
     * name's ending.
     */
    private void exportMenuItemActionPerformed(ActionEvent evt) {
        JFileChooser dlg = new JFileChooser(Config.getDir());

        dlg.setAcceptAllFileFilterUsed(false);
        JFileFilter filter = new JFileFilter(".txt");
        filter.setDescription("Fichier texte (*.txt)");
        dlg.addChoosableFileFilter(filter);
        filter = new JFileFilter(".svg");
        filter.setDescription("Fichier SVG (*.svg)");
        dlg.addChoosableFileFilter(filter);
        filter = new JFileFilter(".shp");
        filter.setDescription("Shapefile (*.shp)");
        dlg.addChoosableFileFilter(filter);

        if(dlg.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
            return;

        String fileName;

        fileName = dlg.getSelectedFile().getAbsolutePath();
        // The extension is appended when missing, e.g. "res" under the text filter becomes
        // "res.txt"; "a.shp" typed under the text filter becomes "a.shp.txt" and so goes to the
        // text export.
        if(!fileName.endsWith(((JFileFilter)dlg.getFileFilter()).getType()))
            fileName += ((JFileFilter)dlg.getFileFilter()).getType();

        // Relies on the iso point array and getDestPoints sharing the same index order: a null
        // entry at index i is replaced by a plain feature built from destination i's id and
        // geometry, so one feature is written per array slot.
        if(fileName.endsWith(".shp")) {
            Feature[] points = project.getIsoPoint(1);
            List<Feature> features = new ArrayList<Feature>(points.length);
            int i = 0;
            for(Feature p : points) {
                if(p == null) {
                    Feature f = project.getDestPoints().get(i);
                    p = new DefaultFeature(f.getId(), f.getGeometry());
                }
                features.add(p);
                i++;
            }
            try {
                IOFeature.saveFeatures(features, new File(fileName));
            } catch (IOException ex) {
                Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Impossible d'exporter les points !\n"+ex, "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else if(fileName.endsWith(".svg")) {
            try {
                mapViewer.getMap().exportSvg(new File(fileName));
            } catch (Exception ex) {
                Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Impossible d'exporter la carte\n"+ex, "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // Only the text branch checks processing here; the export item itself is enabled only
            // once isIsoCalc holds.
            if(!project.isIsoCalc()){
                JOptionPane.showMessageDialog(this, "Il faut tout d'abord lancer le traitement d'isodistance.", "Export impossible", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            try {
                project.exportProject(fileName);
            } catch (Exception e) {
                Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, e);
                JOptionPane.showMessageDialog(this, "Impossible d'exporter les résultats !\n"+e, "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Cancelling keeps the current project; accepting replaces it, resets the view to all
     * individuals and rebuilds every layer before the menus are re-evaluated.
     */
    private void newMenuItemActionPerformed(ActionEvent evt) {
        NewProjectDlg dlg = new NewProjectDlg(this);
        dlg.setVisible(true);
        if(dlg.getReturnStatus() == NewProjectDlg.RET_CANCEL)
            return;
        project = dlg.getNewProject();
        indView = 0;
        createLayers();
        refreshMenu();
    }

    private void exitMenuItemActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    public static void main(String args[]) {
        try {
        // A failure to apply the system look and feel is only logged, and the default one stays in
        // use.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch ( ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException ex) {
            Logger.getLogger(App.class.getName()).log( Level.WARNING, null, ex);
        }

        // Set before the window is built so Config calls made while constructing App already use
        // this class.
        Config.setNodeClass(App.class);
        
        // The window is created on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new App().setVisible(true);
            }
        });
    }

    /**
     * Enabling rules: matrix import needs a project, launching needs at least one of the distance
     * or angle types, and indices and export need processed results; the individuals entry also
     * needs several individuals.
     */
    private void refreshMenu() {
        distAction.setEnabled(project != null);
        angleAction.setEnabled(project != null);
        launchAction.setEnabled(project != null && (project.isTypeDist() || project.isTypeAngle()));
        indiceAction.setEnabled(project != null && project.isIsoCalc());
        exportMenuItem.setEnabled(project != null && project.isIsoCalc());
        individuMenuItem.setEnabled(project != null && project.isIsoCalc() && project.isMultiIndividu());
    }

    /**
     * Removes the previous individual's layers from the viewer's root group, then adds fresh ones
     * for indView to that same group.
     */
    private void refreshView() {
        for(Layer l : indLayers)
            mapViewer.getLayers().removeLayer(l);
        indLayers.clear();
        addView(indView, mapViewer.getLayers());
    }

    /**
     * Each addLayerFirst call puts its layer ahead of those added earlier, so later layers come
     * first in the group. Before processing only the raw origins and destinations are shown;
     * afterwards the results replace them.
     */
    private void createLayers() {
        DefaultGroupLayer layers = new DefaultGroupLayer("Couches", true);
        if(project.hasFond())
            layers.addLayerFirst(new FeatureLayer("Fond", project.getFond(), new FeatureStyle(null, Color.blue)));
        
        if(project.isIsoCalc()) {
            if(project.hasIsoChrone())
                layers.addLayerFirst(new DefaultLayer("Isolignes", project.getIsoChrone(), new SimpleStyle(Color.GRAY)));
            layers.addLayerFirst(new FeatureLayer("Destinations originelles", project.getDestPoints(), new PointStyle(Color.GRAY, 1f, Color.red, "(Id)")));
            layers.addLayerFirst(new FeatureLayer("Origine", Arrays.asList(project.getOriginPoint()), new PointStyle(Color.GRAY, 1f, Color.blue, "(Id)")));

            if(project.isMultiIndividu()) {
                ArrayList<PointShape> centres = project.getCentreMoyen();
                // Removes only the first null entry, if there is one.
                centres.remove(null);
                layers.addLayerFirst(new DefaultLayer("Centre moyen", centres, new PointStyle(Color.GRAY, Color.YELLOW.darker())));
                ArrayList<EllipseShape> ellipses = project.getEllipse();
                while(ellipses.remove(null));
                layers.addLayerFirst(new DefaultLayer("Ellipse", ellipses, new SimpleStyle(Color.YELLOW.darker())));
            }
            // Callers reset indView to 0 first, so a rebuilt tree starts by showing all
            // individuals.
            addView(indView, layers);
        } else {
            layers.addLayerFirst(new FeatureLayer("Origines", project.getStartPoints(), new PointStyle(Color.GRAY, 1f, Color.blue, "(Id)")));
            layers.addLayerFirst(new FeatureLayer("Destinations", project.getDestPoints(), new PointStyle(Color.GRAY, 1f, Color.red, "(Id)")));
        }
        
        mapViewer.setRootLayer(layers);
        mapViewer.setTreeLayerVisible(true);
    }

    /**
     * Adds three layers for individual ind, 0 meaning all: displacement vectors shown, near and
     * far destinations hidden until the user turns them on in the layer tree. Each one is recorded
     * in indLayers for later removal.
     */
    private void addView(int ind, DefaultGroupLayer layers) {
        Layer l;
        l = new DefaultLayer("Vecteurs déplacement", project.getVector(ind), new VectorStyle(Color.magenta, Color.magenta.darker()));
        indLayers.add(l);
        layers.addLayerFirst(l);

        l = new FeatureLayer("Destinations rapprochées", project.getNearIsoPoint(ind), new PointStyle(Color.GRAY, 1f, Color.green.darker(), "(Id)"));
        l.setVisible(false);
        indLayers.add(l);
        layers.addLayerFirst(l);

        l = new FeatureLayer("Destinations éloignées", project.getFarIsoPoint(ind), new PointStyle(Color.GRAY, 1f, Color.cyan.darker(), "(Id)"));
        l.setVisible(false);
        indLayers.add(l);
        layers.addLayerFirst(l);
    }

    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenuItem angleMenuItem;
    private javax.swing.JMenuItem calcMenuItem;
    private javax.swing.JMenuItem distMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem exportMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem indiceMenuItem;
    private javax.swing.JMenuItem individuMenuItem;
    private javax.swing.JSeparator jSeparator3;
    private MapViewer mapViewer;
    private javax.swing.JMenu matrixMenu;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenu viewMenu;


    /**
     * The distance type is added before the dialog opens so DistDlg works on a project of that
     * type, and removed afterwards if no distance matrix was kept. The menus are refreshed only
     * when the dialog ends with OK.
     */
    private AbstractAction distAction = new AbstractAction("Distances",
            new ImageIcon(getClass().getResource("/org/beldelin/isodist/img/matrix.gif"))) {

        public void actionPerformed(ActionEvent e) {
            if(!project.isTypeDist())
                project.addType(Project.ISODIST);
            DistDlg dlg = new DistDlg(App.this, project);
            dlg.setVisible(true);
            if(project.getMatrixDist().isEmpty())
                project.removeType(Project.ISODIST);
            if(dlg.getReturnStatus() == DistDlg.RET_OK)
                refreshMenu();
        }
    };

    /**
     * Same sequence as the distance action, applied to the angle type and angle matrix.
     */
    private AbstractAction angleAction= new AbstractAction("Angles",
            new ImageIcon(getClass().getResource("/org/beldelin/isodist/img/matrix.gif"))) {

        public void actionPerformed(ActionEvent e) {
            if(!project.isTypeAngle())
                project.addType(Project.ISOANGLE);
            AngleDlg dlg = new AngleDlg(App.this, project);
            dlg.setVisible(true);
            if(project.getMatrixAngle().isEmpty())
                project.removeType(Project.ISOANGLE);
            if(dlg.getReturnStatus() == AngleDlg.RET_OK)
                refreshMenu();
        }
    };

    /**
     * Guards against launching with neither matrix type. After a successful run it resets the view
     * to all individuals and rebuilds the layer tree so the result layers appear.
     */
    private AbstractAction launchAction = new AbstractAction("Lancer"){

        public void actionPerformed(ActionEvent e) {
            if(!project.isTypeAngle() && !project.isTypeDist()) {
                JOptionPane.showMessageDialog(App.this, "Pour lancer le traitement il faut au préalable importer les matrices de distance et/ou d'angle.", "Traitement impossible", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            TraitementDlg dlg = new TraitementDlg(App.this, project);
            dlg.setVisible(true);
            if(dlg.getReturnStatus() == TraitementDlg.RET_OK) {
                indView = 0;
                createLayers();
                refreshMenu();
            }
        }
    };

    /**
     * Builds one R and RMSE block per individual, e.g. two individuals give "R1 : …\nRMSE1 :
     * …\n\nR2 : …"; a single-individual project reports individual 1 without a number.
     */
    private AbstractAction indiceAction = new AbstractAction("Indices..."){

        public void actionPerformed(ActionEvent e) {
            if(!project.isIsoCalc())
                JOptionPane.showMessageDialog(App.this, "Il faut tout d'abord lancer le traitement d'isodistance.", "Traitement impossible", JOptionPane.INFORMATION_MESSAGE);
            else {
                String s = "";
                if(project.isMultiIndividu())
                    for(int i = 1; i <= project.getNbIndividu(); i++)
                        s += "R" + i + " : " + project.getIndiceR(i) + "\nRMSE" + i + " : " + project.getIndiceRMSE(i)+"\n\n";
                else
                    s += "R : " + project.getIndiceR(1) + "\nRMSE : " + project.getIndiceRMSE(1);
                JOptionPane.showMessageDialog(App.this, s, "Indices d'évaluation",JOptionPane.INFORMATION_MESSAGE);
            }
        }
    };

}
