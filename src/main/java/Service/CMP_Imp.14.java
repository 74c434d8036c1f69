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
 * RMI service; UnicastRemoteObject exports the instance when it is constructed.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {
 

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    
   /**
    * Loads a movement header (when bol is set) plus its detail lines for one code, movement type
    * and bon type. Calls are serialized on this instance, and the fields stub, outil and
    * para_Coms_Imp are shared across calls.
    */
   @Override
    public synchronized Entete_Mouvement Get_With_Code_Ref(String machine, String db_name,String Path, String code, String Type_M, String Type_bon, String ref_, boolean bol,boolean isOrder_Alphabiteque) throws RemoteException {    
        Entete_Mouvement obj = null;
        PreparedStatement st = null;
        ResultSet res = null;
        try {
            // db_name is spliced into the SQL text as an identifier, so it is wrapped in backticks
            // with inner backticks doubled. A null name throws here and ends in the catch below.
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);
            if (bol) {
                if (Type_M.equals("E")) {
                    st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                } else {
                    // S and V movements share one header query; the line above only logs it.
                    if (Type_M.equals("S") || Type_M.equals("V")) {
                        System.err.println("** Get_With_Code_Ref **  SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3,  `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte  FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = '" + code + "' AND a.`Type_mvt`='" + Type_M + "' and a.`Type_bon`='" + Type_bon + "' group by `Code` order by a.Date ASC");
                        st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3,  `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte  FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                    } else if (Type_M.equals("A")) {
                        // DF bons also join collaborateur through code_D to get the collaborator
                        // label.
                        if (Type_bon.equals("DF")) {
                            st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3,  `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte, a.code_D, cl.`Libelle`  FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n" + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                        } else {
                            st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                                    + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, \n"
                                    + "`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3, `Timbre`,a. `TTC_FIX`, `Reference`, \n"
                                    + "`Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,\n"
                                    + "b.`Banques_Id_Banque`, taux_qte,  a.code_D   FROM " + db_name + ".`entete_mvts` as a    \n"
                                    + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` \n"
                                    + "and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` \n"
                                    + "WHERE  a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                        }
                    }
                }
                // Every header variant binds the same three parameters in the same order: code,
                // Type_M, Type_bon.
                if (st != null) {
                    st.setString(1, code);
                    st.setString(2, Type_M);
                    st.setString(3, Type_bon);
                    res = st.executeQuery();
                }
                // The GROUP BY on Code folds all joined payment rows into one row. somme is then
                // the total of Montant_Reg, and the other b. columns come from one of those rows.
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
                    // Null dates are mapped to an empty string because concatenating "" with a
                    // null date would give the text null.
                    if (res.getDate("Echeance") == null) {
                        ref.setDate_echeance("");
                    } else {
                        ref.setDate_echeance(outil.format_bd("" + res.getDate("Echeance")));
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
                    // somme is SQL NULL when the bon has no payment, and getDouble then returns 0.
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
                    // Only the A queries select code_D, and only the DF variant joins
                    // collaborateur. Reading cl.Libelle for any other bon would fail because the
                    // column is absent.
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
            }

            // With bol false the header query is skipped, and an empty Entete_Mouvement carrying
            // only detail lines is returned. With bol true and no header row, obj stays null,
            // details are not loaded and the method returns null.
            if (obj != null || !bol) {
                if (obj == null) {
                    obj = new Entete_Mouvement();
                }
                List<Detail_mouvement> l = new ArrayList<>();
                List<Produit> list_produit = new ArrayList<>();
                // Default order is indice_auto. The alphabetical option sorts by product label,
                // then lot. Only these two fixed literals are appended to the SQL.
                String Order_by=" ORDER BY indice_auto ";
                if(isOrder_Alphabiteque){
                   Order_by=" ORDER BY a.Libelle asc ,a.lot asc ";
                }
                // The header statement is closed before st is reused. The finally block only
                // closes the statement st holds at that point.
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`detail_mvts` AS a left outer join  "+db_name+".produit AS b  on  a.`Produit_Code` = b.Code  left outer join "+db_name+".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n" +
"left outer join "+db_name+".`conditionnement` as c on c.`Code`=`Connditionnement_Code` left outer join "+db_name+".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot LEFT OUTER JOIN " + db_name + ".produit_unite ON a.produit_code = produit_unite.Produit_Code LEFT OUTER JOIN " + db_name + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  WHERE   `Entete_mvts_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? AND Ref = ?"+Order_by);
                // Only the detail lookup trims code; the header query matches code as given.
                st.setString(1, code.trim());
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                st.setString(4, String.valueOf(ref_));
                res = st.executeQuery();
                
                // The parameter file is read on every call. Sales bons (S, V) use the sales
                // decimal count and every other type uses the purchase one, so the initial 2 is
                // always overwritten.
                Objet_Parametrage parametrage = para_Coms_Imp.Read_File_Para(Path);
                int nbreDecimal=2;
                if(Type_M.equals("S") || Type_M.equals("V"))
                nbreDecimal=parametrage.getParametrage().getNbreDecimalVente();
                else
                      nbreDecimal=parametrage.getParametrage().getNbreDecimalAchat();   
                String Qte_format=outil.FormatDicimal(nbreDecimal);
                outil.FormatDicimal(parametrage.getParametrage().getNbr_decimal_prix_fact());
             
                
                while (res.next()) {
                    Detail_mouvement obj_detail = new Detail_mouvement();
                    obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                    obj_detail.setCode_produit(res.getString("Produit_Code"));
                    obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                    obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("Description")));
                    obj_detail.setCode_unite(outil.getString(res.getString("unite_mesure.Code")));
                    obj_detail.setLibelle_unite(outil.getString(res.getString("unite_mesure.Libelle")));
                    obj_detail.setLibelle_AR(res.getString("Lib_Ar"));
                    obj_detail.setDescription_AR(res.getString("description_AR"));
                    obj_detail.setType_M(res.getString("Type_mvt"));
                    obj_detail.setType_B(res.getString("Type_bon"));
                    obj_detail.setDate(outil.format_bd("" + res.getDate("Date")));
                    obj_detail.setQuantite(res.getDouble("Quantite"));
                    obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                    obj_detail.setQte_plus(res.getDouble("qte_plus"));
                    obj_detail.setLot(res.getString("Lot"));
                    obj_detail.setPrix(res.getDouble("Prix"));
                    obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
                    obj_detail.setValeur(res.getDouble("Valeur"));
                    obj_detail.setT_tva(res.getDouble("T_TVA"));
                    obj_detail.setTva(res.getDouble("TVA"));
                    obj_detail.setCmp(res.getDouble("Cmp"));
                    obj_detail.setStock(res.getDouble("Stock"));
                    obj_detail.setRef(res.getString("Ref"));
                    obj_detail.setRef_produit(res.getString("Ref_produit"));
                    obj_detail.setUG(res.getDouble("UG"));
                    obj_detail.setRabais(res.getDouble("RABAIS"));
                    obj_detail.setID_Produit(res.getString("ID_Produit"));
                    obj_detail.setType_art(res.getString("type_art"));
                    obj_detail.setTaxe_prix1(res.getDouble("a.taxe_prix"));
                    obj_detail.setTaxe_prix2(res.getDouble("a.taxe2_prix"));
                    // Cmp and the raw stored quantity are each rounded to 2 decimals before
                    // multiplying. For example, Cmp 12.345 becomes 12.35 and quantity 3.004
                    // becomes 3.0, so Valeur_cmp is 37.05. This uses the quantity before the
                    // Facteur division below.
                    double CMP_Detail=Math.round(obj_detail.getCmp() *100.0);
                    CMP_Detail /=100.0;
                    double QTE_detail=Math.round(obj_detail.getQuantite() * 100.0);
                    QTE_detail /=100.0;
                    obj_detail.setValeur_cmp(CMP_Detail * QTE_detail);
                    obj_detail.setUC(1);
                    // Facteur is taken only when the column text is non-empty and its value
                    // non-zero; otherwise the detail keeps its own default.
                    if (!outil.getString(res.getString("Facteur")).equals("")) {
                    if(res.getInt("Facteur")!=0)
                        obj_detail.setFacteur(res.getInt("Facteur"));
                    }
                    // UC was set to 1 above, so without a packaging value Colis equals the
                    // quantity and Vrac is its remainder modulo 1.
                    if (!outil.getString(res.getString("Facture")).equals("")) {
                        obj_detail.setUC(res.getDouble("Facture"));
                    }
                   
                    // Quantities are stored in base units and shown per Facteur. For example, 24
                    // with Facteur 12 gives 2, and Prix is scaled by the same factor. Colis is
                    // plain double division and is not floored: 30 with UC 12 gives Colis 2.5 and
                    // Vrac 6.
                    obj_detail.setQuantite(obj_detail.getQuantite()/obj_detail.getFacteur());
                    obj_detail.setColis(obj_detail.getQuantite() /obj_detail.getUC());
                    obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC());
                    obj_detail.setPrix(obj_detail.getPrix()*obj_detail.getFacteur());
                    // For bons RS, BA and FA the quantity is shown negative. Colis and Vrac are
                    // negated only when Facteur is 1, so with any other factor they keep their
                    // sign.
                    if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")) {
                        obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                        if(obj_detail.getFacteur()==1){
                           obj_detail.setColis(obj_detail.getColis()* -1); 
                           obj_detail.setVrac(obj_detail.getVrac()* -1);
                        }
                    }
                       // Colis, UC, quantity and Vrac all use the quantity decimal format chosen
                       // above.
                       obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), Qte_format));
                    obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), Qte_format));
                    obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), Qte_format));
                    obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(),Qte_format));
                    
                    Lot pro = new Lot();
                    pro.setNumLot(res.getString("Lot"));
                    // A missing lot date is shown as a blank date mask instead of an empty string.
                    if(res.getDate("Date_Fab")!=null)
                    pro.setDateFabrication(outil.format_bd("" + res.getDate("Date_Fab")));
                    else
                    pro.setDateFabrication("  /  /    ");
                    if(res.getDate("Date_Per")!=null)
                    pro.setDatePrem(outil.format_bd("" + res.getDate("Date_Per")));
                      else
                    pro.setDatePrem("  /  /    ");
                    pro.setPpa(res.getDouble("PPA"));
                    pro.setSpg(res.getDouble("SGP"));
                    pro.setPrixDetail(res.getDouble("Prix_det"));
                    obj_detail.setPro(pro);
                    Produit obj_prod = new Produit();
                    obj_prod.setDescription_AR(res.getString("b.description_AR"));
                    obj_prod.setAnnee_edition(res.getInt("Annee_Edition")); 
                    obj_prod.setRef(res.getString("Reference"));
                    obj_detail.setProduit(obj_prod);
                    l.add(obj_detail);
                }
                obj.setL(l);
            }
        } catch (Exception ex) {
            // Any exception, including a null db_name, is reported and swallowed. The caller then
            // gets null, or a header without its detail list if the failure came after the header
            // was read.
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            // Closing the statement also closes its ResultSet. The connection comes from stub and
            // is left open here.
            if(st!=null){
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
     * Quotes a schema name for MySQL. For example, shop`x becomes `shop``x`.
     */
    private static String quoteIdentifier(String name) {
        if (name == null) {
            throw new IllegalArgumentException("db_name");
        }
        return "`" + name.replace("`", "``") + "`";
    }

   
    

}
