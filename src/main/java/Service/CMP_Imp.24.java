package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Transfert;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Remote service that writes movement headers to the history table and lists the stock a store
 * holds. Building an instance exports it for RMI calls, as the UnicastRemoteObject constructor
 * does.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();

    Format outil = new Format();

    /**
     * Inserts one header row into entetebonhistorique of the given database. The caller owns cn:
     * it is neither committed nor closed here. Returns the update count, or -1 after any
     * exception, which is reported and never rethrown. getObs, getRef, getMon, getImpo, getCol,
     * getCli and getClient_2 must be non-null, or the resulting exception ends in -1.
     */
    public synchronized int insertEnteteBonHistorique(Connection cn, String baseDName,
                                                      String machine,
                                                      Entete_Mouvement enteteMouvement) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            System.out.println("bdName  " + baseDName);
            // A table name cannot be bound as a parameter, so the database name is quoted by
            // identifiant. The 66 columns and 66 placeholders must stay in the same order as the
            // setter indexes below.
            String req = "INSERT INTO " + identifiant(baseDName) + ".`entetebonhistorique`( `Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`,  `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`,  `tva1`, `tva2`, `tva3`, `Net_HT`, `HT_stock`, `TVA_stock`, `Remise_Stock`, `HT_tva2`, `HT_tva3`, `taux_qte`, `total_march`, `total_prod`, `tva4`,`libelle_colla`,  `code_cl_2`, `lib_cl_2`,  `ancien_base_FA`, `Total_net`, `document_attache`, `code_tiers`, `maj`, utilisateur , machine  ,date_saisie ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?) ";

            pstm = cn.prepareStatement(req);


            pstm.setString(1, enteteMouvement.getCode()); // `code`
            pstm.setString(2, enteteMouvement.getCode_magasin());
            pstm.setString(3, enteteMouvement.getCode_fc());

            pstm.setString(4, enteteMouvement.getType_mvt()); // `type_mvt`
            pstm.setString(5, enteteMouvement.getType_bon());
            // Single quotes are stripped so the bound parameter carries only the date text.
            pstm.setString(6, outil.format(enteteMouvement.getDate()).replaceAll("'", ""));


            // With no time given, the server's current time is stored.
            if (enteteMouvement.getHeure() == null) {
                pstm.setString(7, new SimpleDateFormat("HH:mm:ss").format(new Date())); // `HEURE`
            } else {
                pstm.setString(7, enteteMouvement.getHeure().replaceAll("'", "")); // `HEURE`
            }
            pstm.setString(8, enteteMouvement.getObs().getObjet()); // `Objet`
            pstm.setString(9, enteteMouvement.getObs().getObser());
            pstm.setString(10, outil.format(enteteMouvement.getRef().getDate_echeance()).replaceAll("'", ""));
            pstm.setBoolean(11, enteteMouvement.getMon().getS_TVA());
            pstm.setDouble(12, enteteMouvement.getMon().getRemise());
            pstm.setDouble(13, enteteMouvement.getMon().getTX_remise()); // `TX_REMISE` 
            pstm.setDouble(14, enteteMouvement.getMon().getGarantie());
            // A null BC or Num_ref is stored as an empty string. Other null strings are bound as
            // SQL NULL.
            pstm.setString(15, enteteMouvement.getRef().getBC() == null ? "" : enteteMouvement.getRef().getBC());
            pstm.setString(16, enteteMouvement.getRef().getDate_BC()); // `date_b_c`
            pstm.setString(17, enteteMouvement.getRef().getNum_ref() == null ? "" : enteteMouvement.getRef().getNum_ref());
            pstm.setString(18, outil.format(enteteMouvement.getRef().getDate_ref()).replaceAll("'", ""));
            pstm.setDouble(19, enteteMouvement.getMon().getTotal_fix()); // `Total`
            pstm.setDouble(20, enteteMouvement.getMon().getTva_fix()); // `TVA`
            pstm.setDouble(21, enteteMouvement.getMon().getTimbre());
            // TTC_FIX and TTC both get the same value rounded to two decimals, e.g. 10.126 gives
            // 1012.6, rounds to 1013 and is stored as 10.13.
            pstm.setDouble(22, Math.round(enteteMouvement.getMon().getTTC_FIX() * 100.0) / 100.0);
            pstm.setDouble(23, Math.round(enteteMouvement.getMon().getTTC_FIX() * 100.0) / 100.0);

            pstm.setInt(24, enteteMouvement.getRef().getRef());
            pstm.setString(25, enteteMouvement.getCodeMvtR());
            pstm.setString(26, enteteMouvement.getCode_D());
            pstm.setString(27, enteteMouvement.getCode_Marche());

            System.err.println("** " + enteteMouvement.getCol());
            pstm.setString(28, enteteMouvement.getCol().getCode());
            pstm.setString(29, outil.getChaineWithoutCharSpecial(enteteMouvement.getCli().getRaison()));
            pstm.setDouble(30, enteteMouvement.getMon().getTaxe1());
            pstm.setDouble(31, enteteMouvement.getMon().getTaxe2());
            pstm.setDouble(32, enteteMouvement.getMon().getTaxe3());
            pstm.setDouble(33, enteteMouvement.getMon().getMontant_remise());
            pstm.setDouble(34, enteteMouvement.getMon().getTotal_fix());
            pstm.setDouble(35, enteteMouvement.getMon().getTva_fix());
            pstm.setDouble(36, enteteMouvement.getImpo().getTotal_devise()); // `Total_devise`
            pstm.setDouble(37, enteteMouvement.getImpo().getTaux_change()); // `Taux_Change` 
            pstm.setDouble(38, enteteMouvement.getImpo().getRemise());
            pstm.setDouble(39, enteteMouvement.getImpo().getFret());
            pstm.setDouble(40, enteteMouvement.getImpo().getVal_Douan());
            pstm.setDouble(41, enteteMouvement.getImpo().getDroit_douan()); // `Drois_Douane` 
            pstm.setDouble(42, enteteMouvement.getImpo().getFrais_approche());
            pstm.setDouble(43, Math.round(enteteMouvement.getMon().getTva1() * 100) / 100.0);
            pstm.setDouble(44, Math.round(enteteMouvement.getMon().getTva2() * 100) / 100.0);
            pstm.setDouble(45, Math.round(enteteMouvement.getMon().getTva3() * 100) / 100.0);
            pstm.setDouble(46, enteteMouvement.getMon().getNet_ht());
            pstm.setDouble(47, enteteMouvement.getMon().getTotal_Stock());
            pstm.setDouble(48, enteteMouvement.getMon().getTVA_Stock());
            pstm.setDouble(49, enteteMouvement.getMon().getRemise_Stock());
            pstm.setDouble(50, Math.round(enteteMouvement.getMon().getBase_tva2() * 100) / 100.0);
            pstm.setDouble(51, Math.round(enteteMouvement.getMon().getBase_tva3() * 100) / 100.0);
            pstm.setDouble(52, enteteMouvement.getTaux_qte());
            pstm.setDouble(53, enteteMouvement.getMon().getMont_marchandise());// `Total_march` 
            pstm.setDouble(54, enteteMouvement.getMon().getMont_production());// `Total_prod` 
            pstm.setDouble(55, enteteMouvement.getMon().getTva4());
            pstm.setString(56, outil.getChaineWithoutCharSpecial(enteteMouvement.getCol().getLibelle())); // `libelle_colla` 
            pstm.setString(57, enteteMouvement.getClient_2().getCode());// `code_cl_2`   
            pstm.setString(58, outil.getChaineWithoutCharSpecial(enteteMouvement.getClient_2().getRaison()));// `lib_cl_2`   
            pstm.setString(59, enteteMouvement.getAncien_base_FA());
            pstm.setDouble(60, enteteMouvement.getTotat_Htaxe1());// `Total_net`
            pstm.setString(61, outil.getChaineWithoutCharSpecial(enteteMouvement.getDocumentsAttaches()));
            pstm.setString(62, enteteMouvement.getCode_tiers());// code_tiers 
            pstm.setString(63, enteteMouvement.getMAJ());
            pstm.setString(64, enteteMouvement.getUser()); //utilisateur
            pstm.setString(65, enteteMouvement.getMachine());
            String dateSaisie = "";
            // "" + a null date gives the text "null". When add_date_bd returns null, date_saisie
            // is stored as NULL.
            if (outil.add_date_bd("" + enteteMouvement.getDate_Saisie()) != null) {

                dateSaisie = outil.add_date_bd("" + enteteMouvement.getDate_Saisie()).replaceAll("'", "");
            } else {
                dateSaisie = null;
            }
            pstm.setString(66, dateSaisie);
            
            System.out.println("pstm  insert into historique " + pstm.toString());
            return pstm.executeUpdate();
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {

            if (pstm != null) {
                try {
                    pstm.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return -1;
    }

    @Override
    public List<Transfert> getListProduitPourViderMagasin(String machine, String dbname, String codeInv, String mag, String date) throws Exception {
        List<Transfert> res = new ArrayList<>();
        ResultSet rs = null;
        Statement st = null;
        try {

            String db = identifiant(dbname);
            String dateFormatee = outil.format(date);
            // If the date cannot be formatted, NULL is bound. "Date <= NULL" is never true, so
            // every movement sum falls to 0 and only the opening inventory counts.
            String dateBd = dateFormatee == null ? null : dateFormatee.replaceAll("'", "");
            // The four UNION parts are: opening inventory of mag; outside entries and exits into
            // mag (empty Magasin_Source); transfers out of mag; and transfers into mag. Transfer
            // codeInv is left out of both transfer parts so it does not count itself. The right
            // join keeps every product. ifnull(l.bloquer, 0) keeps products with no lots row
            // through the HAVING filter.
            String req = "SELECT IFNULL(cdt.facture, 1) As fact, ifnull(l.bloquer, 0) as bloquer, p.code , ifnull(tmp.lot, '') as lot, Date_Per as date , p.libelle, ((tmp.qte_inv) ) AS qtei,\n"
                    + "(ifnull((tmp.val_inv),0) ) AS val_i, \n\n"
                    + "ifnull((tmp.ET),0) AS E, ifnull((tmp.Val_ET),0) AS val_E,\n"
                    + "ifnull((tmp.ST),0) AS S, ifnull((tmp.Val_ST),0) AS val_S   \n"
                    + "FROM \n\n\n"
                    + "(SELECT tmp.`Produit_Code` as produit_code, tmp.lot,\n"
                    + "SUM(qte_inv) AS qte_inv, SUM(val_inv) AS val_inv,\n"
                    + "sum(ET) as ET, sum(Val_ET) AS Val_ET,sum(ST) as ST,\n"
                    + "sum(Val_ST) AS Val_ST  FROM \n\n\n"
                    + "(SELECT `Produit_Code`, lot,\n"
                    + "SUM(`Qte`) AS qte_inv, SUM(`Qte`*Prix) AS val_inv,\n"
                    + "'0' as ET, '0' AS Val_ET,'0' as ST,'0' AS Val_ST \n"
                    + "FROM " + db + ".`inventaire_debut` \n"
                    + "WHERE Magasin_Code = ? \n"
                    + "GROUP BY `Produit_Code`, `Lot`    \n\n"
                    + "UNION ALL\n\n"
                    + "SELECT `Produit_Code`, lot,\n"
                    + "'0' AS qte_inv, '0' AS val_inv,\n"
                    + "ifnull(sum(if (`Type_mouv`= 'E' and Date <= ?  , `Quantite`, 0)),0) as ET, \n"
                    + "ifnull(sum(if (`Type_mouv`= 'E' and Date <= ? , `Quantite`*`prix`,0 )),0) AS Val_ET,\n"
                    + "ifnull(sum(if (`Type_mouv`= 'S' and Date <= ? , `Quantite`, 0)),0) as ST,\n"
                    + "ifnull(sum(if (`Type_mouv`= 'S' and Date <= ? , `Quantite`*`Cmp`,0 )),0) AS Val_ST\n"
                    + " FROM " + db + ".`trensfert` \nWHERE `Magasin_Source` = '' AND Magasin_dest = ? \nGROUP BY `Produit_Code` ,lot   \nUNION ALL\n\n"
                    + "SELECT `Produit_Code`, lot,'0' AS qte_inv, '0' AS val_inv,  '0' AS ET,'0' AS Val_ET,\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`, 0)),0) as ST,\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`*`Cmp`,0 )),0) AS Val_ST \n"
                    + "FROM " + db + ".`trensfert`\n"
                    + "WHERE `Type_mouv`= 'T' AND Magasin_Source = ? AND Id_Trensfert != ? \n"
                    + "group by  `Produit_Code`, lot \n"
                    + "UNION ALL\n"
                    + "SELECT `Produit_Code`, lot,'0' AS qte_inv, '0' AS val_inv,\n\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`, 0)),0) as ET,\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`*`Cmp`,0 )),0) AS Val_ET, \n"
                    + "'0' AS ST,'0' AS Val_ST \n"
                    + "FROM   " + db + ".`trensfert`\n"
                    + "WHERE `Type_mouv`= 'T' AND Magasin_dest = ? AND Id_Trensfert != ? \n"
                    + "group by `Magasin_dest`, `Produit_Code`, lot) as tmp \n"
                    + "group by tmp.produit_code , tmp.lot   )as tmp  \n"
                    + "right outer join   " + db + ". produit as p  on p.code = tmp.produit_code \n"
                    + "left outer join " + db + ". lots as l on p.code = l.`Produit_Code` and  tmp.lot = l.lot "
                    + "left outer join (SELECT code, facture FROM " + db + ".conditionnement) As cdt ON p.code = cdt.code  \n"
                    + " group by tmp.produit_code, tmp.lot   \n"
                    + " HAVING bloquer = '0'\n"
                     + " ORDER BY tmp.produit_code  ";
            System.err.println("*** " + req);

            PreparedStatement ps = stub.getCnx2(machine).prepareStatement(req);
            // st is an alias of ps so that the finally block closes it, which also closes rs. The
            // connection from getCnx2 is not closed here.
            st = ps;
            // Order must match the placeholders: mag, four dates, mag, two dates, mag, codeInv,
            // two dates, mag, codeInv.
            ps.setString(1, mag);
            ps.setString(2, dateBd);
            ps.setString(3, dateBd);
            ps.setString(4, dateBd);
            ps.setString(5, dateBd);
            ps.setString(6, mag);
            ps.setString(7, dateBd);
            ps.setString(8, dateBd);
            ps.setString(9, mag);
            ps.setString(10, codeInv);
            ps.setString(11, dateBd);
            ps.setString(12, dateBd);
            ps.setString(13, mag);
            ps.setString(14, codeInv);
            rs = ps.executeQuery();
            Transfert transfert = null;
            double qte = 0;
            while (rs.next()) {
                // stock left = opening inventory + entries - exits
                qte = rs.getDouble("qtei") + rs.getDouble("E") - rs.getDouble("S");
                // Zero or negative stock is skipped, which also keeps the cost division below off
                // a zero divisor.
                if (qte > 0) {
                    transfert = new Transfert();
                    transfert.setCode_pro(rs.getString("code"));
                    transfert.setLibelle(rs.getString("libelle"));
                    transfert.setLot(rs.getString("lot"));
                    transfert.setMAJ(rs.getInt("fact") + "");
                    transfert.setMachine(String.valueOf((int) transfert.getQte() / rs.getInt("fact")));
                    // The quantity is given in units of the conditionnement factor, which is 1
                    // when the product has none. For example, 24 with fact 12 gives 2.
                    transfert.setQte((qte) / rs.getInt("fact"));
                    // Average cost per base unit of the stock left. It is divided by qte, not by
                    // the converted quantity. For example, (500 + 300 - 200) / 30 gives 20.
                    transfert.setCMP(
                            (rs.getDouble("val_i")
                            + rs.getDouble("val_E")
                            - rs.getDouble("val_S"))
                            / qte);
                    res.add(transfert);
                }
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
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
        return res;
    }

    /**
     * Quotes a name as a MySQL identifier by doubling any backtick, e.g. a`b becomes `a``b`. A
     * null name throws NullPointerException.
     */
    private static String identifiant(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

 
}
