/*
 * Plain serializable key made of three strings and two ints, built either empty or from all five
 * values at once. It does not override equals or hashCode, so two keys with the same field values
 * count as equal only when they are the same instance.
 */
package QuaroRo;

import java.io.Serializable;

/**
 * Key of a journal line in `comptabilisation`: journal, folio, line, period and alternate piece.
 */
public class ComptabilisationPK implements Serializable {

    private String cjournal;
    private String cfolio;
    private int nLigne;
    private String periode;
    private int alternatePiece;

    /**
     * Leaves the three strings null and nLigne and alternatePiece at 0.
     */
    public ComptabilisationPK() {
    }

    /**
     * Arguments are stored in the order given, with no checks, so passing cjournal and cfolio the
     * wrong way round still compiles.
     */
    public ComptabilisationPK(String cjournal, String cfolio, int nLigne, String periode, int alternatePiece) {
        this.cjournal = cjournal;
        this.cfolio = cfolio;
        this.nLigne = nLigne;
        this.periode = periode;
        this.alternatePiece = alternatePiece;
    }

    public String getCjournal() {
        return cjournal;
    }

    public void setCjournal(String cjournal) {
        this.cjournal = cjournal;
    }

    public String getCfolio() {
        return cfolio;
    }

    public void setCfolio(String cfolio) {
        this.cfolio = cfolio;
    }

    public int getNLigne() {
        return nLigne;
    }

    public void setNLigne(int nLigne) {
        this.nLigne = nLigne;
    }

    public String getPeriode() {
        return periode;
    }

    public void setPeriode(String periode) {
        this.periode = periode;
    }

    public int getAlternatePiece() {
        return alternatePiece;
    }

    public void setAlternatePiece(int alternatePiece) {
        this.alternatePiece = alternatePiece;
    }
}
