/*
 * Exposes over RMI the queries and writes used to post stock movements and settlements into the
 * accounting table. Each method gets a JDBC connection from the Connexion_Imp field with
 * getCnx2(machine) and prefixes table names with db_name. Parameters go in through bind, and the
 * statement is closed in a finally block. Errors are passed to Format.Rapport_Erreur and printed,
 * then the method returns the default it started with: null, an empty or partial list, or 0.
 * Get_Nline and validate_alternateP read numbering back from the same comptabilisation table that
 * AddEcriture inserts into. All methods except Get_Nline and Delete are synchronized on the
 * instance.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Comptabilisation;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Objet;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Comptabilisation_Coms_Imp extends UnicastRemoteObject implements Comptabilisation_Coms_Remote{

    /**
     * Connection provider shared by every method; each call asks it for a connection by machine
     * name rather than holding one in this class.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Used here only for Rapport_Erreur, which receives every caught exception before its stack
     * trace is printed.
     */
    Format outil = new Format();

    /**
     * Empty body; the UnicastRemoteObject superclass constructor exports the object, which is
     * where a RemoteException can come from.
     */
    public Comptabilisation_Coms_Imp() throws RemoteException {
        
    }

    /**
     * Sets JDBC parameters by 1-based position in argument order, so bind(st, a, b, c) sets ?1=a,
     * ?2=b, ?3=c. The caller must pass exactly as many values, in the same order, as the SQL has
     * placeholders. setObject lets the driver pick the SQL type from each value's Java class.
     */
    private static void bind(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
    }
    
    @Override
    public synchronized Objet Get_TVA7_OR_TVA17(String machine, String db_name, String code, String type_mvt, String type_bon) throws RemoteException {
        // Stays null if preparing or running the query throws, so callers must handle a null
        // result.
        Objet obj = null;
        PreparedStatement st = null;
        try {
            // Sums TVA in two buckets by comparing T_TVA as text: rates '7' or '9' go to tva7 and
            // '17' or '19' go to tva17, while any other rate is counted in neither. For example, a
            // 7 line with TVA 10 and a 19 line with TVA 30 give tva7=10 and tva17=30. ifnull turns
            // the SUM over zero matching lines into 0.
            st = stub.getCnx2(machine).prepareStatement("SELECT ifnull(SUM(IF(T_TVA='7' OR T_TVA='9' ,TVA,0)),0) AS tva7, ifnull(SUM(IF(T_TVA='17' OR T_TVA='19',TVA,0)),0) AS tva17\n"
                    + "FROM " + db_name + ".`detail_mvts` WHERE `Entete_mvts_Code` = ? and type_mvt = ? and type_bon = ? ");
            bind(st, code, type_mvt, type_bon);
            ResultSet rs = st.executeQuery();
            // An aggregate without GROUP BY yields one row even when no detail lines match, so obj
            // is built whenever the query succeeds.
            if (rs.next()) {
                obj = new Objet();
                // Mont1 carries the 7/9 total and Mont2 the 17/19 total.
                obj.setMont1(rs.getDouble("tva7"));
                obj.setMont2(rs.getDouble("tva17"));
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e); e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }
    
    @Override
    public synchronized List<Entete_Mouvement> Execute_Req(String machine, String req) throws RemoteException {
        List<Entete_Mouvement> l = new ArrayList<Entete_Mouvement>();
        Statement st = null;
        try {            
            st = stub.getCnx2(machine).createStatement();             
            ResultSet rs = st.executeQuery(req); 
            System.err.println("req==="+req);
            while (rs.next()) {                 
                Entete_Mouvement obj = new Entete_Mouvement();                  
                obj.setCode(rs.getString("code"));
                obj.setType_bon(rs.getString("type_bon"));
                obj.setDate(Format.format_Null_bd(rs.getString("date")));
                obj.setCode_tiers(rs.getString("code_tiers"));
                obj.setCode_fc(rs.getString("code_fc"));
                
                System.err.println(" code fc "+obj.getCode_fc() +" ===  code tier "+ obj.getCode_tiers());
                // The amount columns go into a separate Entete_Montant that setMon attaches to the
                // header, so readers find them through getMon().
                Entete_Montant obj_mont = new  Entete_Montant();
                obj_mont.setTimbre(rs.getDouble("Timbre"));            
                obj_mont.setTTC_FIX(rs.getDouble("TTC_FIX"));
                obj_mont.setRemise(rs.getDouble("Remise"));             
                obj_mont.setTaxe1(rs.getDouble("Taxe1"));
                obj_mont.setTaxe2(rs.getDouble("Taxe2"));
                obj_mont.setTaxe3(rs.getDouble("Taxe3"));                
                obj.setMon(obj_mont);  
                System.err.println(" timbre "+obj.getMon().getTimbre() +" ===  taxe "+ obj.getMon().getTaxe1());
                l.add(obj);               
            }    
        } catch (Exception e) {
            // A failure part-way through iteration still returns the headers already added to l.
            outil.Rapport_Erreur(e); e.printStackTrace(); 
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return l;
    }     
    
    @Override
    public synchronized List<Detail_mouvement> Get_List_Sum_valeur(String machine, String db_name, String mode, String table, String code, String type_mvt, String type_bon, String Cpt, String Cpt_Prestation) throws RemoteException {
        List<Detail_mouvement> l = new ArrayList<Detail_mouvement>();
        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            String ch = "tmp.Quantite * tmp.Prix";
            if (mode.startsWith("Consommation")) {
                ch = "tmp.Quantite * tmp.cmp";
            }
            String ch_d = "d.Quantite * d.Prix";
            if (mode.startsWith("Consommation")) {
                ch_d = "d.Quantite * d.cmp";
            }
            // Three branches: mode exactly "Vente"; other modes starting with "Consommation";
            // every remaining mode.
            if (!mode.equals("Vente")) {
                if (mode.startsWith("Consommation")) {
                    // The inner UNION sums quantity times cmp per product. Its first part keeps
                    // products that have a row in table, tagged with that row's Compte_Code. Its
                    // second part keeps products with no mapping (LEFT JOIN plus IS NULL) whose
                    // produit.type_art isn't 'Prestation', tagged with Cpt. The outer query
                    // regroups by account, so mapped A=100 and B=50 on 601 plus unmapped C=20 give
                    // two rows: 601=150 and Cpt=20.
                    st = stub.getCnx2(machine).prepareStatement("select  tmp.`Entete_mvts_Code` as code, tmp.`Type_bon` as type_bon, \n"
                            + "ifnull(sum((tmp.val)),0) as val, \n"
                            + "tmp.Compte_Code as cpt\n"
                            + "from \n"
                            + "(SELECT p.Compte_Code, d.Entete_mvts_Code, d.Type_bon, SUM(d . quantite * d.cmp) as val \n"
                            + "        FROM  " + db_name + ".`detail_mvts` AS d\n"
                            + "        INNER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                            + "        WHERE Entete_mvts_Code = ? and type_mvt =  ? \n"
                            + "        AND type_bon =  ? \n"
                            + "        GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`\n"
                            + "        UNION ALL \n"
                            + "        \n"
                            + "SELECT  ?, d.Entete_mvts_Code, d.Type_bon, SUM(d . quantite * d.cmp) as val \n"
                            + "        FROM  " + db_name + ".`detail_mvts` AS d\n"
                            + "        LEFT OUTER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                            + "        INNER JOIN " + db_name + ".produit as pro ON pro.code = d.Produit_Code AND pro.type_art != 'Prestation'\n"
                            + "        WHERE Entete_mvts_Code = ? and  type_mvt =  ? \n"
                            + "        AND type_bon =  ? \n"
                            + "        AND p.Compte_Code IS NULL \n"
                            + "        GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`)AS tmp\n"
                            + "        group by  tmp.`Entete_mvts_Code`, tmp.`Type_bon`,tmp.Compte_Code ");
                    // Order follows the placeholders: the three filters of the mapped part, then
                    // Cpt as the constant account column of the unmapped part, then that part's
                    // three filters.
                    bind(st, code, type_mvt, type_bon, Cpt, code, type_mvt, type_bon);
                    rs = st.executeQuery();
                } else {
                    // Here mode can't start with "Consommation", so ch_d is d.Quantite * d.Prix.
                    // Unlike the branch above, there is no produit join, so every unmapped product
                    // falls to Cpt whatever its type_art.
                    st = stub.getCnx2(machine).prepareStatement("select  tmp.`Entete_mvts_Code` as code, tmp.`Type_bon` as type_bon, ifnull(sum((tmp.val)),0) as val, tmp.Compte_Code as cpt\n"
                            + "from (\n"
                            + "SELECT p.Compte_Code, d.Entete_mvts_Code, d.Type_bon, SUM(" + ch_d + ") as val \n"
                            + "FROM  " + db_name + ".`detail_mvts` AS d\n"
                            + "INNER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                            + "WHERE Entete_mvts_Code = ? and type_mvt =  ? \n"
                            + "AND type_bon =  ? \n"
                            + "GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`\n"
                            + "UNION ALL \n"
                            + "SELECT  ?, d.Entete_mvts_Code, d.Type_bon, SUM(" + ch_d + ") as val \n"
                            + "FROM  " + db_name + ".`detail_mvts` AS d\n"
                            + "LEFT OUTER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                            + "WHERE Entete_mvts_Code = ? and  type_mvt =  ? \n"
                            + "AND type_bon =  ? \n"
                            + "AND p.Compte_Code IS NULL \n"
                            + "GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`\n"
                            + ") as tmp\n"
                            + "group by  tmp.`Entete_mvts_Code`, tmp.`Type_bon`,tmp.Compte_Code ");
                    bind(st, code, type_mvt, type_bon, Cpt, code, type_mvt, type_bon);
                    rs = st.executeQuery();
                }
            } else {
                // Sales split unmapped lines three ways. Mapped products go to their own
                // Compte_Code, unmapped 'Prestation' products to Cpt_Prestation, and other
                // unmapped products to Cpt. Because both unmapped parts INNER JOIN produit, an
                // unmapped line whose product code is absent from produit appears in neither part.
                st = stub.getCnx2(machine).prepareStatement("select  tmp.`Entete_mvts_Code` as code, tmp.`Type_bon` as type_bon, \n"
                        + "ifnull(sum((tmp.val)),0) as val, \n"
                        + "tmp.Compte_Code as cpt\n"
                        + "from \n"
                        + "(SELECT p.Compte_Code, d.Entete_mvts_Code, d.Type_bon, SUM(d . quantite * d.prix) as val \n"
                        + "        FROM  " + db_name + ".`detail_mvts` AS d\n"
                        + "        INNER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                        + "        WHERE Entete_mvts_Code = ? and type_mvt =  ? \n"
                        + "        AND type_bon =  ? \n"
                        + "        GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`\n"
                        + "        \n"
                        + "        UNION ALL \n"
                        + "        \n"
                        + "SELECT  ?, d.Entete_mvts_Code, d.Type_bon, SUM(d . quantite * d.prix) as val \n"
                        + "        FROM  " + db_name + ".`detail_mvts` AS d\n"
                        + "        LEFT OUTER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                        + "        INNER JOIN " + db_name + ".produit as pro ON pro.code = d.Produit_Code AND pro.type_art = 'Prestation'\n"
                        + "        WHERE Entete_mvts_Code = ? and  type_mvt =  ? \n"
                        + "        AND type_bon =  ? \n"
                        + "        AND p.Compte_Code IS NULL \n"
                        + "        GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`\n"
                        + "        \n"
                        + "        UNION ALL \n"
                        + "        \n"
                        + "SELECT  ?, d.Entete_mvts_Code, d.Type_bon, SUM(d . quantite * d.prix) as val \n"
                        + "        FROM  " + db_name + ".`detail_mvts` AS d\n"
                        + "        LEFT OUTER JOIN " + db_name + "." + table + " AS p ON d.produit_code = p.Produit_Code\n"
                        + "        INNER JOIN " + db_name + ".produit as pro ON pro.code = d.Produit_Code AND pro.type_art != 'Prestation'\n"
                        + "        WHERE Entete_mvts_Code = ? and  type_mvt =  ? \n"
                        + "        AND type_bon =  ? \n"
                        + "        AND p.Compte_Code IS NULL \n"
                        + "        GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, d.`Produit_Code`)AS tmp\n"
                        + "        group by  tmp.`Entete_mvts_Code`, tmp.`Type_bon`,tmp.Compte_Code ");
                // Eleven values, matching the UNION order: mapped-part filters, Cpt_Prestation and
                // its filters, then Cpt and its filters. Swapping the two accounts would post
                // services and goods to each other's account.
                bind(st, code, type_mvt, type_bon, Cpt_Prestation, code, type_mvt, type_bon, Cpt, code, type_mvt, type_bon);
                rs = st.executeQuery();
            }

            // Each branch assigns rs before reaching here; if preparing or executing throws,
            // control jumps to the catch instead.
            while (rs.next()) {
                Detail_mouvement obj = new Detail_mouvement();
                obj.setValeur(rs.getDouble("val"));
                // Libelle_AR carries the account code from the cpt column, not a text label.
                obj.setLibelle_AR(rs.getString("cpt"));
                l.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e); e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return l;
    }
    
    @Override
    public int Get_Nline(String machine, String db_name, String pr, String jour, String folio, String pi) throws RemoteException {
        int r = 0;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT MAX(N_Ligne) FROM " + db_name + ".`comptabilisation` WHERE  Periode=? AND Cjournal=? AND Cfolio=? AND  N_Piece=? ");
            bind(st, pr, jour, folio, pi);
            rs = st.executeQuery();
            if (rs.next()) {
                r = rs.getInt("MAX(N_Ligne)");
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex); ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return r;
    }
    
    @Override
    public synchronized int validate_alternateP(String machine, String db_name, String pr, String jour, String folio, String pi) throws RemoteException {
        int Alt_Piece = 0;
        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT Alternate_Piece FROM " + db_name + ".`comptabilisation` WHERE  Periode=? AND Cjournal=? AND Cfolio=? AND N_Piece = ? ");
            bind(st, pr, jour, folio, pi);
            rs = st.executeQuery();
            if (rs.next()) {
                Alt_Piece = rs.getInt("Alternate_Piece");
            } else {
                // The first statement is closed before st is reassigned, because the finally block
                // only closes whatever st last refers to.
                st.close();
                st = stub.getCnx2(machine).prepareStatement("SELECT ifnull(MAX(Alternate_Piece),0) AS max FROM " + db_name + ".`comptabilisation` WHERE  Periode=? AND Cjournal=? AND Cfolio=? ");
                bind(st, pr, jour, folio);
                rs = st.executeQuery();
                if (rs.next()) {
                    Alt_Piece = rs.getInt("max") + 1;
                }
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex); ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return Alt_Piece;
    }
        
    @Override
    public synchronized void AddEcriture(String machine, String db_name, Comptabilisation Eb) throws RemoteException {
        PreparedStatement st = null;
        try {                    
            String SQL = "INSERT INTO " + db_name + ".`comptabilisation`(`Cjournal`, `Cfolio`, `N_Piece`, "
                                            + "`N_Ligne`, `Periode`, `libelle`, "
                                            + "`Date`, `N_Compte`, `C_Tiers`, `C_Section`,"
                                            + " `Is_Debit`, `Montant`, `Alternate_Piece`, "
                                            + "`rapprochB`, `lettrage`) "
                                            + "VALUES (?,?,?,"
                                            + "?,?,?,"
                                            + Format.format(Eb.getDate()) + ",?,?,?,"
                                            + "?,?,?,?,?)";
            st = stub.getCnx2(machine).prepareStatement(SQL);  
            // Any U+FFFD replacement character is stripped from the piece number before insert.
            // The amount is rounded to two decimals by scaling: 10.126 becomes 1012.6, Math.round
            // gives 1013, and dividing by 100.0 gives 10.13.
            bind(st, Eb.getId().getCjournal(), Eb.getId().getCfolio(), Eb.getNPiece().replace("\uFFFD", ""),
                    Eb.getId().getNLigne(), Eb.getId().getPeriode(), Format.getChaineWithoutCharSpecial(Eb.getLibelle()),
                    Eb.getNCompte(), Eb.getCTiers(), Eb.getCSection(),
                    Eb.isIsDebit(), Math.round(Eb.getMontant().doubleValue() * 100.0) / 100.0, Eb.getId().getAlternatePiece(), Eb.isRapprochB(), Eb.isLettrage());
            // Any insert failure is only reported, so the caller cannot tell whether the line was
            // written.
            st.executeUpdate();              
        } catch (Exception e) {
            outil.Rapport_Erreur(e); e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        } 
    }  
    
    @Override
    public synchronized List<Detail_mouvement> GetRegelement(String machine, String db_name, String mode, String cpt1, String cpt2) throws RemoteException {
        List<Detail_mouvement> L_res = new ArrayList<Detail_mouvement>();
        PreparedStatement st = null;
        try {           
            ResultSet rs = null;
            String type_mvt = "E";
            String cpt = "";
            String inner_join = "";
            String left_outer_join = "";
            if (mode.endsWith("En")) {
                type_mvt = "S";
                cpt   = cpt1; 
            } else if(mode.endsWith("De")) {
                type_mvt = "E";
                cpt   = cpt2;
            }
            // The prefix picks the table checked for the account: caisses by id_caisse or banques
            // by Id_Banque. With any other prefix both join strings stay empty, so each UNION half
            // returns every group unfiltered.
            if (mode.startsWith("Caisse")) {
                inner_join = "INNER JOIN " + db_name + ".caisses AS c ON tmp.cpt = c.id_caisse";
                left_outer_join = "LEFT OUTER JOIN " + db_name + ".caisses AS c \n"
                                + "ON tmp.cpt = c.id_caisse \n"
                                + "WHERE c.id_caisse is null ";
            } else if(mode.startsWith("Banque")) {
                inner_join = "INNER JOIN " + db_name + ".banques AS c ON tmp.cpt = c.Id_Banque";
                left_outer_join = "LEFT OUTER JOIN " + db_name + ".banques AS c \n"
                                + "ON tmp.cpt = c.Id_Banque \n"
                                + "WHERE c.Id_Banque is null ";
            }            
            // type_mvt starts as "E" and is only ever set to "E" or "S", so this block runs for
            // every mode.
            if (!type_mvt.equals("")) {
                // Two sources are read. reglement is totalled per type_bon and date with an empty
                // code, and reglement_bon per Entete_mvts_Code, type_bon and date. Each total is
                // selected twice: the INNER JOIN copy survives only when the bound account exists
                // in the chosen table, and the LEFT JOIN ... IS NULL copy only when it doesn't, so
                // one copy survives. The outer GROUP BYs have no SUM, so they keep one row per
                // group without adding amounts.
                st = stub.getCnx2(machine).prepareStatement("SELECT tmp4.cpt, tmp4.code, tmp4.type_bon, tmp4.date, tmp4.mont FROM\n"
                        + "\n"
                        + "(SELECT tmp2.cpt, tmp2.code as code, tmp2.type_bon as type_bon, tmp2.date as date, tmp2.mont as mont FROM\n"
                        + "\n"
                        + "(SELECT tmp.cpt as cpt, '' as code, tmp.type_bon as type_bon, tmp.date as date, tmp.mont as mont\n"
                        + "FROM (SELECT ? as cpt, type_bon, date, ifnull(SUM(`Montant`),0) AS mont\n"
                        + "FROM " + db_name + ".`reglement` \n"
                        + "WHERE (`Mode_Reg` = 'EAT' OR `Mode_Reg` = 'EST') AND `Type_mvts` = '" + type_mvt + "'\n"
                        + "GROUP BY `type_bon`, `date`) as tmp\n"
                        + "" + inner_join + "\n"
                        + "\n"
                        + "UNION ALL\n"
                        + "\n"
                        + "SELECT ? as cpt, '' as code, tmp.type_bon as type_bon, tmp.date as date, tmp.mont as mont\n"
                        + "FROM (SELECT ? as cpt, type_bon, date, ifnull(SUM(`Montant`),0) AS mont\n"
                        + "FROM " + db_name + ".`reglement` \n"
                        + "WHERE (`Mode_Reg` = 'EAT' OR `Mode_Reg` = 'EST') AND `Type_mvts` = '" + type_mvt + "'\n"
                        + "GROUP BY `type_bon`, `date`) as tmp\n"
                        + "" + left_outer_join
                        + ") AS tmp2\n"
                        + "\n"
                        + "GROUP BY tmp2.type_bon, tmp2.date\n"
                        + "\n"
                        + "\n"
                        + "UNION ALL\n"
                        + "\n"
                        + "\n"
                        + "SELECT tmp2.cpt as cpt, tmp2.code as code , tmp2.type_bon as type_bon, tmp2.date as date, tmp2.mont as mont FROM\n"
                        + "(SELECT tmp.cpt as cpt, tmp.code, tmp.type_bon as type_bon, tmp.date as date, tmp.mont as mont FROM\n"
                        + "(SELECT ? as cpt, Entete_mvts_Code as code, type_bon, date, ifnull(sum(`Montant_Reg`), 0) as mont\n"
                        + "FROM " + db_name + ".`reglement_bon` \n"
                        + "WHERE (`Mode_Reg` = 'EAT' OR `Mode_Reg` = 'EST') AND `Type_Mvts` = '" + type_mvt + "'\n"
                        + "GROUP BY `Entete_mvts_Code`, type_bon, date) AS tmp\n"
                        + "" + inner_join + "\n"
                        + "\n"
                        + "UNION ALL\n"
                        + "\n"
                        + "SELECT tmp.cpt as cpt, tmp.code, tmp.type_bon as type_bon, tmp.date as date, tmp.mont as mont FROM\n"
                        + "(SELECT ? as cpt, Entete_mvts_Code as code, type_bon, date, ifnull(sum(`Montant_Reg`), 0) as mont\n"
                        + "FROM " + db_name + ".`reglement_bon` \n"
                        + "WHERE (`Mode_Reg` = 'EAT' OR `Mode_Reg` = 'EST') AND `Type_Mvts` = '" + type_mvt + "'\n"
                        + "GROUP BY `Entete_mvts_Code`, type_bon, date) AS tmp\n"
                        + "" + left_outer_join + "\n"
                        + " ) AS tmp2\n"
                        + "GROUP BY tmp2.code, tmp2.type_bon, tmp2.date) AS tmp4\n"
                        + "GROUP BY tmp4.code, tmp4.type_bon, tmp4.date ");
                // All five placeholders are the same account, because every subquery labels its
                // rows with it.
                bind(st, cpt, cpt, cpt, cpt, cpt);
                rs = st.executeQuery();
                
                while (rs.next()) {
                    Detail_mouvement obj = new Detail_mouvement();
                    // Settlements from reglement come back with an empty movement code; those from
                    // reglement_bon carry Entete_mvts_Code.
                    obj.setCode_mouv(rs.getString("code"));
                    obj.setLibelle_AR(rs.getString("cpt"));
                    obj.setDate(Format.format_Null_bd(rs.getString("date")));
                    obj.setValeur(rs.getDouble("mont"));
                    L_res.add(obj);
                }
            }
            
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex); ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return L_res;
    }
    
    @Override
    public void Delete(String machine, String req) throws RemoteException {
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            st.executeUpdate(req);
        } catch (Exception e) {
            outil.Rapport_Erreur(e); e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }        
    }    
}
