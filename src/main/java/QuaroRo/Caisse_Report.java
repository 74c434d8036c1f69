/*
 * Holds one row of a cash report as plain mutable fields, all text except montant, filled by one
 * of six constructors or by setters and read back through getters. Each constructor fills a
 * different subset of fields and leaves the rest null (montant 0.0), so which getters return data
 * depends on how the object was built. Nothing is computed here; toString only joins field values
 * into one string.
 */
package QuaroRo;

public class Caisse_Report   {
    String id_BonCaisse;
    String code_tieres;
    String raison;
    String Noperation;
    String operation;
    String Date;
    String Heure;
    String Entree;
    String Sortie;
    /**
     * No constructor sets cumul; it stays null until setCumul is called.
     */
    String cumul;
    double montant;
    /**
     * mode_reg and code_piece are likewise written only by their setters.
     */
    String mode_reg;
    String code_piece;
    String Observation;
    /**
     * Unlike the other fields this one is private, and the four-argument constructor stores its
     * motif argument in raison instead, so only setMotif ever writes it.
     */
    private String motif;

    public Caisse_Report() {

    }

    /**
     * Fills the tiers, operation, Date, Heure, Entree and Sortie text; Observation, montant and
     * id_BonCaisse keep their defaults.
     */
    public Caisse_Report(String code_tieres, String raison, String Noperation, String operation, String Date, String Heure, String Entree, String Sortie) {
        this.code_tieres = code_tieres;
        this.raison = raison;
        this.Noperation = Noperation;
        this.operation = operation;
        this.Date = Date;
        this.Heure = Heure;
        this.Entree = Entree;
        this.Sortie = Sortie;
    }
    /**
     * Same as the eight-argument form with obs inserted fifth; since every parameter is a String,
     * a call with arguments in the wrong order still compiles and silently fills the wrong fields.
     */
    public Caisse_Report(String code_tieres, String raison, String Noperation, String operation,String obs, String Date, String Heure, String Entree, String Sortie) {
        this.code_tieres = code_tieres;
        this.raison = raison;
        this.Noperation = Noperation;
        this.operation = operation;
        this.Observation=obs;
        this.Date = Date;
        this.Heure = Heure;
        this.Entree = Entree;
        this.Sortie = Sortie;
    }

    /**
     * type_bn lands in Sortie, so getSortie returns it for objects built here, while Date, Heure,
     * Entree and code_tieres stay null.
     */
    public Caisse_Report(String raison, String Noperation,double montant, String operation, String type_bn) {
        this.raison = raison;
        this.Noperation = Noperation;
        this.montant=montant;
        this.operation = operation;
        this.Sortie = type_bn;
    }
    /**
     * As in the five-argument form, type_bn goes to Sortie; this form also sets id_BonCaisse,
     * code_tieres, Date and Observation, but leaves Heure and Entree null.
     */
    public Caisse_Report( String id_BonCaisse, String code_tieres, String raison, String Noperation,double montant, String operation, String type_bn,String date,String obs) {
        this.id_BonCaisse=id_BonCaisse;
        this.code_tieres = code_tieres;
        this.raison = raison;
        this.Noperation = Noperation;
        this.montant=montant;
        this.operation = operation;
        this.Sortie = type_bn;
        this.Date=date;
        this.Observation=obs;
    }
     /**
      * motif is written into raison, not the motif field, so getRaison returns it and getMotif
      * returns null for objects built this way.
      */
     public Caisse_Report( String Date, String Heure,String motif, String Entree) {
        this.Date=Date;
        this.Heure=Heure;
        this.Entree=Entree;
        this.raison=motif;
    }

    public String getId_BonCaisse() {
        return id_BonCaisse;
    }

    public void setId_BonCaisse(String id_BonCaisse) {
        this.id_BonCaisse = id_BonCaisse;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getHeure() {
        return Heure;
    }

    public void setHeure(String Heure) {
        this.Heure = Heure;
    }

    public String getEntree() {
        return Entree;
    }

    public void setEntree(String Entree) {
        this.Entree = Entree;
    }

    public String getSortie() {
        return Sortie;
    }

    public void setSortie(String Sortie) {
        this.Sortie = Sortie;
    }

    public String getCumul() {
        return cumul;
    }

    public void setCumul(String cumul) {
        this.cumul = cumul;
    }


    public String getCode_tieres() {
        return code_tieres;
    }


    public void setCode_tieres(String code_tieres) {
        this.code_tieres = code_tieres;
    }


    public String getRaison() {
        return raison;
    }


    public void setRaison(String raison) {
        this.raison = raison;
    }

    public String getNoperation() {
        return Noperation;
    }


    public void setNoperation(String Noperation) {
        this.Noperation = Noperation;
    }


    public double getMontant() {
        return montant;
    }


    public void setMontant(double montant) {
        this.montant = montant;
    }


    public String getMode_reg() {
        return mode_reg;
    }


    public void setMode_reg(String mode_reg) {
        this.mode_reg = mode_reg;
    }


    public String getCode_piece() {
        return code_piece;
    }


    public void setCode_piece(String code_piece) {
        this.code_piece = code_piece;
    }


    public String getObservation() {
        return Observation;
    }


    public void setObservation(String Observation) {
        this.Observation = Observation;
    }

    /**
     * @return the motif
     */
    public String getMotif() {
        // Null unless setMotif was called, whichever constructor was used.
        return motif;
    }

    /**
     * @param motif the motif to set
     */
    public void setMotif(String motif) {
        this.motif = motif;
    }

    @Override
    public String toString() {
        // id_BonCaisse is left out of this text, null fields print as the word null, and montant
        // uses Double's default form, for example 1500.0.
        return "Caisse_Report{" + "code_tieres=" + code_tieres + ", raison=" + raison + ", Noperation=" + Noperation + ", operation=" + operation + ", Date=" + Date + ", Heure=" + Heure + ", Entree=" + Entree + ", Sortie=" + Sortie + ", cumul=" + cumul + ", montant=" + montant + ", mode_reg=" + mode_reg + ", code_piece=" + code_piece + ", Observation=" + Observation + ", motif=" + motif + '}';
    }
    

    
}
