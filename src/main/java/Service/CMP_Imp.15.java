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
import QuaroRo.Transfert;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared by every remote call on this instance; the synchronized method below runs one
 * call at a time.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    /**
     * Loads a movement header by its code, together with its detail lines and
     * its transfer records.
     */
    @Override
    public synchronized Entete_Mouvement Get_With_Code_Cumul(String machine, String db_name, String Path, String code, String Type_M, String Type_bon, boolean isOrder_Alphabiteque) throws RemoteException {
        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement st = null;
        try {
            // A schema name cannot be bound with "?", so it is quoted here before being pasted
            // into all three queries.
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);
            // Only "E", "S", "V" and "A" prepare a statement. Any other value leaves st and res
            // null, so the loop below fails and the catch returns null.
            if (Type_M.equals("E")) {
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,  a.tva2 , a.tva3 , a.HT_tva2 ,a.HT_tva3  ,`Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte , `Colla_Code`, `libelle_colla` FROM "
                        + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC"
                );

            } else if (Type_M.equals("S") || Type_M.equals("V")) {

                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2  , a.tva3, a.HT_tva2 ,a.HT_tva3  ,`Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte , `Colla_Code`, `libelle_colla`  FROM "
                        + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
            } else if (Type_M.equals("A")) {

                // Only this variant joins collaborateur through code_D. Its label is read only
                // when Type_bon is "DF".
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte,  a.code_D, cl.`Libelle`  , `Colla_Code`, `libelle_colla` FROM "
                        + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` LEFT OUTER JOIN "
                        + "" + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                        + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
            }

            // All header queries take the same three values
            if (st != null) {
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            }

            // If no header matches, obj stays null and the call to obj.setL further down throws;
            // the catch then returns null.
            while (res.next()) {
                obj = new Entete_Mouvement();

                Famille magasin = new Famille();

                magasin.setCode(res.getString("a.Magasin_Code"));
                magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                obj.setMagasin(magasin);

                obj.setTaux_qte(res.getDouble("taux_qte"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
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

                // Null dates become "" so that the "" + date concatenation never produces the text
                // "null".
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
                // Purchase headers other than "DF" get a blank collaborator. Every other type uses
                // the Colla_Code and libelle_colla stored on the header.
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

                } else {
                    Collaborateur colla = new Collaborateur();
                    obj.setCode_D(res.getString("Colla_Code"));
                    colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
                    obj.setCol(colla);
                }

                obj.setReg(reg);

            }
            List<Detail_mouvement> l = new ArrayList<>();
            List<Transfert> l1 = new ArrayList<>();
            Objet_Parametrage parametrage = para_Coms_Imp.Read_File_Para(Path);
            // This default of 2 is always overwritten: "S" and "V" use the sales setting, every
            // other type uses the purchase setting.
            int nbreDecimal = 2;
            if ((Type_M.equals("S") || Type_M.equals("V"))) {

                nbreDecimal = parametrage.getParametrage().getNbreDecimalVente();

            } else {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalAchat();

            }
            String Qte_format = outil.FormatDicimal(nbreDecimal);
            outil.FormatDicimal(parametrage.getParametrage().getNbr_decimal_prix_fact());
            // Default order is insertion order; the alphabetical option sorts by label, then by
            // lot.
            String Order_by = " ORDER BY indice_auto ";
            if (isOrder_Alphabiteque) {
                Order_by = " ORDER BY a.Libelle asc ,a.lot asc ";
            }

            // This closes the header statement before st is reused. The finally block only closes
            // whichever statement was prepared last.
            st.close();
            // Rows sharing product, lot and price collapse into one line, with Valeur, UG and
            // RABAIS summed. T_TVA and TVA are averaged over their non-null values, or 0 when
            // there are none.
            st = cnx.prepareStatement("SELECT b.Description,b.Lib_Ar,b.description_AR, b.Reference, Annee_Edition , \n"
                    + " `Entete_mvts_Code`, a.`Produit_Code`, `Type_mvt`, a.`Type_bon`, a.`Date`, \n"
                    + "t.quantite As qte, a.`Lot`, \n"
                    + "t. Prix, sum(`Valeur`) as Valeur, \n"
                    + "if(count(`T_TVA`)>0,sum(`T_TVA`)/count(`T_TVA`), 0) as T_TVA, \n"
                    + "if (count(a.`TVA`)>0,sum(a.`TVA`)/count(a.`TVA`), 0) as TVA, t. Cmp,  taux_qte, qte_plus ,"
                    + "  `Num_Entree`, a.`Ref`,sum(`UG`) as UG , sum(`RABAIS`) as rabais, `ID_Produit`, a.`Facteur`, b.Libelle,Facture, l.*  , unite_mesure.Libelle,  unite_mesure.Code  \n"
                    + "FROM " + db_name + ".`detail_mvts` AS a  \n"
                    + "left outer join " + db_name + " .trensfert as t on "
                    + " `Id_Trensfert` =Entete_mvts_Code and "
                    + "  `Type_mouv` = `Type_mvt` and a.`Type_bon` = t.Type_bon and "
                    + " t.`Produit_Code` = a.Produit_Code and "
                    + " t.`lot` = a.lot \n"
                    + "left outer join " + db_name + ".produit AS b on  a.`Produit_Code` = b.Code \n"
                    + "left outer join " + db_name + ".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n"
                    + "left outer join " + db_name + ".`conditionnement` as c on c.`Code`=`Connditionnement_Code`  "
                    + "left outer join " + db_name + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                    + "LEFT OUTER JOIN " + db_name + ".`produit_unite` ON b.`Code`=`produit_unite`.`Produit_Code` \n"
                    + "LEFT OUTER JOIN " + db_name + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  WHERE `Type_mvt` = ? AND a.`Type_bon` = ? AND Entete_mvts_Code = ? \n"
                    + "GROUP BY a.`Produit_Code`, a.`Lot`, `Prix` " + Order_by
            );
            st.setString(1, Type_M);
            st.setString(2, Type_bon);
            st.setString(3, code);
            res = st.executeQuery();
            while (res.next()) {

                Detail_mouvement obj_detail = new Detail_mouvement();
                obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                obj_detail.setQte_plus(res.getDouble("qte_plus"));
                obj_detail.setCode_unite(outil.getString(res.getString("unite_mesure.Code")));
                obj_detail.setLibelle_unite(outil.getString(res.getString("unite_mesure.Libelle")));

                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                obj_detail.setCode_produit(res.getString("a.Produit_Code"));
                obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("b.Libelle")));
                obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("b.Description")));
                obj_detail.setLibelle_AR(res.getString("b.Lib_Ar"));
                obj_detail.setDescription_AR(res.getString("b.description_AR"));
                obj_detail.setType_M(res.getString("Type_mvt"));

                obj_detail.setType_B(res.getString("Type_bon"));
                obj_detail.setDate(outil.format_bd("" + res.getDate("Date")));
                obj_detail.setQuantite(res.getDouble("qte"));
                obj_detail.setLot(res.getString("Lot"));
                obj_detail.setPrix(res.getDouble("Prix"));
                obj_detail.setValeur(res.getDouble("Valeur"));
                obj_detail.setT_tva(res.getDouble("T_TVA"));
                obj_detail.setTva(res.getDouble("TVA"));

                obj_detail.setCmp(res.getDouble("Cmp"));
                obj_detail.setNum_entre(res.getInt("Num_Entree"));
                obj_detail.setRef(res.getString("Ref"));
                obj_detail.setUG(res.getDouble("UG"));
                obj_detail.setRabais(res.getDouble("RABAIS"));
                obj_detail.setID_Produit(res.getString("ID_Produit"));
                // Cost and quantity are each rounded to 2 decimals before multiplying, using the
                // raw quantity from before the Facteur division. Example: cmp 12.346 becomes
                // 12.35, qty 2.004 becomes 2.0, giving 24.7.
                obj_detail.setValeur_cmp(Math.round(obj_detail.getCmp() * 100.0) / 100.0 * Math.round(obj_detail.getQuantite() * 100.0) / 100.0);

                // UC starts at 1 and is replaced by the Facture column only when that column is
                // non-empty.
                obj_detail.setUC(1);

                // Facteur is taken only when non-empty and non-zero, so the division at the
                // quantity conversion never uses 0 from the row.
                if (!outil.getString(res.getString("Facteur")).equals("") && res.getInt("Facteur") != 0) {
                    obj_detail.setFacteur(res.getInt("Facteur"));
                }
                if (!outil.getString(res.getString("Facture")).equals("")) {
                    obj_detail.setUC(res.getDouble("Facture"));
                }
                // A Facture of 0 is reset to 1 so that the division and modulo below stay finite.
                if (obj_detail.getUC() == 0.0) {
                    obj_detail.setUC(1);
                }

                // Quantity is divided by Facteur and price is multiplied by it, so quantity times
                // price is unchanged. Example: qty 24, Facteur 12, price 1.5 becomes qty 2 and
                // price 18.
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                // Colis is a double division, so it can be fractional, while vrac is the
                // remainder. Example: qty 25, UC 12 gives colis 2.0833 and vrac 1.
                obj_detail.setColis(obj_detail.getQuantite() / obj_detail.getUC());
                obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC());
                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());
                // For these bon types the quantity is negated after conversion. Colis and vrac are
                // negated only when Facteur is 1.
                if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA") || Type_bon.equals("FAST") || Type_bon.equals("BAST")) {

                    obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                    if (obj_detail.getFacteur() == 1) {
                        obj_detail.setColis(obj_detail.getColis() * -1);
                        obj_detail.setVrac(obj_detail.getVrac() * -1);
                    }
                }

                // All four quantities, UC included, use the decimal count chosen above for sales
                // or purchases.
                obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), Qte_format));
                obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), Qte_format));
                obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), Qte_format));
                obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), Qte_format));

                Lot pro = new Lot();

                pro.setNumLot(res.getString("Lot"));
                // Lots is an outer join, so lot dates can be null. A blank date mask stands in for
                // them.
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
                // PPA, SGP and Prix_det come from the l.* columns and read as 0 when no lot row
                // matched.
                pro.setPpa(res.getDouble("PPA"));
                pro.setSpg(res.getDouble("SGP"));
                pro.setPrixDetail(res.getDouble("Prix_det"));

                obj_detail.setPro(pro);

                Produit produit = new Produit();
                produit.setRef(res.getString("b.Reference"));
                produit.setDescription_AR(res.getString("b.description_AR"));
                produit.setAnnee_edition(res.getInt("Annee_Edition"));
                obj_detail.setProduit(produit);

                l.add(obj_detail);
            }
            obj.setL(l);

            st.close();
            st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`trensfert` WHERE `Id_Trensfert`=?  "
                    + "and  `Type_mouv`=? and  `Type_bon`=? ");
            // The transfer lookup binds the trimmed code, unlike the two earlier queries.
            st.setString(1, code.trim());
            st.setString(2, Type_M);
            st.setString(3, Type_bon);
            ResultSet rs1 = st.executeQuery();

            while (rs1.next()) {
                String Id_Trensfert = rs1.getString("Id_Trensfert");
                String Produit_Code = rs1.getString("Produit_Code");
                String Magasin_Source = rs1.getString("Magasin_Source");
                String Magasin_Dest = rs1.getString("Magasin_dest");
                double Quantite = rs1.getDouble("Quantite");
                double CMP = rs1.getDouble("CMP");
                // The date is formatted the same way as on the header and detail lines.
                Transfert obj1 = new Transfert(Id_Trensfert, Produit_Code, Magasin_Source, Magasin_Dest, Quantite, CMP, "" + outil.format_bd("" + rs1.getDate("Date")));
                obj1.setTypeM(rs1.getString("Type_mouv"));
                obj1.setTypeB(rs1.getString("Type_bon"));
                obj1.setQte_dest(rs1.getDouble("Quantite_Dest"));
                obj1.setQte_s(rs1.getDouble("Quantite_Source"));
                l1.add(obj1);
            }

            obj.setL_transf(l1);

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {

                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Quotes a schema name as a MySQL identifier.
     */
    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        return "`" + name.replace("`", "``") + "`";
    }

}
