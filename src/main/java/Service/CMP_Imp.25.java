package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Client__2;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.EnteteMvtsFiltreFamilleSousFamille;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {
    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    /**
     * Loads one movement by code, Type_M and Type_bon from the database named db_name, on the
     * connection for machine. bol controls whether the header row is read. The details are always
     * read, unless bol is set and no header exists.
     */
    @Override 
    public Entete_Mouvement getWithCodeByFamilleSousFamille(String machine, 
            String db_name, Partie_parametrage parametrage, String code, 
            String Type_M, String Type_bon, boolean bol,
            String bon_commande, boolean isOrder_Alphabiteque) throws
            RemoteException {
        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // Schema names cannot be bound as parameters, so db_name is spliced into the SQL as a
            // backquoted identifier.
            String base = quoteIdentifier(db_name);
            if (bol) {
                String sql = "SELECT a.*, mag.libelle as libMag FROM "
                        + "(SELECT  a.`Montant_Remise` , a.total_fix, "
                        + "a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,"
                        + "a.Total_net , a.`Magasin_Code` ,a.Libelle_Client as lib, "
                        + "a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, "
                        + "a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, "
                        + "a.`Remise`, a.Net_HT ,`TX_Remise`, `Garantie`, `BC`, "
                        + "`Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, "
                        + "a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`,"
                        + "`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, "
                        + "`Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`,"
                        + " `Drois_Douane`, `Frais_apprcohe`,"
                        + " `Montant_Reg_reg` as somme, `Mode_Reg_reg`,`date_reg`,"
                        + "`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, "
                        + "`code_cl_2`, `lib_cl_2` , ancien_base_fa, `Colla_Code`, "
                        + "`libelle_colla`, total_march, total_prod, document_attache "
                        + ", code_tiers "
                        + " FROM " + base + ".`entete_mvts` as a"
                        + " WHERE a.Code = ?"
                        + " AND a.`Type_mvt`=? and a.`Type_bon`=? "
                        + " group by `Code` order by a.Date ASC)"
                        + " AS a LEFT OUTER JOIN " + base + ".magasin AS mag ON a.Magasin_Code = "
                        + "mag.code ";
               
                // The logged SQL holds only placeholders, so the bound values are not printed.
                System.err.println("** getWithCodeByFamilleSousFamille **" + sql);
                
                st = cnx.prepareStatement(sql);
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
                // Only the first row is read. Grouping by Code keeps the header to one row per
                // code.
                if (res.next()) {

                    obj = new Entete_Mouvement();
                    // The store is carried in a Famille object holding its code and label.
                    QuaroRo.Famille magasin = new QuaroRo.Famille();
                    magasin.setCode(res.getString("a.Magasin_Code"));
                    magasin.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("libMag")));
                    obj.setMagasin(magasin);

                    QuaroRo.Client__2 client_2 = new QuaroRo.Client__2();
                    client_2.setCode(this.outil.getString(res.getString("code_cl_2")));
                    client_2.setRaison(this.outil.getChaineWithCharSpecial(this.outil.getString(res.getString("lib_cl_2"))));
                    obj.setClient_2(client_2);

                    obj.setTaux_qte(res.getDouble("taux_qte"));
                    // == CODE ==
                    obj.setCode(res.getString("a.Code"));
                    // == CODE MAGASIN ==
                    obj.setCode_magasin(res.getString("a.Magasin_Code"));
                    // == CODE CLIENT ==
                    QuaroRo.Client cl = new QuaroRo.Client();
                    // The client code goes on the header itself, and the Client object only
                    // carries the name.
                    obj.setCode_fc(res.getString("a.Code_FC"));
                    cl.setRaison(this.outil.getChaineWithCharSpecial(res.getString("lib")));
                    obj.setCli(cl);

                    // == TYPE MVT ==
                    obj.setType_mvt(res.getString("a.Type_mvt"));
                    // == TYPE BON
                    obj.setType_bon(res.getString("a.Type_bon"));
                    // == DATE
                    obj.setDate(this.outil.format_bd("" + res.getDate("a.Date")));
                    QuaroRo.Entete_Observation obs = new QuaroRo.Entete_Observation();
                    // == OBJET
                    obs.setObjet(res.getString("a.Objet"));
                    // == Observation
                    obs.setObser(res.getString("a.Obs"));
                    obj.setObs(obs);

                    QuaroRo.Entete_Ref ref = new QuaroRo.Entete_Ref();
                    // == DATE D?ECHEANCE ==
                    if (res.getDate("Echeance") == null) {
                        ref.setDate_echeance("");
                    } else {
                        ref.setDate_echeance(this.outil.format_bd("" + res.getDate("Echeance")));
                    }
                    // == CBC
                    ref.setBC(this.outil.getString(res.getString("BC")));
                    // == DATE BC
                    if (res.getString("Date_BC") == null) {
                        ref.setDate_BC("");
                    } else {
                        ref.setDate_BC(res.getString("Date_BC"));
                    }
                    // == NUMERO DE REFERENCE
                    ref.setNum_ref(res.getString("Num_Ref"));
                    if (res.getDate("Date_Ref") == null) {
                        ref.setDate_ref("");
                    } else {
                        ref.setDate_ref(this.outil.format_bd("" + res.getDate("Date_Ref")));
                    }
                    // getInt returns 0 for a NULL Reference. The getDouble and getBoolean calls
                    // below likewise give 0 and false for NULL columns.
                    ref.setRef(res.getInt("Reference"));
                    // == FIN DATE
                    obj.setRef(ref);

                    QuaroRo.Entete_Montant mon = new QuaroRo.Entete_Montant();

                    // === s_tva ====
                    mon.setS_TVA(res.getBoolean("S_TVA"));
                    // === REMISE ====
                    mon.setRemise(res.getDouble("a.Remise"));
                    // === Taux de Remise ===
                    mon.setTX_remise(res.getDouble("TX_Remise"));
                    // === GARENTIE ===
                    mon.setGarantie(res.getDouble("Garantie"));
                    // === TOTAL ====
                    mon.setTotal(res.getDouble("a.Total"));
                    // === NET  HT ====
                    mon.setNet_ht(res.getDouble("a.Net_HT"));
                    // === TVA 1 ====
                    mon.setTVA(res.getDouble("a.TVA"));
                    // === TVA 2 ====
                    mon.setTva2(res.getDouble("a.tva2"));
                    // === TVA 3 ====
                    mon.setTva3(res.getDouble("a.tva3"));
                    // === Base TVA 2 ====
                    mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                    // === Base TVA 3 ====
                    mon.setBase_tva3(res.getDouble("a.HT_tva3"));
                    // === TIMBRE ====
                    mon.setTimbre(res.getDouble("Timbre"));
                    // === NET A PAYER FIXE ====
                    mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                    // === NET A PAYER  ====
                    mon.setTTC(res.getDouble("a.TTC"));

                    // === TOTAL NET FIXE ====
                    mon.setTotal_fix(res.getDouble("a.total_fix"));
                    // === TOTAL TVA FIXE ====
                    mon.setTva_fix(res.getDouble("a.tva_fix"));

                    // === TAXE1 ====
                    mon.setTaxe1(res.getDouble("a.Taxe1"));
                    // === TAXE2  ====
                    mon.setTaxe2(res.getDouble("a.Taxe2"));
                    //=== TAXE3  ====
                    mon.setTaxe3(res.getDouble("a.Taxe3"));
                    // === TOTAL Hors TAXE1  ====
                    mon.setTotal_HTaxe1(res.getDouble("a.Total_net"));
                    // === montant total remise ====
                    mon.setMontant_remise(res.getDouble("a.Montant_Remise"));

                    // === montant march et produit 
                    mon.setMont_marchandise(res.getDouble("total_march"));
                    mon.setMont_production(res.getDouble("total_prod"));

                    obj.setMon(mon);

                    // == Bon de Rotour ==
                    obj.setCodeMvtR(res.getString("Facture_"));

                    // == base de calcul fatcure achat ==
                    if (obj.getType_bon().equals("FA") || obj.getType_bon().equals("BA")) {
                        obj.setAncien_base_FA(res.getString("ancien_base_fa"));
                    }

                    //  ==================== REG ====================     
                    QuaroRo.Reglement reg = new QuaroRo.Reglement();
                    reg.setMontant_reg(res.getDouble("somme"));
                    // === Mode du r?gelem
                    reg.setMod_reg(this.outil.Set_Mode_Saisie(res.getString("Mode_Reg_reg")));
                    // === date du r?gelem 
                    if (res.getDate("date_reg") == null) {
                        reg.setDate_reg("");
                    } else {
                        reg.setDate_reg(this.outil.format_bd("" + res.getDate("date_reg")));
                    }
                    // === l?identificaiton du r?gelem 
                    reg.setCode_piece(res.getString("code_piece_reg"));
                    // A NULL bank id becomes an empty string.
                    if (res.getString("Banques_Id_Banque_reg") == null) {
                        reg.setId_Bnk("");
                    } else {
                        reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
                    }
                    // ==================== FIN REG ====================    
                    // ==================== COLLABORATEUR ====================    
                    Collaborateur colla = new Collaborateur();
                    // Likewise, the collaborator code is stored on the header, and the
                    // Collaborateur object only gets the label.
                    obj.setCode_D(res.getString("Colla_Code"));
                    colla.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
                    obj.setCol(colla);

                    // pieces conservation
                    obj.setDocumentsAttaches(this.outil.
                            getChaineWithCharSpecial(res.getString("document_attache")));
                    
                    obj.setCode_tiers(res.getString("code_tiers"));
                    
                    // ==================== FIN COLLABORATEUR ====================    
                    obj.setReg(reg);
                }
            }
            // Returns here only when bol is true and no header row matched, so the caller gets
            // null and the detail query never runs. When bol is false the header is skipped and
            // execution falls through to the details.
            if (!(obj != null || !bol)) {
                return obj;
            }
            if (obj == null) {
                obj = new Entete_Mouvement();
            }
            java.util.List<Detail_mouvement> l = new java.util.ArrayList<>();
            // Left joins keep details whose product has no family or sub-family link. ifnull turns
            // the missing codes and labels into empty strings, so grouping never meets null. A
            // product linked to several families or sub-families yields one row per combination,
            // so it appears more than once. The ORDER BY fixes the order of both l and the grouped
            // list. The last sort key is the product label when isOrder_Alphabiteque is true, else
            // indice_auto.
            String sql = "SELECT ifnull(code_fam, '') AS code_fam, ifnull(lib_fam, '') AS lib_fam\n" +
                ", ifnull(code_sous, '') AS code_sous, ifnull(lib_sous, '') AS lib_sous, tmp1.* " +
                "FROM \n" +
                "(SELECT * FROM " + base + ".detail_mvts \n" +
                "WHERE `Entete_mvts_Code` =? and `Type_mvt` =? and " +
                "`Type_bon` =?) AS tmp1 \n" +
                "LEFT OUTER JOIN " + base + ".produit_famille as tmp2 USING(`Produit_Code`) \n" +
                "LEFT OUTER JOIN (SELECT code AS code_fam, libelle AS lib_fam FROM " + base + ".famille) as tmp3  "
                + "on  tmp3.code_fam = tmp2.famille_Code \n" +
                "LEFT OUTER JOIN " + base + ".produit_sousfammille AS tmp4 USING(produit_code)  \n" +
                "LEFT OUTER JOIN (SELECT code As code_sous, libelle AS lib_sous FROM " + base + ".sous_famille) AS tmp5 "
                + "ON "
                + "tmp4.SousFamille_Code = tmp5.code_sous\n" +
                "ORDER BY code_fam,  code_sous, " + (isOrder_Alphabiteque ? "libelle asc " : "indice_auto ") + " ";
            
                
            System.out.println(" sql " + sql);
            // st is reused for the detail query, and the finally block only closes its last value,
            // so the header statement has to be closed here.
            if (st != null) {
                st.close();
            }
            st = cnx.prepareStatement(sql);
            st.setString(1, code);
            st.setString(2, Type_M);
            st.setString(3, Type_bon);
            res = st.executeQuery();

            int nbreDecimal = 2;
            // Only Type_M S or V use the sale decimal count, and every other type uses the
            // purchase count, so the initial 2 is always replaced. Type_M must be non-null here or
            // the call ends in the catch.
            if ((Type_M.equals("S")) || (Type_M.equals("V"))) {

                nbreDecimal = parametrage.getNbreDecimalVente();
            } else {
                nbreDecimal = parametrage.getNbreDecimalAchat();
            }
            String format_qte = this.outil.FormatDicimal(nbreDecimal);
            // Prices and line values share the invoice price decimal count. Quantities, UG, UC,
            // Colis and Vrac use format_qte.
            String format_prix = this.outil.FormatDicimal(parametrage.getNbr_decimal_prix_fact());

            Detail_mouvement obj_detail = null;
            Produit produit = null;
            Famille famille = null;
            while (res.next()) {
                obj_detail = new Detail_mouvement();

                // == CODE MOUVEMENT ==
                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                // == TYPE MOUVEMENT ==
                obj_detail.setType_M(res.getString("Type_mvt"));
                // == TYPE BON ==
                obj_detail.setType_B(res.getString("Type_bon"));
                // == CODE PRODUIT ==
                obj_detail.setCode_produit(res.getString("produit_code"));
                // == LIBELLE PRODUIT ==
                obj_detail.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("libelle")));
                // == DATE ==
                obj_detail.setDate(this.outil.format_bd("" + res.getDate("Date")));
                // == QUANTITE ==
                obj_detail.setQuantite(res.getDouble("Quantite"));
                // == PRIX ==
                obj_detail.setPrix(res.getDouble("Prix"));
                // == PRIX TTC ==
                obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
                // == VALEUR ==
                obj_detail.setValeur(res.getDouble("Valeur"));
                // == TAUX TVA ==
                obj_detail.setT_tva(res.getDouble("T_TVA"));
                // === UNITE DE GRATUITE
                obj_detail.setUG(res.getDouble("UG"));
                // === Rabais  
                obj_detail.setRabais(res.getDouble("RABAIS"));
                // === code  unit?
                obj_detail.setCode_unite(this.outil.getString(res.getString("um")));
                // === libelle unit? 
                obj_detail.setLibelle_unite(this.outil.getString(res.getString("um")));
                // === reference  
                obj_detail.setRef(res.getString("Ref"));

                obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                obj_detail.setQte_plus(res.getDouble("qte_plus"));

                obj_detail.setQte_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                obj_detail.setLot(res.getString("lot"));
                obj_detail.setPrix_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));

                obj_detail.setValeur_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));
                obj_detail.setUG_decimal(this.outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));
                // Facteur is always 1 here, so the division below and the later multiplication of
                // Prix leave the values unchanged, and the Colis and Vrac sign flip always runs.
                obj_detail.setFacteur(1);
                obj_detail.setUC(res.getDouble("UC"));
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                obj_detail.setColis(res.getDouble("Colis"));
                obj_detail.setVrac(res.getDouble("Vrac"));
                // For RS, BA and FA bons, quantities come back negated: a stored Quantite of 5 is
                // returned as -5, and Colis and Vrac flip too. Prix, UG and Valeur keep their
                // stored sign. The quantity, colis and vrac strings are formatted after this step,
                // so they carry the sign.
                if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")) {
                    obj_detail.setQuantite(obj_detail.getQuantite() * (-1));
                    if (obj_detail.getFacteur() == 1) {
                        obj_detail.setColis(obj_detail.getColis() * (-1));
                        obj_detail.setVrac(obj_detail.getVrac() * (-1));
                    }
                }

                obj_detail.setColis_decimal(this.outil.Format_Dicimal_double(obj_detail.getColis(), format_qte));

                obj_detail.setUC_decimal_Format(this.outil.Format_Dicimal_double(obj_detail.getUC(), format_qte));
                obj_detail.setQte_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                obj_detail.setVrac_decimal(this.outil.Format_Dicimal_double(obj_detail.getVrac(), format_qte));

                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());
                // === REMPLIR LE PRODUIT EN MEME TEMPS QUE LE DETAIL
                obj_detail.setPro(new Lot());

                obj_detail.setPrixParColis(res.getDouble("prix_par_colis"));
                // Each detail gets its own Produit, holding only the family and sub-family read
                // from the joins.
                produit = new Produit();
                
                famille = new Famille();
                famille.setCode(res.getString("code_fam"));
                famille.setLibelle(res.getString("lib_fam"));
                produit.setFamily(famille);
                
                famille = new Famille();
                famille.setCode(res.getString("code_sous"));
                famille.setLibelle(res.getString("lib_sous"));
                produit.setSousFamille(famille);
                
                obj_detail.setProduit(produit);

                // === AJOUTER L'ARTICLE AU LISTE
                l.add(obj_detail);
            }
            obj.setL(l);

            // Grouping runs after l is complete and reuses the same detail objects, so both lists
            // share them.
            obj.setListEnteteMvtsFiltreFamilleSousFamilles(diviserParFamille(l));
        } catch (Exception ex) {
            this.outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            // Closing the statement also closes its open ResultSet, per JDBC.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    this.outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }
    
    // quotes a database name as a MySQL identifier
    private static String quoteIdentifier(String name) {
        // Doubling each backquote keeps the name a single identifier: a`b becomes `a``b`. A null
        // name becomes `null`.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    // groups the details by family, then by sub-family within each family
        List<EnteteMvtsFiltreFamilleSousFamille> diviserParFamille( List<Detail_mouvement>  listDetail) {
        List<EnteteMvtsFiltreFamilleSousFamille> listEnteteMvtsFiltreFamilleSousFamille = new ArrayList<>();
        List<Detail_mouvement> listDetailTmp = new ArrayList<>();
        // Families come out in the order their first detail appears. That order follows the
        // query's ORDER BY code_fam, so groups follow family code order.
        List<Detail_mouvement> listDistinct =  listDetail.stream().filter(distinctByKey(p -> p.getProduit().getFamily().getCode())).collect(Collectors.toList());
   List<Detail_mouvement>  listDetailTmpParSousFamille = new ArrayList<>();
    List<Detail_mouvement>  listDistinctParSousFamille =  new ArrayList<>();
 EnteteMvtsFiltreFamilleSousFamille enteteMvtsFiltreFamilleSousFamille =  null;
        for (int i = 0; i < listDistinct.size(); i++) {
            String famillyCode = listDistinct.get(i).getProduit().getFamily().getCode();
            listDetailTmp = new ArrayList<>();
            listDetailTmp.addAll(listDetail.stream().filter(p -> p.getProduit().getFamily().getCode().equals(famillyCode)).collect(Collectors.toList()));
            
            // A fresh distinctByKey is made for each family, so a sub-family code already seen
            // under one family still opens a group under the next. The Famille and sub-family
            // objects placed on each group come from the first detail that carried that code.
            listDistinctParSousFamille =  listDetailTmp.stream().filter(distinctByKey(p -> p.getProduit().getSousFamille().getCode())).collect(Collectors.toList());
               for (int j = 0; j < listDistinctParSousFamille.size(); j++) {
                   String sousFamille = listDistinctParSousFamille.get(j).getProduit().getSousFamille().getCode();
                   listDetailTmpParSousFamille = new ArrayList<>();
                   listDetailTmpParSousFamille.addAll(listDetailTmp.stream().filter(p -> p.getProduit().getSousFamille().getCode().equals(sousFamille)).collect(Collectors.toList()));

                   if(!listDetailTmpParSousFamille.isEmpty()) {
                    enteteMvtsFiltreFamilleSousFamille = new EnteteMvtsFiltreFamilleSousFamille();
                    enteteMvtsFiltreFamilleSousFamille.setFamille(listDistinct.get(i).getProduit().getFamily());
                    enteteMvtsFiltreFamilleSousFamille.setSousFamille(listDistinctParSousFamille.get(j).getProduit().getSousFamille());
                    enteteMvtsFiltreFamilleSousFamille.setListDetail(listDetailTmpParSousFamille);
                    listEnteteMvtsFiltreFamilleSousFamille.add(enteteMvtsFiltreFamilleSousFamille);
                   }
            }
        }
   return listEnteteMvtsFiltreFamilleSousFamille;
        
    }
    
    // keeps only the first element seen for each key
     public static <T> Predicate<T> distinctByKey(
      Function<? super T, Object> keyExtractor) {
 
    // ConcurrentHashMap rejects null keys, so a key extractor that returns null throws
    // NullPointerException. The detail query's ifnull keeps family and sub-family codes non-null.
    Map<Object, Boolean> map = new ConcurrentHashMap<>();
    // putIfAbsent returns null only the first time a key is seen, so the first element for each
    // key passes and later ones are dropped. The map lives inside the returned predicate, so each
    // stream needs a fresh call. A reused predicate would reject keys seen in an earlier stream.
    return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
}
}
