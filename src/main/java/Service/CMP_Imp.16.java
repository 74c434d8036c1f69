package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Produit;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * RMI service for bon headers and their detail lines. Each call takes its connection from stub for
 * the given machine.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();

    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    /**
     * Loads one bon header for code, Type_M and Type_bon, then its detail lines filtered on ref_.
     * Every exception is reported and swallowed, so the caller gets null when no header row
     * matched, or a header without its detail list when a later step failed, rather than an error.
     */
    @Override
    public synchronized Entete_Mouvement Get_With_Code_Cumul_Ref(String machine, String db_name, String Path, String code, String Type_M, String Type_bon, String ref_,boolean isOrder_Alphabiteque) throws RemoteException {

        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // The database name is concatenated into the SQL text as an identifier, so it is
            // wrapped in backticks with inner backticks doubled.
            db_name = quoteIdentifier(db_name);

            if (Type_M.equals("E")) {
                // group by Code folds every reglement_bon row of the bon into one row, with somme
                // as the total of Montant_Reg. The other b columns come from just one of those
                // payment rows.
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte"
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "  WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            } else if (Type_M.equals("S") || Type_M.equals("V")) {
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte "
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`="
                        + "b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "  WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
                // Prints the S/V query to standard error with the values written inline. This text
                // is only logged; the statement above is what runs.
                System.err.println("** Get_With_Code_Cumul_Ref ** SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte "
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`="
                        + "b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "  WHERE a.Code = '" + code + "' AND a.`Type_mvt`='" + Type_M + "' and a.`Type_bon`='" + Type_bon + "'  group by `Code` order by a.Date ASC");
            } else if (Type_M.equals("A")) {
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2, a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte, a.code_D, cl.`Libelle` "
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`="
                        + "b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                        + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            }

            // Each row replaces obj, so only the last row is kept. The grouping by Code normally
            // leaves a single row.
            while (res.next()) {

                obj = new Entete_Mouvement();
                obj.setTaux_qte(res.getDouble("taux_qte"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                Famille magasin = new Famille();
                magasin.setCode(res.getString("a.Magasin_Code"));
                magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                obj.setMagasin(magasin);

                Client cl = new Client();
                cl.setRaison(res.getString("Lib"));
                obj.setCli(cl);
                obj.setCode_fc(res.getString("a.Code_FC"));
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                obj.setDate(outil.format_bd("" + res.getDate("a.Date")));

                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);

                Entete_Ref ref = new Entete_Ref();
                // Null dates become empty strings. Concatenating a null would otherwise pass the
                // text "null" to the formatter.
                if (res.getDate("Echeance") == null) {
                    ref.setDate_echeance("");
                } else {
                    ref.setDate_echeance(outil.format_Null_bd("" + res.getDate("Echeance")));
                }
                ref.setBC(res.getString("BC"));
                if (res.getString("Date_BC") == null) {
                    ref.setDate_BC("");
                } else {
                    ref.setDate_BC(res.getString("Date_BC"));
                }
                ref.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") == null) {
                    ref.setDate_ref("");
                } else {
                    ref.setDate_ref(outil.format_bd("" + res.getDate("Date_Ref")));
                }
                ref.setRef(res.getInt("Reference"));
                obj.setRef(ref);

                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("a.Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTva2(res.getDouble("a.tva2"));
                mon.setTva3(res.getDouble("a.tva3"));
                mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                mon.setBase_tva3(res.getDouble("a.HT_tva3"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                mon.setTva_fix(res.getDouble("a.tva_fix"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));

                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("b.Mode_Reg")));
                if (res.getDate("b.date") == null) {
                    reg.setDate_reg("");
                } else {
                    reg.setDate_reg(outil.format_bd("" + res.getDate("b.date")));
                }
                reg.setCode_piece(res.getString("b.code_piece"));
                if (res.getString("b.Banques_Id_Banque") == null) {
                    reg.setId_Bnk("");
                } else {
                    reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                }

                // code_D and cl.Libelle are selected only by the "A" query, so reading them for
                // another Type_M would fail. Within "A", only DF bons take their values; the
                // others get empty strings.
                if (Type_M.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }
                obj.setReg(reg);
            }

            Detail_mouvement obj_detail = null;
            List<Detail_mouvement> l = new ArrayList<>();
            Objet_Parametrage parametrage = null;
            // Lines follow their insertion index by default. With the flag set, they are ordered
            // by product label, then by lot.
            String Order_by = " ORDER BY indice_auto ";
            if (isOrder_Alphabiteque) {
                Order_by = " ORDER BY a.Libelle asc ,a.lot asc ";
            }

            // The first statement is closed here because st is reassigned, and the finally block
            // closes only the last one. Closing it also closes its result set.
            st.close();
            // Detail lines are grouped per product. Quantite, Valeur, Stock, UG and RABAIS are
            // summed, while Prix, T_TVA, TVA and Cmp are averaged over their non-null values, or 0
            // when all are null. For example, lines with qte 3 and 5 at Prix 10 and 14 give qte 8
            // and Prix 12. Lines of one product with different lots collapse into one row carrying
            // a single Lot. l.* supplies Date_Fab, Date_Per, PPA, SGP and Prix_det, which are read
            // below.
            st = cnx.prepareStatement("SELECT b.Description,b.Lib_Ar,b.description_AR, Annee_Edition, b.Reference, `Entete_mvts_Code`, a.`Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, Sum(`Quantite`) As qte, a.`Lot`, if (count(`Prix`)>0,sum(`Prix`)/count(`Prix`), 0) as Prix,"
                    + " sum(`Valeur`) as Valeur, if (count(`T_TVA`)>0,sum(`T_TVA`)/count(`T_TVA`), 0) as T_TVA, "
                    + "if (count(a.`TVA`)>0,sum(a.`TVA`)/count(a.`TVA`), 0) as TVA, if (count(a.`Cmp`)>0,sum(a.`Cmp`)/count(a.`Cmp`), 0) as Cmp, Sum(b.`Stock`) As Stock, "
                    + " `Ref`, sum(`UG`) as UG, sum(`RABAIS`) as rabais , `ID_Produit`, a.`Facteur`, b.Libelle,Facture, l.*, taux_qte, qte_plus "
                    + " FROM " + db_name + ".`detail_mvts` AS a left outer join  " + db_name + ".produit AS b on  a.`Produit_Code` = b.Code "
                    + "left outer join " + db_name + ".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n"
                    + "left outer join " + db_name + ".`conditionnement` as c on c.`Code`=`Connditionnement_Code` left outer join " + db_name + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                    + "WHERE `Entete_mvts_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? \n"
                    + "AND ref = ? group by a.Produit_Code " + Order_by);
            // The code is trimmed for the detail query only; the header query uses it as given.
            st.setString(1, code.trim());
            st.setString(2, Type_M);
            st.setString(3, Type_bon);
            st.setString(4, ref_);
            res = st.executeQuery();
            // The parameter file at Path is read on every call. S and V bons use the sales decimal
            // count, and every other type uses the purchase count.
            parametrage = para_Coms_Imp.Read_File_Para(Path);

            int nbreDecimal = 2;
            if (Type_M.equals("S") || Type_M.equals("V")) {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalVente();
            } else {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalAchat();
            }
            String Qte_format = outil.FormatDicimal(nbreDecimal);

            while (res.next()) {
                obj_detail = new Detail_mouvement();
                Produit obj_prod = new Produit();
                obj_prod.setDescription_AR(res.getString("b.description_AR"));
                obj_prod.setAnnee_edition(res.getInt("Annee_Edition"));
                obj_prod.setRef(res.getString("b.Reference"));
                obj_detail.setProduit(obj_prod);

                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                obj_detail.setCode_produit(res.getString("a.Produit_Code"));
                obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("b.Libelle")));
                obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("b.Description")));
                obj_detail.setLibelle_AR(res.getString("b.Lib_Ar"));
                obj_detail.setDescription_AR(res.getString("b.description_AR"));

                obj_detail.setType_M(res.getString("Type_mvt"));
                obj_detail.setType_B(res.getString("Type_bon"));
                if (res.getDate("Date") != null) {
                    obj_detail.setDate(outil.format_bd("" + res.getDate("Date")));
                } else {
                    obj_detail.setDate("  /  /    ");
                }

                obj_detail.setQuantite(res.getDouble("qte"));
                obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                obj_detail.setQte_plus(res.getDouble("qte_plus"));
                obj_detail.setLot(res.getString("Lot"));

                obj_detail.setPrix(res.getDouble("Prix"));
                obj_detail.setValeur(res.getDouble("Valeur"));
                obj_detail.setT_tva(res.getDouble("T_TVA"));
                obj_detail.setTva(res.getDouble("TVA"));
                obj_detail.setCmp(res.getDouble("Cmp"));
                obj_detail.setStock(res.getDouble("Stock"));
                obj_detail.setRef(res.getString("Ref"));
                obj_detail.setUG(res.getDouble("UG"));
                obj_detail.setRabais(res.getDouble("RABAIS"));
                obj_detail.setID_Produit(res.getString("ID_Produit"));

                // UC defaults to 1 and is replaced by Facture when that column is non-empty.
                // Facteur is set only when the column is non-empty and non-zero.
                obj_detail.setUC(1);
                if (!outil.getString(res.getString("Facteur")).equals("")) {
                    if (res.getInt("Facteur") != 0) {
                        obj_detail.setFacteur(res.getInt("Facteur"));
                    }
                }
                if (!outil.getString(res.getString("Facture")).equals("")) {
                    obj_detail.setUC(res.getDouble("Facture"));
                }

                // The order matters: quantity is divided by Facteur first, and colis and vrac are
                // taken from that result, then the price is scaled back by Facteur. For example,
                // qte 26 with Facteur 1 and UC 6 gives Colis 26/6 ≈ 4.33, Vrac 26 % 6 = 2, and
                // Prix unchanged.
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur()); // c pour calculer la qte en piéces séparé 
                obj_detail.setColis(obj_detail.getQuantite() / obj_detail.getUC()); // c bech nfasséér el qtés for liste
                obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC()); /// c bech njéb el reste bach ne7seb bih el qte heb
                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur()); // c bech ne7seb el prix heb 

                // Return-type bons are read with a negative quantity. Colis and vrac are negated
                // only when Facteur is 1; with any other factor they keep their positive sign
                // while the quantity is negative.
                if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA") || Type_bon.equals("FAST") || Type_bon.equals("BAST")) { /// ******* bon retour   ************
                    obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                    if (obj_detail.getFacteur() == 1) {
                        obj_detail.setColis(obj_detail.getColis() * -1); /// c bech e7sébli colis
                        obj_detail.setVrac(obj_detail.getVrac() * -1); /// c bech n7sébli vrac 
                    }
                }
                // Formatting happens after the sign change, so the formatted strings carry the
                // same sign as the numbers.
                obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), Qte_format));
                obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), Qte_format));
                obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), Qte_format));
                obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), Qte_format));

                Lot pro = new Lot();
                pro.setNumLot(res.getString("Lot"));
                // A missing lot date is shown as the blank mask "  /  /    ", the same form used
                // for the line date.
                if (res.getDate("Date_Fab") != null) {
                    pro.setDateFabrication(outil.format_bd("" + res.getDate("Date_Fab")));
                } else {
                    pro.setDateFabrication("  /  /    ");
                }

                if (res.getDate("Date_Per") != null) {
                    pro.setDatePrem(outil.format_bd("" + res.getDate("Date_Per")));
                } else {
                    pro.setDatePrem("  /  /    ");
                }
                pro.setPpa(res.getDouble("PPA"));
                pro.setSpg(res.getDouble("SGP"));
                pro.setPrixDetail(res.getDouble("Prix_det"));

                obj_detail.setPro(pro);
                // Lines without a movement code are left out of the list.
                if (obj_detail.getCode_mouv() != null) {
                    l.add(obj_detail);
                }
            }

            obj.setL(l);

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
        return obj;
    }

    /**
     * Wraps name in backticks and doubles any backtick inside it, so "a`b" becomes "`a``b`" and
     * the name cannot end the quoted identifier early.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

}
