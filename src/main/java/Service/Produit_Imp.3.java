package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Statement;

public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    private String base(String NB) {
        return "`" + NB.replace("`", "``") + "`";
    }

    @Override
    public synchronized int Ajouter(String machine, Produit pro, String NB,boolean isRef, boolean isExcel) throws RemoteException {
        int res = 0;
        int rs = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            rs = st.executeUpdate("INSERT INTO " + base(NB) + ".`produit`(`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`, "
                    + "`Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, "
                    + " `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, `Stock`, `Lib_Ar`, `description_AR`, `Quantite_colis`, `concate`, nature_prod , produit_bloque,"
                    + " taxe_prix,Taxe_produit, `Ancienne_Annee`, `Annee_Edition`,taxe_prix2 , `perissable` ,DatePromoMin , prix1_par_colis, prix2_par_colis, prix3_par_colis, prix4_par_colis, prix5_par_colis  , produitNonVendable )  "
                    + "SELECT * FROM (SELECT  '" + outil.getChaineWithoutCharSpecial(pro.getCode()) + "' AS a,'" + outil.getChaineWithoutCharSpecial(pro.getLibelle()) + "' AS b,'" + outil.getChaineWithoutCharSpecial(pro.getDes()) + "' AS c,'" + outil.getChaineWithoutCharSpecial(pro.getRef()) + "' AS d,"
                    + "" + pro.getTva() + " AS e,'" + pro.getAlert() + "' AS f,'" + pro.getPoid() + "' AS g,"+pro.getVolume()+" as g1 , '" + pro.getNbre() + "' AS h,'" + outil.getChaineWithoutCharSpecial(pro.getEmplacement()) + "' AS i,'" + pro.getType() + "' AS j,"
                    + "" + pro.isGest() + " AS k,'" + pro.getSub() + "' AS l,'" + pro.getFacteur() + "' AS m,"
                    + "'" + pro.getDD() + "' AS n,'" + pro.getP1() + "' AS o,'" + pro.getP2() + "' As p,"
                    + "'" + pro.getP3() + "' AS q,'" + pro.getP4() + "' AS r,'" + pro.getP5() + "' As s,"
                    + "'" + pro.getUG() + "' as ug,'" + pro.getPp() + "' AS t,'" + pro.getQteP() + "' AS qte_p,"
                    + "" + outil.format(pro.getDate_promo()) + " AS u,'" + pro.getQteMin() + "' AS w,"
                    + "" + pro.isLot() + " AS x,'" + pro.getMarge1() + "' AS y,'" + pro.getMarge2() + "' AS z,"
                    + "'" + pro.getMarge3() + "' As aa,'" + pro.getMarge4() + "' AS bb,'" + pro.getMarge5() + "' AS cc,"
                    + "'" + pro.getCmp() + "' AS cmp,'" + pro.getStock() + "' AS stock,'" + pro.getPrix_achat() + "' AS prix_achat, '" + outil.getChaineWithoutCharSpecial(pro.getLibelle_AR()) + "' AS Libar, "
                    + "'" + outil.getChaineWithoutCharSpecial(pro.getDescription_AR()) + "' AS desar , " + pro.getQuantite_colis() + " as QC ,'" + outil.getChaineWithoutCharSpecial(pro.getConcate()) + "' as conc, "
                    + "'" + pro.getNature_prod() + "' AS nat , " + pro.isProduit_bloque() + " as bl, "
                    + "'" + pro.getTaxe_prix1() + "' AS buy , " + pro.isTaxe_1() + " AS za, "
                    + "'" + pro.getAncienne_annee() + "' AS ze, '" + pro.getAnnee_edition() + "' AS zr  ,'" + pro.getTaxe_prix2() + "' AS tax_pri , " + pro.isPerissable() + " , " + outil.format(pro.getDatePromoMin()) + " AS minpro, "
                    + "'" + pro.getPrix1ParColis() + "' as p1colis, '" + pro.getPrix2ParColis() + "' as p2colis, '" + pro.getPrix3ParColis() + "' as p3colis, '" + pro.getPrix4ParColis() + "' as p4colis, "
                    + "'" + pro.getPrix5ParColis() + "' as p5colis , " + pro.isProduitNonVendable() + " as nonVen) AS tmp WHERE NOT EXISTS (SELECT * FROM " + base(NB) + ".`produit` WHERE `Code`='" + outil.getChaineWithoutCharSpecial(pro.getCode()) + "')");
            if (rs == 0) {
                String prix1 = "`Prix1`='" + pro.getP1() + "', ";
                String prix2 = "`Prix2`='" + pro.getP2() + "', ";
                String prix3 = "`Prix3`='" + pro.getP3() + "', ";
                String prix4 = "`Prix4`='" + pro.getP4() + "', ";
                String prix5 = "`Prix5`='" + pro.getP5() + "', ";
                String prix_promo = "`Prix_Promo`='" + pro.getPp() + "', ";
                String Quantite_promo = "`Quantite_promo`='" + pro.getQteP() + "', ";
                
                if(isExcel){
                    prix1= "";
                    prix2= "";
                    prix3= "";
                    prix4= "";
                    prix5= "";
                    if(pro.getP1()!= 0) prix1 = "`Prix1`='" + pro.getP1() + "', ";
                    if(pro.getP2()!= 0) prix2 = "`Prix2`='" + pro.getP2() + "', ";
                    if(pro.getP3()!= 0) prix3 = "`Prix3`='" + pro.getP3() + "', ";
                    if(pro.getP4()!= 0) prix4 = "`Prix4`='" + pro.getP4() + "', ";
                    if(pro.getP5()!= 0) prix5 = "`Prix5`='" + pro.getP5() + "', ";
                    prix_promo = "";
                    Quantite_promo = "";
                    
                    if(pro.getPp()!=0) prix_promo = "`Prix_Promo`='" + pro.getPp() + "', ";
                    if(pro.getQteP()!=0) Quantite_promo = "`Quantite_promo`='" + pro.getQteP() + "', ";
                }
                String date_promo = "";
                String date_promo_min="";
                if(pro.getDate_promo()!=null && !pro.getDate_promo().equals("  /  /    ")){
                     date_promo = "`Date_Promo`= "+ outil.format(pro.getDate_promo()) +" , ";
                }
                if(pro.getDatePromoMin()!=null && !pro.getDatePromoMin().equals("  /  /    ")){
                    date_promo_min = " ,`DatePromoMin`= "+ outil.format(pro.getDatePromoMin()) +"  ";
                }
                st.executeUpdate("UPDATE " + base(NB) + ".`produit` SET `Libelle`='" + outil.getChaineWithoutCharSpecial(pro.getLibelle()) + "',`Description`='" + outil.getChaineWithoutCharSpecial(pro.getDes()) + "',`Reference`='" + outil.getChaineWithoutCharSpecial(pro.getRef()) + "',`TVA`=" + pro.getTva() + ",`Alerte`='" + pro.getAlert() + "',`Poids`='" + pro.getPoid() + "' , volume = " + pro.getVolume() + ""
                        + ",`Composant`='" + pro.getNbre() + "',`Emplacement`='" + outil.getChaineWithoutCharSpecial(pro.getEmplacement()) + "',`Type_art`='" + pro.getType() + "',`Gestion_Stock`=" + pro.isGest() + ",`Substitution`='" + pro.getSub() + "',`Facteur`='" + pro.getFacteur() + "',`DD`='" + pro.getDD() + "', "
                        + prix1 + "   "
                        + "" + prix2 + " " + prix3 + " " + prix4 + " " + prix5 + "   "
                        + "Unite_Gratuit='" + pro.getUG() + "',  "
                        + "" + prix_promo + " " + Quantite_promo + "   "
                        + date_promo
                        + "" + " `Qte_min`='" + pro.getQteMin() + "',  `Lot`=" + pro.isLot() + " ,  `Marge1`='" + pro.getMarge1() + "', `Marge2`='" + pro.getMarge2() + "',  `Marge3`='" + pro.getMarge3() + "', `Marge4`='" + pro.getMarge4() + "', `Marge5`='" + pro.getMarge5() + "', `Lib_Ar` = '" + outil.getChaineWithoutCharSpecial(pro.getLibelle_AR()) + "' ,  `description_AR` = '" + outil.getChaineWithoutCharSpecial(pro.getDescription_AR()) + "',  `Quantite_colis` = " + pro.getQuantite_colis() + " , concate = '" + outil.getChaineWithoutCharSpecial(pro.getConcate()) + "', nature_prod = '" + pro.getNature_prod() + "' , produit_bloque = " + pro.isProduit_bloque() + ", taxe_prix = '" + pro.getTaxe_prix1() + "' , Taxe_produit=" + pro.isTaxe_1() + " , "
                        + "`Ancienne_Annee` = '" + pro.getAncienne_annee() + "', `Annee_Edition` = '" + pro.getAnnee_edition() + "' ,  taxe_prix2 ='" + pro.getTaxe_prix2() + "' ,   perissable =" + pro.isPerissable() + "   "
                        + date_promo_min
                        + " , prix1_par_colis = '" + pro.getPrix1ParColis() + "', prix2_par_colis = '" + pro.getPrix2ParColis() + "', prix3_par_colis = '" + pro.getPrix3ParColis() + "' , prix4_par_colis = '" + pro.getPrix4ParColis() + "' , prix5_par_colis = '" + pro.getPrix5ParColis() + "' "
                        + " , produitNonVendable = " + pro.isProduitNonVendable() + " WHERE  `Code`='" + outil.getChaineWithoutCharSpecial(pro.getCode()) + "'");
            }
            res = insert_Famille(machine, pro.getCode(), pro.getCode_F(), NB);
            res = insert_Sous_Famille(machine, pro.getCode(), pro.getCode_SousF(), NB);
            res = insert_Model(machine, pro.getCode(), pro.getCode_Model(), NB);
            res = insert_Conditionnement(machine, pro.getCode(), pro.getCode_Cond(), NB);
            res = insert_Unite_Mesure(machine, pro.getCode(), pro.getCode_unite(), NB);
            res = insert_Compte(machine, pro.getCode(), pro.getCodec3(), pro.getCodec38(), pro.getCodec6(), pro.getCodec7(), NB);
            if(isRef && !outil.getString(pro.getRef()).trim().equals("")){
                st.executeUpdate("update "+base(NB)+".produit set `Prix1` ='"+pro.getP1()+"' , `Prix2`= '"+pro.getP2()+"', `Prix3` ='"+pro.getP3()+"' ,`Prix4`='"+pro.getP4()+"' ,`Prix5`='"+pro.getP5()+"' where `Reference` = '"+outil.getChaineWithoutCharSpecial(pro.getRef())+"'  ");
            }
            if(pro.getListCharge()!=null && !pro.getListCharge().isEmpty()){
                new Charge_implements().insertChargeProduit(machine, NB, pro.getListCharge());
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

    @Override
    public synchronized int insert_Famille(String machine, String Code, String Code_F, String NB) throws RemoteException {
        int rs = 0;
        Statement st = null;
        if (!outil.getString(Code_F).equals("")) {
            try {
                st = stub.getCnx2(machine).createStatement();
                rs = st.executeUpdate("INSERT INTO " + base(NB) + ".`produit_famille`(`Produit_Code`, `Famille_Code`) select * from ("
                        + "select '" + outil.getChaineWithoutCharSpecial(Code) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code_F) + "' AS b)as tmp "
                        + "where not exists (SELECT `Produit_Code` FROM " + base(NB) + ".`produit_famille` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' )");
                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + base(NB) + ".`produit_famille` SET `Famille_Code`='" + outil.getChaineWithoutCharSpecial(Code_F) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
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
        }
        return rs;
    }

    @Override
    public synchronized int insert_Sous_Famille(String machine, String Code, String Code_SousF, String NB) throws RemoteException {
        int rs = 0;
        Statement st = null;
        if (!outil.getString(Code_SousF).equals("")) {
            try {
                st = stub.getCnx2(machine).createStatement();
                rs = st.executeUpdate("INSERT INTO " + base(NB) + ".`produit_sousfammille`(`SousFamille_Code`, `Produit_Code`) SELECT * FROM (SELECT '" + outil.getChaineWithoutCharSpecial(Code_SousF) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b) AS tmp where NOT EXISTS (SELECT `Produit_Code` FROM " + base(NB) + ".`produit_sousfammille` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' )");
                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + base(NB) + ".`produit_sousfammille` SET `SousFamille_Code`='" + outil.getChaineWithoutCharSpecial(Code_SousF) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "'");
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
        }
        return rs;
    }

    @Override
    public synchronized int insert_Model(String machine, String Code, String Code_Model, String NB) throws RemoteException {
        int rs = 0;
        Statement st = null;
        if (!outil.getString(Code_Model).equals("")) {
            try {
                st = stub.getCnx2(machine).createStatement();
                rs = st.executeUpdate("INSERT INTO " + base(NB) + ".`produit_model`(`Model_Code`, `Produit_Code`) SELECT * FROM (SELECT '" + outil.getChaineWithoutCharSpecial(Code_Model) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b)AS tmp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + base(NB) + ".`produit_model` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' )");
                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + base(NB) + ".`produit_model` SET `Model_Code`='" + outil.getChaineWithoutCharSpecial(Code_Model) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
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
        }
        return rs;
    }

}
