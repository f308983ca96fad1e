package org.beldelin.isodist;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Contient une matrice de distance pour un ensemble de lignes.
 * Chaque colonne correspond à la distance (isochrone) à un point.
 * Les colonnes non manquantes sont les points origines des distances.
 * 
 */
public class Matrix {

    /**
     * Crée une matrice de distance à valeur manquante.
     * @param nCol nombre de colonnes
     * @param nLine nombre de lignes
     */
    public Matrix(int nCol, int nLine) {
        init(nCol, nLine);
    }

    /**
     * Clone la matrice
     * @param m matrice à cloner
     */
    public Matrix(Matrix m) {
        // Each column array is copied, so the clone and m never share column storage.
        mat = new double[m.mat.length][];
        for(int i = 0; i < m.mat.length; i++)
            mat[i] = m.mat[i].clone();
    }

    /**
     * Initialise la matrice à valeur manquante
     * @param nCol nombre de colonnes
     * @param nLine nombre de lignes
     */
    private void init(int nCol, int nLine) {
        // The array is indexed [column][line], so each inner array holds one whole column. NaN
        // marks a missing value. A column counts as present once it holds at least one non-NaN
        // value.
        mat = new double[nCol][nLine];
        for(double []col : mat)
            Arrays.fill(col, Double.NaN);
    }

    /**
     * @return true si la matrice est vide
     */
    public boolean isEmpty() {
        return getLstCol().isEmpty();
    }

    /**
     * @return true si la matrice est complète (toutes les colonnes présentes)
     */
    public boolean isComplete() {
        return getLstCol().size() == mat.length;
    }

    /**
     * @return true si la matrice est un vecteur (une seule colonne présente)
     */
    public boolean isVector() {
        return getLstCol().size() == 1;
    }

    /**
     * @param m une matrice
     * @return true si les matrices ont la même dimension (nombre de colonnes et de lignes)
     */
    public boolean sizeEquals(Matrix m) {
        return getNbCol() == m.getNbCol() && getNbLine() == m.getNbLine();
    }

    /**
     * @param col indice de la colonne (commence à 1)
     * @param line indice de la ligne (commence à 1)
     * @return la valeur de la matrice à l'indice indiqué
     */
    public double get(int col, int line) {
        return mat[col-1][line-1];
    }

    /**
     * @param col indice de la colonne (commence à 1)
     * @param line indice de la ligne (commence à 1)
     * @param val la valeur à insérer dans la matrice à l'indice indiqué
     */
    public void set(int col, int line, double val) {
        mat[col-1][line-1] = val;
    }

    /**
     * @return le nombre de colonnes de la matrice
     */
    public int getNbCol() {
        return mat.length;
    }

    /**
     * @return le nombre de lignes de la matrice
     */
    public int getNbLine() {
        // Reads the length of the first column, so a matrix built with zero columns throws here
        // instead of returning 0.
        return mat[0].length;
    }

    /**
     * @param indCol indice de la colonne à récupérer (commence à 1)
     * @return le vecteur correspondant à la colonne indiquée
     */
    public double[] getCol(int indCol) {
        return mat[indCol-1];
    }

    /**
     * @param indLine indice de la ligne à récupérer (commence à 1)
     * @return le vecteur correspondant à la ligne indiquée
     */
    public double[] getLine(int indLine) {
        double []line = new double[getNbCol()];
        for(int i = 0; i < getNbCol(); i++)
            line[i] = mat[i][indLine-1];
        return line;
    }

    /**
     * Remplace la colonne avec l'indice indiqué par le vecteur indiqué.
     * @param indCol indice de la colonne à remplacer (commence à 1)
     * @param col vecteur à insérer dans la matrice
     */
    public void setCol(int indCol, double[] col) {
        // Copies exactly getNbLine() values into the existing column. col must be at least that
        // long, any extra values are ignored, and col itself is not kept.
        System.arraycopy(col, 0, mat[indCol-1], 0, mat[0].length);
    }

    /**
     * @return une copie du tableau interne de la matrice
     */
    public double[][] getArray() {
        // Only the outer array is copied. The column arrays are shared, so writing into a returned
        // column changes this matrix.
        return mat.clone();
    }

    /**
     * Remplace la matrice interne de cette matrice par la matrice indiquée.
     * Si m est null, la matrice est réinitialisée à valeur manquante.
     * @param m nouveau tableau interne ou null
     */
    public void setArray(double[][] m) {
        // A non-null m is kept by reference, so later writes to m show up here. Null resets every
        // cell to NaN with the current dimensions.
        if(m == null)
            init(mat.length, mat[0].length);
        else
            mat = m;
    }

    /**
     * Additionne cette matrice à la matrice indiquée.
     * Les matrices doivent avoir les mêmes dimensions.
     * @param m matrice à additionner
     * @return une nouvelle matrice avec la somme des valeurs des matrices
     */
    public Matrix add(Matrix m) {
        // Wherever either operand is NaN, the sum is NaN. Sizes are not checked here: if m has
        // fewer columns or lines than this matrix, an ArrayIndexOutOfBoundsException is thrown.
        Matrix res = new Matrix(mat.length, mat[0].length);
        for(int i = 0; i < mat.length; i++)
            for(int j = 0; j < mat[i].length; j++) {
                res.mat[i][j] = mat[i][j] + m.mat[i][j];
            }
        return res;
    }

    /**
     * @return la somme de toutes les valeurs de la matrice (les valeur manquantes sont ignorées)
     */
    public double sum() {
        // An empty matrix gives NaN rather than 0. Otherwise missing values are skipped, e.g. a
        // single column {1, NaN, 2} sums to 3.
        if(isEmpty())
            return Double.NaN;
        double s = 0;
        for(double []col : mat)
            for(double v : col)
                if(!Double.isNaN(v))
                    s+=v;
        return s;
    }

    /**
     * Si la colonne à la valeur manquante, la valeur NaN est retournée.
     * @param col indice de la colonne commence à 1)
     * @return la somme de toutes les valeurs de la colonne (les valeur manquantes sont ignorées)
     */
    public double sum(int col) {
        // An index outside 1..getNbCol() returns NaN instead of throwing.
        if(isEmpty() || col < 1 || col > mat.length)
            return Double.NaN;
        double s = 0;
        boolean isAllNan = true;
        for(int j = 0; j < mat[col-1].length; j++) {
            if(!Double.isNaN(mat[col-1][j])) {
                s+=mat[col-1][j];
                isAllNan = false;
            }
        }
        // A column made only of NaN gives NaN, not 0, so a missing column stays distinguishable
        // from a column of zeros.
        if(isAllNan)
            return Double.NaN;
        return s;
    }

    /**
     * @return la moyenne de toutes les valeurs de la matrice (les valeurs manquantes sont ignorées)
     */
    public double mean() {
        if(isEmpty())
            return Double.NaN;
        double s = 0;
        int n = 0;
        for(int i = 0; i < mat.length; i++)
            for(int j = 0; j < mat[i].length; j++) {
                if(!Double.isNaN(mat[i][j])) {
                    s+=mat[i][j];
                    n++;
                }
            }
        if(n == 0)
            return Double.NaN;
        // n counts only non-missing values, e.g. {2, NaN, 4} gives 6/2 = 3, not 6/3.
        return s/n;
    }

    /**
     * Si la colonne à la valeur manquante, la valeur NaN est retournée.
     * @param col indice de la colonne (commence à 1)
     * @return la moyenne de toutes les valeurs de la colonne (les valeurs manquantes sont ignorées)
     */
    public double mean(int col) {
        if(isEmpty() || col < 1 || col > mat.length)
            return Double.NaN;
        double s = 0;
        int n = 0;
        for(int j = 0; j < mat[col-1].length; j++) {
            if(!Double.isNaN(mat[col-1][j])) {
                s+=mat[col-1][j];
                n++;
            }
        }
        if(n == 0)
            return Double.NaN;
        return s/n;
    }

    /**
     * Multiplie toutes les valeurs de la matrice par un nombre.
     * @param coef nombre à multiplier
     * @return une matrice avec toutes les valeurs multipliées par le nombre indiqué
     */
    public Matrix mul(double coef) {
        // Works on a copy, so this matrix is unchanged. Missing values stay NaN after
        // multiplication.
        Matrix res = new Matrix(this);
        for(int i = 0; i < res.mat.length; i++)
            for(int j = 0; j < res.mat[i].length; j++) {
                res.mat[i][j] *= coef;
            }
        return res;
    }

    /**
     * Multiplie chaque valeur de la matrice avec la valeur de la matrice au même indice.
     * Les matrices doivent être de mêmes dimensions.
     * @param mCoef matrice de coefficients avec les mêmes dimensions que cette matrice
     * @return une matrice avec pour chaque indice, la valeur de cette matrice multipliée par la valeur de la matrice indiquée
     */
    public Matrix mul(Matrix mCoef) {
        // Mismatched dimensions return null rather than throwing, so callers must check the
        // result.
        if(!sizeEquals(mCoef))
            return null;
        Matrix res = new Matrix(this);
        for(int i = 0; i < res.mat.length; i++)
            for(int j = 0; j < res.mat[i].length; j++) {
                res.mat[i][j] *= mCoef.mat[i][j];
            }
        return res;
    }

    /**
     * 
     * @return la liste des indices des colonnes non vides (contiennent au moins une valeur)
     */
    public ArrayList<Integer> getLstCol() {
        ArrayList<Integer> lstCol = new ArrayList<Integer>();
        for(int i = 0; i < mat.length; i++) {
            boolean val = false;
            // The scan stops at the first non-NaN value, since one value is enough to mark the
            // column present.
            for(int j = 0; j < mat[i].length && !val; j++) {
                if(!Double.isNaN(mat[i][j]))
                    val = true;
            }
            if(val)
                lstCol.add(i+1);
        }
        return lstCol;
    }

    /**
     * Builds a French summary: no data, a vector with its origin column, a complete matrix, or a
     * partial matrix listing its 1-based origin columns.
     */
    public String getInfo() {
        ArrayList<Integer> lstCol = getLstCol();
        if(lstCol.isEmpty())
            return "Aucune données.";
        if(lstCol.size() == 1)
            return "Vecteur, point d'origine "+lstCol.get(0)+".";
        String str = "Matrice";
        if(lstCol.size() == mat.length)
            str += " complète.";
        else {
            str += " partielle, points d'origine :";
            for(int i = 0; i < lstCol.size(); i++)
                str += " "+lstCol.get(i);
            str += ".";
        }
        return str;
    }

    private double [][] mat;
}
