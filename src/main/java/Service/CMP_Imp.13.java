package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Charge_Obj;
import QuaroRo.Client;
import QuaroRo.Client__2;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Etat_Importation;
import QuaroRo.Entete_Importation;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Partie_parametrage;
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

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    /**
     * The method is synchronized, so concurrent remote calls on this object run one at a time.
     */
    @Override
    public synchronized Entete_Mouvement Get_With_Code(String machine, String db_name, Partie_parametrage parametrage, String code, String Type_M, String Type_bon, boolean bol,String bon_commande,boolean isOrder_Alphabiteque ) throws RemoteException {
        Entete_Mouvement obj = null;
         ResultSet res = null;
  
   
        PreparedStatement st=null;
        try {
              // The database name is quoted once, before any query is built. Every table reference
              // below is concatenated from this quoted form, not bound as a parameter.
              db_name = quoteIdentifier(db_name);
   
              Connection cnx = stub.getCnx2(machine);

            if (bol) {

                if (Type_M.equals("E")) {

                    st = cnx.prepareStatement("SELECT a.*, mag.libelle as libMag FROM (SELECT a.`Montant_Remise`"
                            + ",a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.Total_net "
                            + ", a.`Magasin_Code`"
                            + ",a.Libelle_Client as lib"
                            + ",  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`"
                            + ",a.`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
                            + ", `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                            + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`  "
                            + ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` ,`Total_devise`, `Taux_Change`"
                            + ", `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`"
                            + ",`date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa"
                            + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                            + " , code_tiers  "
                            + " , codeProduit , quantiteProduire "
                            + " ,   prixProduitUnitaire , date_saisie"
                            + " FROM " + db_name + ".`entete_mvts` as a WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                            + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                    st.setString(1, code);
                    st.setString(2, Type_M);
                    st.setString(3, Type_bon);
                    res = st.executeQuery();
                }
                else if (Type_M.equals("S") || Type_M.equals("V")) {

                    // Prints the same SQL text that is prepared below, with the placeholders
                    // unbound.
                    System.err.println("SELECT a.*, mag.libelle "
                            + "as libMag FROM (SELECT  a.`Montant_Remise` "
                            + ", a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                            + ", a.`Magasin_Code` "
                            + ",a.Libelle_Client as lib"
                            + ", a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`"
                            + ",`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
                            + ",`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                            + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                            + ",`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, `Taux_Change`"
                            + ", `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`"
                            + ",`date_reg`,`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa"
                            + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                            + " ,  code_tiers"
                            + " , codeProduit , quantiteProduire  "
                            + " ,   prixProduitUnitaire , date_saisie "
                            + "FROM " + db_name + ".`entete_mvts` as a WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                            + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");

                    st = cnx.prepareStatement("SELECT a.*, mag.libelle "
                            + "as libMag FROM (SELECT  a.`Montant_Remise` "
                            + ", a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                            + ", a.`Magasin_Code` "
                            + ",a.Libelle_Client as lib"
                            + ", a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`"
                            + ",`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
                            + ",`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                            + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                            + ",`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, `Taux_Change`"
                            + ", `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`"
                            + ",`date_reg`,`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa"
                            + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                            + " ,  code_tiers"
                            + " , codeProduit , quantiteProduire  "
                            + " ,   prixProduitUnitaire , date_saisie "
                            + "FROM " + db_name + ".`entete_mvts` as a WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                            + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                    st.setString(1, code);
                    st.setString(2, Type_M);
                    st.setString(3, Type_bon);
                    res = st.executeQuery();

                }
                else if (Type_M.equals("A")) {

                 
                    // DF documents additionally join collaborateur on code_D, so the collaborator
                    // label can be read at 304.
                    if (Type_bon.equals("DF"))
                    {
                        st = cnx.prepareStatement("SELECT a.*, mag.libelle "
                                + "as libMag FROM( "
                                + "SELECT   a.`Montant_Remise`, a.Net_HT "
                                + ",  a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                                + ", a.`Magasin_Code`"
                                + ",a.Libelle_Client as lib"
                                + ",  "
                                + " a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                                + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                                + ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` ,`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`"
                                + ", `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`, `date_reg`,`code_piece_reg`, `Banques_Id_Banque_reg`"
                                + ", a.code_D, cl.`Libelle`, taux_qte"
                                + " , `code_cl_2`, `lib_cl_2`"
                                + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                                + ", code_tiers "
                                + " , codeProduit , quantiteProduire   "
                                + " ,   prixProduitUnitaire , date_saisie"
                                + " FROM " + db_name + ".`entete_mvts` as a "
                                + "LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                                + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                                + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                        st.setString(1, code);
                        st.setString(2, Type_M);
                        st.setString(3, Type_bon);
                        res = st.executeQuery();
                    }
                    else
                    {
                        String Select="";
                        String req="";
                        String where="";
                          // BCMI orders join etat_Importation to expose shipping, customs and
                          // delivery dates and the linked import invoice code.
                          if (Type_bon.equals("BCMI"))
                          {
                              Select=" ,imp.`date_Embarque`, imp.`date_Sous_douane`, imp.`date_livre`, imp.`code_facture_Importation`";
                              
                             req=" left outer join  "+db_name+" .etat_Importation  as imp  on   imp.code = a. code ";
                              
                          }
                          // The filter keeps orders whose import invoice code is empty or equal to
                          // bon_commande. It refers to the imp alias, which exists only when the
                          // BCMI join above was added. An order with no etat_Importation row gives
                          // NULL there and matches neither test. bon_commande must not be null,
                          // because equals is called on it.
                          if (!bon_commande.equals(""))
                          {
                              
                              where=" AND (imp.`code_facture_Importation` ='' or  imp.`code_facture_Importation`=?)";
                          }
                        st = cnx.prepareStatement("SELECT mag.libelle "
                                + "as libMag, a.* FROM (SELECT  a.`Montant_Remise` "
                                + ", a.Net_HT, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                                + ", a.`Magasin_Code`"
                                + ", a.Libelle_Client as lib"
                                + ",   a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, "
                                + "\na.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, "
                                + "a.`Remise`, `TX_Remise`, `Garantie`, "
                                + "\n`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`,"
                                + " a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                                + ", `Timbre`,a.`TTC_FIX`,a. `TTC`, `Reference`, "
                                + "\n`Facture_` , `Total_devise`, `Taux_Change`, "
                                + "`Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`,"
                                + " `Frais_apprcohe`, (`Montant_Reg_reg`) as somme, `Mode_Reg_reg`,`date_reg`,  `code_piece_reg`,"
                                + "\n`Banques_Id_Banque_reg`, a.code_D,"
                                + " taux_qte, "
                                + "`code_cl_2`, `lib_cl_2`, "
                                + "`Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                                + ", code_tiers "
                                + " , codeProduit , quantiteProduire  "
                                + " ,   prixProduitUnitaire , date_saisie  "+Select+""
                                + " FROM " + db_name + ".`entete_mvts` as a \n"
                                +req
                                + "WHERE  a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? "+where+" "
                                + "group by `Code` order by a.Date ASC) AS a "
                                + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                        st.setString(1, code);
                        st.setString(2, Type_M);
                        st.setString(3, Type_bon);
                        // Parameter 4 is bound only when the import-invoice filter was appended,
                        // so the placeholder count matches the SQL text.
                        if (!bon_commande.equals(""))
                        {
                            st.setString(4, bon_commande);
                        }
                        res = st.executeQuery();
                      
                    }


                }

                // WHERE a.Code = ? together with GROUP BY Code yields at most one row, so obj
                // stays null when no header matches. The left join to magasin keeps the header
                // even when its store is missing, and libMag is then null.
                while (res.next()) {
                    obj = new Entete_Mouvement();
                    Famille magasin = new Famille();
                    magasin.setCode(res.getString("a.Magasin_Code"));
                    magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                    obj.setMagasin(magasin);
                    Client__2 client_2 = new Client__2();
                    client_2.setCode(outil.getString(res.getString("code_cl_2")));
                    client_2.setRaison(outil.getChaineWithCharSpecial(outil.getString(res.getString("lib_cl_2"))));
                    obj.setClient_2(client_2);
                    obj.setTaux_qte(res.getDouble("taux_qte"));
                    obj.setCode(res.getString("a.Code"));
                    obj.setCode_magasin(res.getString("a.Magasin_Code"));
                    Client cl = new Client();
                    obj.setCode_fc(res.getString("a.Code_FC"));
                    cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
                    obj.setCli(cl);
                    obj.setType_mvt(res.getString("a.Type_mvt"));
                    obj.setType_bon(res.getString("a.Type_bon"));
                    obj.setDate(outil.format_bd(res.getDate("a.Date") + ""));

                    Entete_Observation obs = new Entete_Observation();
                    obs.setObjet(res.getString("a.Objet"));
                    obs.setObser(res.getString("a.Obs"));
                    obj.setObs(obs);

                    Entete_Ref ref = new Entete_Ref();
                    // Null dates and references are turned into empty strings so that callers
                    // never receive null for these fields.
                    if (res.getDate("Echeance") == null) {
                        ref.setDate_echeance("");
                    } else {
                        ref.setDate_echeance(outil.format_bd(res.getDate("Echeance") + ""));
                    }
                    ref.setBC(outil.getString(res.getString("BC")));
                    if (res.getString("Date_BC") == null) {
                        ref.setDate_BC("");
                    } else {
                        ref.setDate_BC(res.getString("Date_BC"));
                    }
                    ref.setNum_ref(res.getString("Num_Ref"));
                    if (res.getDate("Date_Ref") == null) {
                        ref.setDate_ref("");
                    } else {
                        ref.setDate_ref(outil.format_bd(res.getDate("Date_Ref") + ""));
                    }
                    ref.setRef(res.getInt("Reference"));
                    obj.setRef(ref);

                    Entete_Montant mon = new Entete_Montant();
                    mon.setS_TVA(res.getBoolean("S_TVA"));
                    mon.setRemise(res.getDouble("a.Remise"));
                    mon.setTX_remise(res.getDouble("TX_Remise"));
                    mon.setGarantie(res.getDouble("Garantie"));
                    mon.setTotal(res.getDouble("a.Total"));
                    mon.setNet_ht(res.getDouble("a.Net_HT"));
                    mon.setTVA(res.getDouble("a.TVA"));
                    mon.setTva2(res.getDouble("a.tva2"));
                    mon.setTva3(res.getDouble("a.tva3"));
                    mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                    mon.setBase_tva3(res.getDouble("a.HT_tva3"));
                    mon.setTimbre(res.getDouble("Timbre"));
                    mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                    mon.setTTC(res.getDouble("a.TTC"));
                    mon.setTotal_fix(res.getDouble("a.total_fix"));
                    mon.setTva_fix(res.getDouble("a.tva_fix"));
                    mon.setTaxe1(res.getDouble("a.Taxe1"));
                    mon.setTaxe2(res.getDouble("a.Taxe2"));
                    mon.setTaxe3(res.getDouble("a.Taxe3"));
                    mon.setTotal_HTaxe1(res.getDouble("a.Total_net"));
                    mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
                    mon.setMont_marchandise(res.getDouble("total_march"));
                    mon.setMont_production(res.getDouble("total_prod"));
                    obj.setMon(mon);

                    obj.setCodeMvtR(res.getString("Facture_"));
                    // ancien_base_fa is kept only for FA and BA documents.
                    if (obj.getType_bon().equals("FA") || obj.getType_bon().equals("BA")) {
                        obj.setAncien_base_FA(res.getString("ancien_base_fa"));
                    }

                    Reglement reg = new Reglement();
                    reg.setMontant_reg(res.getDouble("somme"));
                    reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("Mode_Reg_reg")));
                    if (res.getDate("date_reg") == null) {
                        reg.setDate_reg("");
                    } else {
                        reg.setDate_reg(outil.format_bd(res.getDate("date_reg") + ""));
                    }
                    reg.setCode_piece(res.getString("code_piece_reg"));
                    if (res.getString("Banques_Id_Banque_reg") == null) {
                        reg.setId_Bnk("");
                    } else {
                        reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
                    }

                    // For type A, the collaborator comes from the collaborateur join on code_D,
                    // and that join exists only in the DF query. Other A documents get a blank
                    // collaborator. All other types use the Colla_Code and libelle_colla stored on
                    // the header.
                    if (Type_M.equals("A")) {
                        Collaborateur colla = new Collaborateur();
                        if (Type_bon.equals("DF")) {
                            obj.setCode_D(res.getString("a.code_D"));
                            colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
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

                    obj.setCodeProduit(res.getString("codeProduit"));
                    obj.setQuantiteProduire(res.getDouble("quantiteProduire"));
                    obj.setPrixProduitUnitaire(res.getDouble("prixProduitUnitaire"));

                    Entete_Importation obj4 = new Entete_Importation();
                    obj4.setTotal_devise(res.getDouble("Total_devise"));
                    obj4.setTaux_change(res.getDouble("Taux_Change"));
                    obj4.setRemise(res.getDouble("Remise_impo"));
                    obj4.setFret(res.getDouble("Fret"));
                    obj4.setVal_Douan(res.getDouble("Valeur_SD"));
                    obj4.setDroit_douan(res.getDouble("Drois_Douane"));
                    obj4.setFrais_approche(res.getDouble("Frais_apprcohe"));
                    obj.setReg(reg);
                    obj.setImpo(obj4);

                    // The etat_Importation columns are selected only in the BCMI branch, so they
                    // can be read only under this same condition.
                    if (Type_M.equals("A") && Type_bon.equals("BCMI")) {
                        Entete_Etat_Importation obj_Etat_I = new Entete_Etat_Importation();
                        obj_Etat_I.setCode_Facture_Imporataion(res.getString("code_facture_Importation"));
                        obj_Etat_I.setCode_commande(obj.getCode());
                        obj_Etat_I.setDate_commande(obj.getDate());
                        obj_Etat_I.setDate_Embar(outil.format_bd(res.getDate("date_Embarque") + ""));
                        obj_Etat_I.setDate_Sous_Douane(outil.format_bd(res.getDate("date_Sous_douane") + ""));
                        obj_Etat_I.setDate_Livre(outil.format_bd(res.getDate("date_livre") + ""));
                        obj.setObj_etat(obj_Etat_I);
                    }

                    obj.setDocumentsAttaches(outil.getChaineWithCharSpecial(res.getString("document_attache")));
                    obj.setCode_tiers(res.getString("code_tiers"));
                    // If the driver cannot convert date_saisie, the literal zero timestamp is used
                    // instead. A NULL column does not reach the catch: string concatenation turns
                    // it into the text "null".
                    try {
                        obj.setDate_Saisie("" + res.getTimestamp("date_saisie"));
                    } catch (Exception e) {
                        obj.setDate_Saisie("0000-00-00 00:00:00");
                    }
                    System.err.println("after here done !!!");
                }

            }

            // Lines are read when the header was found, or when the header lookup was skipped
            if (obj != null || !bol) {

                if (obj == null) {
                    obj = new Entete_Mouvement();
                }

                // Import charges are loaded only for E/FAI documents. Charge rows are joined
                // through Libelle_CH and limited to Type_charge 'I'.
                if (Type_M.equals("E") && Type_bon.equals("FAI")) {
                    // st is reused for each query. Closing the previous statement also closes its
                    // ResultSet before res is reassigned.
                    if (st != null) {
                        st.close();
                    }
                    st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`charge_import` as i\n"
                            + "INNER JOIN " + db_name + ".charge as c \n"
                            + "ON i.`Libelle_CH`=c.Id_Chage AND c.Type_charge = 'I'\n"
                            + "WHERE `Entete_mvts_Code` = ?");
                    st.setString(1, String.valueOf(obj.getCode()));
                    res = st.executeQuery();
                    List<Charge_Obj> L_charge = new ArrayList<>();
                    while (res.next()) {
                        Charge_Obj ob = new Charge_Obj();
                        ob.setId_charge(res.getString("c.Id_Chage"));
                        ob.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                        ob.setMon(res.getDouble("Montant_CH"));
                        L_charge.add(ob);
                    }
                    obj.setL_Charge(L_charge);
                }

                List<Detail_mouvement> l = new ArrayList<>();
                       // By default lines come in indice_auto order. The alphabetical option sorts
                       // by line label, then by lot.
                       String Order_by=" ORDER BY indice_auto ";           
           
                    if (isOrder_Alphabiteque)
                    {
                        Order_by=" ORDER BY a.Libelle asc ,a.lot asc ";
                    }
                    

                // The previous statement is closed here for the same reason, whichever branch ran
                // before.
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`detail_mvts` AS a \n"
                        + "left outer join " + db_name + ".produit AS b  on  a.`Produit_Code` =b.Code \n"
                        + "left outer join " + db_name + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                        + " LEFT OUTER JOIN " + db_name + ".`produit_unite` ON b.`Code`=`produit_unite`.`Produit_Code`"
                        + " LEFT OUTER JOIN " + db_name + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code "
                        + " WHERE   `Entete_mvts_Code` =? AND `Type_mvt` =?  AND `Type_bon` =?  "+Order_by);
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            
                        
                // Sales types S and V use the sales decimal setting, and every other type uses the
                // purchase setting, so the initial 2 is always replaced.
                int nbreDecimal = 2;
                if (Type_M.equals("S") || Type_M.equals("V")) {
                    nbreDecimal = parametrage.getNbreDecimalVente();
                } else {
                    nbreDecimal = parametrage.getNbreDecimalAchat();
                }
                // Quantities, colis, vrac, UG and UC use the movement-type decimals. Price and
                // value use the invoice price decimals.
                String format_qte = outil.FormatDicimal(nbreDecimal);
                String format_prix = outil.FormatDicimal(parametrage.getNbr_decimal_prix_fact());
                while (res.next()) {
                    Detail_mouvement obj_detail = new Detail_mouvement();
                    Lot pro = new Lot();
                    obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                    obj_detail.setCode_unite(outil.getString(res.getString("um")));
                    obj_detail.setLibelle_unite(
                            outil.getString(res.getString("unite_mesure.libelle")));
                    obj_detail.setCode_produit(res.getString("Produit_Code"));
                    obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("a.Libelle")));
                    obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("Description")));

                    obj_detail.setLibelle_AR(res.getString("Lib_Ar"));
                    obj_detail.setDescription_AR(res.getString("description_AR"));

                    obj_detail.setType_M(res.getString("Type_mvt"));
                    obj_detail.setType_B(res.getString("Type_bon"));
                    obj_detail.setDate(outil.format_bd(res.getDate("Date") + ""));
                    obj_detail.setQuantite(res.getDouble("Quantite"));
                    obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                    obj_detail.setQte_plus(res.getDouble("qte_plus"));
                    // This value is overwritten at 505 once the quantity has been divided by
                    // Facteur and its sign set. Only that later value survives.
                    obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                    obj_detail.setLot(res.getString("Lot"));
                    obj_detail.setPrix(res.getDouble("Prix"));

                    obj_detail.setPrix_decimal_format(outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));

                    obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
                    obj_detail.setValeur(res.getDouble("Valeur"));

                    obj_detail.setType_art(res.getString("type_art"));
                    obj_detail.setValeur_decimal_format(outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));

                    obj_detail.setT_tva(res.getDouble("T_TVA"));
                    obj_detail.setTva(res.getDouble("TVA"));

                    obj_detail.setCmp(res.getDouble("Cmp"));
                    obj_detail.setStock(res.getDouble("Stock"));
                    obj_detail.setRef(res.getString("Ref"));
                    obj_detail.setUG(res.getDouble("UG"));

                    obj_detail.setUG_decimal(outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));

                    obj_detail.setRabais(res.getDouble("RABAIS"));
                    obj_detail.setID_Produit(res.getString("ID_Produit"));
                    obj_detail.setTaxe_produit(res.getBoolean("taxe_produit"));
                    obj_detail.setTotat_Htaxe1(res.getDouble("valeur_net"));
                    obj_detail.setPerissable_produit(res.getString("perissable"));
                    // Cmp and quantity are each rounded to two decimals before they are
                    // multiplied. This uses the raw stored quantity, before the factor division
                    // and before the sign flip. For example, Cmp 12.345 becomes 12.35, quantity
                    // 3.004 becomes 3.00, and the result is 37.05.
                    obj_detail.setValeur_cmp((Math.round(obj_detail.getCmp() * 100) / 100.0) * Math.round(obj_detail.getQuantite() * 100) / 100.0);
                    // Facteur starts at 1 and is replaced only by a non-zero column value, so the
                    // division at 489 is never by zero.
                    obj_detail.setFacteur(1);
                    pro.setNumLot(res.getString("Lot"));

                    // Missing lot dates are shown as an empty date mask rather than left null.
                    if (res.getDate("Date_Fab") != null) {
                        pro.setDateFabrication(outil.format_bd(res.getDate("Date_Fab") + ""));
                    } else {
                        pro.setDateFabrication("  /  /    ");
                    }
                    if (res.getDate("Date_Per") != null) {
                        pro.setDatePrem(outil.format_bd(res.getDate("Date_Per") + ""));
                    } else {
                        pro.setDatePrem("  /  /    ");
                    }
                    pro.setPpa(res.getDouble("PPA"));
                    pro.setSpg(res.getDouble("SGP"));

                    pro.setPrixDetail(res.getDouble("Prix_det"));

                    obj_detail.setUC(res.getDouble("UC"));

                    if (!outil.getString(res.getString("Facteur")).equals("")) {
                        if (res.getInt("Facteur") != 0) {
                            obj_detail.setFacteur(res.getInt("Facteur"));
                        }
                    }

                    // Quantities are stored in base units and shown per Facteur. Price is
                    // multiplied by the same factor at 508, so the line value is unchanged. For
                    // example, Quantite 24, Facteur 12 and Prix 1.5 give quantity 2 and price 18,
                    // and 24 × 1.5 = 2 × 18 = 36.
                    obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                    obj_detail.setColis(res.getDouble("Colis"));
                    obj_detail.setVrac(res.getDouble("Vrac"));

                    // Lines of RS, BA and FA documents are shown with negated quantities. Colis
                    // and Vrac are negated only when Facteur is 1.
                    if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")) {

                        obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                        if (obj_detail.getFacteur() == 1) {
                            obj_detail.setColis(obj_detail.getColis() * -1);
                            obj_detail.setVrac(obj_detail.getVrac() * -1);
                        }
                    }

                    obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), format_qte));
                    obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), format_qte));

                    obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                    obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), format_qte));

                    obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());

                    obj_detail.setPro(pro);
                    obj_detail.setType_Mvt_Ref(res.getString("Type_Mvt_ref"));
                    obj_detail.setF_Is_Ref(res.getBoolean("Fact_Is_Bool"));

                    obj_detail.setMvt_Ref_Is_Bool(res.getBoolean("Mvt_Ref_Is_Bool"));

                    obj_detail.setPrix_ttc(res.getDouble("prix_ttc"));
                    obj_detail.setPrix_devise(res.getDouble("prix_devise"));
                    obj_detail.setCoef(res.getDouble("coef"));
                    obj_detail.setDroit_douan(res.getDouble("droit_douan"));
                    obj_detail.setVal_s_douan(res.getDouble("Val_S_Douan"));
                    obj_detail.setMon_dd(res.getDouble("Mont_DD"));
                    obj_detail.setValeur_DD(res.getDouble("Valeur_apres_D"));
                    obj_detail.setFrais_approch(res.getDouble("Fais_Approch"));
                    obj_detail.setPoid(res.getDouble("poid"));
                    obj_detail.setVolume(res.getDouble("a.volume"));
                    // For BCMI, customs duty, weight and volume come from the product record
                    // instead of the line.
                    if (Type_M.equals("A") && Type_bon.equals("BCMI")) {
                        obj_detail.setDroit_douan(res.getDouble("DD"));
                        obj_detail.setPoid(res.getDouble("poids"));
                        obj_detail.setVolume(res.getDouble("b.volume"));
                    }

                    obj_detail.setGest(res.getBoolean("Gestion_Stock"));
                    Produit p = new Produit();

                    p.setNature_prod(res.getString("b.nature_prod"));
                    p.setRef(res.getString("b.Reference"));
                    p.setDescription_AR(res.getString("b.description_AR"));

                    p.setAnnee_edition(res.getInt("Annee_Edition"));
                    // Only E and A documents carry the product code, the already factor-scaled
                    // price and the five price levels. For other types these fields of p are left
                    // unset.
                    if (Type_M.equals("E") || Type_M.equals("A")) {
                        p.setCode(obj_detail.getCode_produit());
                        p.setPrix(obj_detail.getPrix());
                        p.setP1(res.getDouble("b.prix1"));
                        p.setP2(res.getDouble("b.prix2"));
                        p.setP3(res.getDouble("b.prix3"));
                        p.setP4(res.getDouble("b.prix4"));
                        p.setP5(res.getDouble("b.prix5"));
                    }
                    obj_detail.setProduit(p);

                    obj_detail.setMarge_U(res.getDouble("Marge_U"));
                    obj_detail.setTotal_Marge(res.getDouble("Total_Marge"));
                    obj_detail.setTaux_Marge(res.getDouble("Taux_Marge"));

                    obj_detail.setTaxe_prix1(res.getDouble("a.taxe_prix"));
                    obj_detail.setTaxe_prix2(res.getDouble("a.taxe2_prix"));
                    obj_detail.setTaxe_produit(res.getBoolean("taxe_produit"));

                    obj_detail.setPrixAchatNature(res.getDouble("prix_achat_nat"));

                    obj_detail.setCodeEnteteProduction(res.getString("codeEnteteProduction"));

                    obj_detail.setPrixParColis(res.getDouble("prix_par_colis"));
                    System.out.println(" obj_detail .getPrix "+obj_detail.getPrix());
                    l.add(obj_detail);

                }

                obj.setL(l);
            }
        }
        catch (Exception ex) {
            // Exceptions are reported and swallowed. The caller then gets whatever obj holds at
            // that point: null, or a header without its lines if the failure came later.
            outil.Rapport_Erreur(ex);

            ex.printStackTrace();
        }
        finally {
            // Only the last statement is still open here, since earlier ones were closed before st
            // was reused. The connection from getCnx2 is not closed in this method.
            if (st != null) {
                try {
                    st.close();
                }
                catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, so the name cannot end the
     * quoting early. For example, my`db becomes `my``db`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

   
}
