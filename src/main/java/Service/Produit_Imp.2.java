package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * RMI service that reads products from the database named by the caller, on the connection chosen
 * by machine.
 */
public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    /**
     * Wraps the name in backticks and doubles any backtick inside it, so it stays one quoted
     * identifier, e.g. a`b becomes `a``b`. A null name throws here, and the callers' catch turns
     * that into an empty result.
     */
    private static String nomBase(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

    @Override
    public synchronized List<Produit> Affichage_liste_Produit(String machine, String NB, String search, int limit) throws RemoteException {
        List<Produit> resultat = new ArrayList();
        Produit obj = null;
        PreparedStatement st = null;
        try {
            String base = nomBase(NB);
            String sql = "SELECT  `Code`,`Libelle`,`Description`,`Reference`, `TVA`,"
                    + "`Composant`,`Date_Promo`,`concate`,`Stock`, prix1 , f.famille_code"
                    + " ,`Prix1`,`Prix2`,`Prix3`,"
                    + "`Prix4`,`Prix5`,`Lot`   "
                    + "FROM " + base + ".`produit`  as p   LEFT OUTER JOIN " + base + ".`produit_famille`  as f "
                    + " ON  p.`Code`=f.`Produit_Code` ";

            // Search text is bound, not concatenated. The % and _ characters inside it still act
            // as LIKE wildcards.
            sql += " where p.concate like ?  ";
            // limit is an int, so only a number can land here. A negative value makes the query
            // fail, which gives an empty list.
            sql += " limit 0, " + limit;
            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, "%" + search + "%");
            ResultSet res1 = st.executeQuery();
            // The LEFT JOIN gives one row per family link, so a product linked to two families is
            // added twice. A product with no family gets a null family code.
            while (res1.next()) {
                obj = new Produit();
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                obj.setDes(outil.getChaineWithCharSpecial(res1.getString("Description")));
                obj.setRef(outil.getChaineWithCharSpecial(res1.getString("Reference")));
                obj.setTva(res1.getInt("TVA"));
                obj.setP1(res1.getDouble("Prix1"));
                obj.setP2(res1.getDouble("Prix2"));
                obj.setP3(res1.getDouble("Prix3"));
                obj.setP4(res1.getDouble("Prix4"));
                obj.setP5(res1.getDouble("Prix5"));
                obj.setCode_F(res1.getString("f.Famille_Code"));
                obj.setLot(res1.getBoolean("Lot"));
                obj.setQte(res1.getDouble("stock"));
                resultat.add(obj);
            }
        } catch (Exception ex) {

            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    // Closing the statement also closes res1.
                    st.close();
                } catch (Exception ex) {

                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return resultat;

    }
      @Override
    public synchronized Produit get_Produit(String machine, String Code, String Code_Maga, String NB, String path) throws RemoteException {
        PreparedStatement st = null;
        Produit obj = null;

        try {

            String base = nomBase(NB);
            String sql = "SELECT concate, produit.`Code`, "
                    + "`Ancienne_Annee`, `Annee_Edition`, "
                    + " nature_prod, produit.`Libelle`, `Description`,"
                    + " `Lib_Ar`, `description_AR`,`Reference`,"
                    + " `TVA`, `Alerte`, `Poids`, produit.volume ,`Composant`,"
                    + " `Emplacement`, `Type_art`, `Gestion_Stock`,"
                    + " `Substitution`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, "
                    + "`Prix5`,Unite_Gratuit, `Prix_Promo`, `Quantite_promo`,"
                    + " `Date_Promo`, DatePromoMin,"
                    + " `Qte_min`,  `produit`.`Lot`  "
                    + ",`produit`.cmp,`produit`.prix_achat "
                    + ",`produit_compte3`.`Compte_Code` , `produit_compte3`.`Produit_Code` , "
                    + "`produit_compte38`.`Compte_Code` , `produit_compte38`.`Produit_Code` , "
                    + "`produit_compte6`.`Compte_Code` , `produit_compte6`.`Produit_Code` , "
                    + "`produit_compte7`.`Compte_Code` , `produit_compte7`.`Produit_Code` ,"
                    + "`produit_model`.`Model_Code`,`produit_model`.`Produit_Code` ,"
                    + "`produit_famille`.`Produit_Code`,`produit_famille`.`Famille_Code`,"
                    + "`produit_sousfammille`.`Produit_Code`,`produit_sousfammille`.`SousFamille_Code` ,"
                    + "`produit_conditionnement`.`Connditionnement_Code`,"
                    + "`produit_conditionnement`.`Produit_Code`,`produit_unite`.`Unite_Mesure_Code`,"
                    + "`produit_unite`.`Produit_Code`, unite_mesure.Libelle"
                    + ", `inventaire_debut`.`Produit_Code`"
                    + ","
                    + "if(`inventaire_debut`.`Magasin_Code`=?, `Qte`,0)as Qte, if(`inventaire_debut`.`Magasin_Code`=?,`Prix`,0)as Prix ,`inventaire_debut`.`Lot`"
                    + ", marge1 , marge2 , marge3 , marge4 , marge5 "
                    + ","
                    + "`Facteur`, produit_bloque, taxe_prix , taxe_produit "
                    + ",perissable , taxe_prix2"
                    + ", prix1_par_colis, prix2_par_colis, prix3_par_colis, prix4_par_colis, prix5_par_colis  , produitNonVendable  "
                    + " FROM " + base + ".`produit`"
                    + "LEFT OUTER JOIN " + base + ".`produit_compte3` ON `produit_compte3`.`Produit_Code` = produit.`Code`"
                    + "LEFT OUTER JOIN " + base + ".`produit_compte38` ON produit.`Code` = `produit_compte38`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_compte6` ON produit.`Code` = `produit_compte6`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_compte7` ON produit.`Code` = `produit_compte7`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_model` ON  produit.`Code`=  `produit_model`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_famille`ON produit.`Code`=`produit_famille`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_sousfammille` ON produit.`Code`=`produit_sousfammille`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_conditionnement`ON produit.`Code`=`produit_conditionnement`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + base + ".`produit_unite` ON produit.`Code`=`produit_unite`.`Produit_Code` "
                    + "LEFT OUTER JOIN " + base + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  "
                    + "LEFT OUTER JOIN " + base + ".`inventaire_debut` ON  if(trim(Substitution )!='',  `inventaire_debut`.`Produit_Code` in(produit.`Code`,Substitution),`inventaire_debut`.`Produit_Code` =produit .code )   and `inventaire_debut`.`Magasin_Code`=?"
                    + " WHERE produit.`code` = ? limit 1 ";

            st = stub.getCnx2(machine).prepareStatement(sql);
            // Placeholders are numbered in text order: 1 and 2 are the two if() columns, 3 is the
            // inventaire_debut join, and 4 is the WHERE code. Moving any of them in the SQL means
            // renumbering these lines.
            st.setString(1, Code_Maga);
            st.setString(2, Code_Maga);
            st.setString(3, Code_Maga);
            st.setString(4, Code);
            ResultSet res1 = st.executeQuery();
            if (res1.next()) {
                obj = new Produit();
                obj.setConcate(res1.getString("concate"));
                obj.setNature_prod(res1.getString("nature_prod"));
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                obj.setLibelle_AR(outil.getChaineWithCharSpecial(res1.getString("Lib_Ar")));
                obj.setDes(outil.getChaineWithCharSpecial(res1.getString("Description")));
                obj.setDescription_AR(outil.getChaineWithCharSpecial(res1.getString("description_AR")));
                obj.setRef(outil.getChaineWithCharSpecial(res1.getString("Reference")));
                obj.setTva(res1.getInt("TVA"));
                obj.setAlert(res1.getDouble("Alerte"));
                obj.setPoid(res1.getDouble("Poids"));
                obj.setVolume(res1.getDouble("volume"));
                obj.setComposant(res1.getInt("Composant"));
                obj.setEmplacement(outil.getChaineWithCharSpecial(res1.getString("Emplacement")));
                obj.setType(res1.getString("Type_art"));
                obj.setGest(res1.getBoolean("Gestion_Stock"));
                obj.setTaxe_1(res1.getBoolean("Taxe_produit"));
                obj.setSub(res1.getString("Substitution"));
                obj.setDD(res1.getDouble("DD"));
                obj.setP1(res1.getDouble("Prix1"));
                obj.setP2(res1.getDouble("Prix2"));
                obj.setP3(res1.getDouble("Prix3"));
                obj.setP4(res1.getDouble("Prix4"));
                obj.setP5(res1.getDouble("Prix5"));
                obj.setMarge1(res1.getDouble("marge1"));
                obj.setMarge2(res1.getDouble("marge2"));
                obj.setMarge3(res1.getDouble("marge3"));
                obj.setMarge4(res1.getDouble("marge4"));
                obj.setMarge5(res1.getDouble("marge5"));
                obj.setPrix1ParColis(res1.getDouble("prix1_par_colis"));
                obj.setPrix2ParColis(res1.getDouble("prix2_par_colis"));
                obj.setPrix3ParColis(res1.getDouble("prix3_par_colis"));
                obj.setPrix4ParColis(res1.getDouble("prix4_par_colis"));
                obj.setPrix5ParColis(res1.getDouble("prix5_par_colis"));
                // Several joined tables share names such as Produit_Code, Libelle and Lot, so
                // these reads name the table.
                obj.setCmp(res1.getDouble("Produit.cmp"));
                obj.setPrix_achat(res1.getDouble("Produit.prix_achat"));
                obj.setUG(res1.getDouble("Unite_Gratuit"));
                obj.setPp(res1.getDouble("Prix_Promo"));
                obj.setQteP(res1.getDouble("Quantite_promo"));
                obj.setPerissable(res1.getBoolean("perissable"));
                // A null date is concatenated as the text "null" before it reaches format_bd.
                obj.setDate_promo(outil.format_bd("" + res1.getDate("Date_Promo")));
                obj.setDatePromoMin(outil.format_bd("" + res1.getDate("DatePromoMin")));
                obj.setQteMin(res1.getDouble("Qte_min"));
                obj.setLot(res1.getBoolean("produit.Lot"));
                obj.setCode_F(res1.getString("produit_famille.Famille_Code"));
                obj.setCode_SousF(res1.getString("produit_sousfammille.SousFamille_Code"));
                obj.setCode_Model(res1.getString("produit_model.Model_Code"));
                obj.setCode_Cond(res1.getString("produit_conditionnement.Connditionnement_Code"));
                obj.setCode_unite(res1.getString("produit_unite.Unite_Mesure_Code"));
                obj.setLib_Unite(outil.getChaineWithCharSpecial(res1.getString("unite_mesure.Libelle")));
                obj.setCodec3(res1.getString("produit_compte3.Compte_Code"));
                obj.setCodec38(res1.getString("produit_compte38.Compte_Code"));
                obj.setCodec6(res1.getString("produit_compte6.Compte_Code"));
                obj.setCodec7(res1.getString("produit_compte7.Compte_Code"));
                // Lot-managed products keep the Produit defaults for inventory quantity and price.
                // Their stock is not taken from this row.
                if (!obj.isLot()) {
                    obj.setQinvent(res1.getDouble("Qte"));
                    obj.setPrixinvent(res1.getDouble("Prix"));
                }
                obj.setProduit_bloque(res1.getBoolean("produit_bloque"));
                obj.setTaxe_prix1(res1.getDouble("taxe_prix"));
                obj.setTaxe_prix2(res1.getDouble("taxe_prix2"));
                obj.setAncienne_annee(res1.getInt("Ancienne_Annee"));
                obj.setAnnee_edition(res1.getInt("Annee_Edition"));
                obj.setProduitNonVendable(res1.getBoolean("produitNonVendable"));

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

        return obj;
    }

}
