package org.beldelin.isodist;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Outil d'import de matrice depuis des fichiers CSV ou texte.
 *
 */
public class IOMatrix {

    /**
     * Charge une matrice depuis un fichier.
     * Si la première ligne commence par "ID", elle contient les identifiants des colonnes
     * et chaque ligne suivante commence par l'identifiant de la ligne.
     * Sinon chaque ligne contient directement les valeurs d'une ligne de la matrice,
     * séparées par des espaces.
     * @param fileName le ficher matrice
     * @return la matrice correspondante
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Matrix loadMatrix(String fileName) throws FileNotFoundException, IOException {

        // This first pass only sizes the matrix. The values are read by a second pass in the
        // overload.
        BufferedReader f = new BufferedReader(new FileReader(fileName));

        int nCol = 0;
        int nLine = 0;

        String line = f.readLine();
        // An empty file makes readLine return null, and trim then throws a NullPointerException.
        boolean idMat = line.trim().toUpperCase().startsWith("ID");

        if(idMat) {
            // Column identifiers are 1-based, so the column count is the largest identifier, not
            // the number of entries. For example, a header "ID 3 1 7" gives 7 columns.
            String t[] = line.trim().split("\\s+");
            for(int i = 1; i < t.length; i++)
                if(nCol < Integer.parseInt(t[i])) nCol = Integer.parseInt(t[i]);

        } else {
            // Without a header, the first line is a data row, so it sets the width and counts as
            // one line.
            nCol = line.trim().split("\\s+").length;
            nLine++;
        }

        line = f.readLine();
        // A blank line or a line reading "F" ends the data; anything after it is ignored.
        while(line != null && !line.trim().isEmpty() && !line.trim().equals("F")) {
            if(idMat) {
                // With identifiers, the line count is the largest row identifier, so missing rows
                // stay at the array's default value.
                int idLine = Integer.parseInt(line.trim().split("\\s")[0]);
                if(idLine > nLine) nLine = idLine;
            } else {
                nLine++;
            }
            line = f.readLine();
        }
        f.close();

        return loadMatrix(fileName, nCol, nLine);
    }

    /**
     * Charge une matrice depuis un fichier de taille connue.
     * Le fichier contient une ligne par ligne de la matrice, les valeurs
     * étant séparées par des espaces.
     * @param fileName le fichier contenant la matrice
     * @param n le nombre de colonne
     * @param m le nombre de ligne
     * @return la nouvelle Matrix nxm
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Matrix loadMatrix(String fileName, int n, int m) throws FileNotFoundException, IOException {

        // n is the column count and m the line count. The array is indexed [column][line], as the
        // loaders below use it.
        Matrix matrix = new Matrix(n, m);
        double mat[][] = matrix.getArray();

        BufferedReader f = new BufferedReader(new FileReader(fileName));
        String line = f.readLine();
        f.close();
        // The first line is read again to choose the parser. This is the same "ID" test as the
        // sizing pass, so both passes agree.
        if(line.trim().toUpperCase().startsWith("ID"))
            line = loadIdMatrix(fileName, mat);
        else
            line = loadPlainMatrix(fileName, mat);

        // The loaders return null on success or an error message otherwise. On error the message
        // is shown here and null is returned, which callers treat as a silent abort.
        if(line != null) {
            JOptionPane.showMessageDialog(null, line, "Erreur", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        matrix.setArray(mat);

        return matrix;
    }

    public static String loadIdMatrix(String fileName, double mat[][]) throws FileNotFoundException, IOException {
        //on lit le fichier
        BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        //structure pour la récupération des id des colonnes
        ArrayList<Integer> lstIdCol = new ArrayList<>();
        //on lit la premiere ligne
        String line = f.readLine().trim();

        //on découpe la premiere ligne en éléments séparés par des espaces ou des tabulations
        StringTokenizer token = new StringTokenizer(line);
        String s = token.nextToken();
        if (!s.equalsIgnoreCase("ID")) {
            return "La matrice ne contient pas ID.";
        }

        //récupération des id : on parcourt les id
        while(token.hasMoreTokens()) {
            //récupération de l'id
            s = token.nextToken();
            //conversion en index à partir de 0
            int idCol = Integer.parseInt(s) - 1;
            if(idCol < 0 || idCol >= mat.length)
                return "Identifiant de colonne incorrect : " + idCol;
            // ajout de l'id dans une structure
            lstIdCol.add(idCol);
        }
        line = f.readLine();
        // A blank line or a line reading "F" ends the data, as in the sizing pass.
        while(line != null && !line.trim().isEmpty() && !line.trim().equals("F")) {

            line = line.trim();
            token = new StringTokenizer(line);

            //le premier élément est l'id de la ligne
            s = token.nextToken();
            int idLine = Integer.parseInt(s) - 1;
            if(idLine < 0 || idLine >= mat[0].length) {
                return "Identifiant de ligne incorrect : " + idLine;
            }
            //recuperation des data
            int i = 0;
            while (token.hasMoreTokens()) {
                //recuperation de la valeur de la colonne
                s = token.nextToken();
                //recuperation de l'index en fonction de lst
                int idCol = lstIdCol.get(i);
                //ajout de la valeur
                try {
                    mat[idCol][idLine] = Double.parseDouble(s);
                } catch(NumberFormatException ex) {
                        // Unparsable cells become NaN instead of aborting the load.
                        mat[idCol][idLine] = Double.NaN;
                }
                i++;
            }

            line = f.readLine();
        }

        f.close();
        return null;
    }

    public static String loadPlainMatrix(String fileName, double mat[][]) throws FileNotFoundException, IOException {

        BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

        String line = f.readLine();
        StringTokenizer token = null;
        int idLine = 0;

        // Reading stops after m rows. The line that stopped it is checked afterwards.
        while (line != null && line.length() != 0 && idLine < mat[0].length) {

            line = line.trim();
            token = new StringTokenizer(line);

            int idCol = 0;
            // At most n values are read per row, and the check below rejects any surplus.
            while(token.hasMoreTokens() && idCol < mat.length) {
                String s = token.nextToken();

                try {
                    mat[idCol][idLine] = Double.parseDouble(s);
                } catch(NumberFormatException ex) {
                        mat[idCol][idLine] = Double.NaN;
                }
                idCol++;
            }
            if(token.hasMoreTokens())
                return "La matrice contient trop de colonnes.";
            line = f.readLine();
            idLine++;
        }
        f.close();

        // token is still null only when no row was read, that is, when the file is empty or starts
        // with a blank line.
        if(token == null) // vecteur vide
            return "La matrice ne contient pas de données.";

        // After m rows, only end of file, a blank line or a line starting with "F" is accepted.
        // Any other line means the file has more rows than expected.
        if(line != null && !line.trim().isEmpty() && !line.trim().startsWith("F"))
            return "La matrice contient trop de lignes.";

        return null;
    }


}
