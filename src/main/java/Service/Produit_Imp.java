/*
 * Serves the product catalogue over RMI. Each remote method takes a machine key, gets a JDBC
 * connection from stub.getCnx2, runs SQL against the schema named by its database argument, and
 * maps the rows into the shared objects Produit, Famille, Lot and the nomenclature types. Several
 * writes insert a row only when it is absent (INSERT ... SELECT ... WHERE NOT EXISTS) and fall
 * back to an UPDATE when that inserts nothing; Ajouter then chains the link-table helpers
 * insert_Famille through insert_Compte. Stock figures are built in SQL from trensfert,
 * inventaire_debut and detail_mvts, and getListLot and Get_Ecart call CMP_Imp for per-lot stock
 * and the price of lotless lines. Most methods are synchronized, so their calls on one exported
 * instance run one at a time, and most catch every exception, report it through
 * outil.Rapport_Erreur and return an empty list, null, false, 0 or -1 instead of throwing.
 * Statements are closed in finally blocks, but connections are not closed here.
 */
package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Produit;
import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import QuaroRo.Partie_parametrage;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Objet_Parametrage;
import java.sql.SQLException;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Papillon_obj;
import QuaroRo.Obj_Nomenclature_Subs;



/**
 * Point d'accès distant (RMI) aux produits
 */

public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    /**
     * Source of every connection: each method calls stub.getCnx2(machine) and runs its statements
     * on the connection it gets back. One instance is created with this object and shared by all
     * calls.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Only get_Lot uses this, to read the parameter file at a given path and return its
     * lot-management setting.
     */
    Para_Coms_Imp stub_para = new Para_Coms_Imp();
    /**
     * Used by Get_Ecart to price an allocation line whose lot is empty, through
     * getCMP_MaxNum_produit.
     */
    CMP_Imp stub_cmp = new CMP_Imp();

    /**
     * Shared helper for text conversion, date formatting and error reporting. Every catch block
     * passes its exception to outil.Rapport_Erreur and then prints the stack trace.
     */
    Format outil = new Format();

    /**
     * The implicit super() call exports this object through UnicastRemoteObject, and that export
     * is where the RemoteException can come from. The field initializers above run right after it,
     * before this empty body.
     */
    public Produit_Imp() throws RemoteException {

    }

    @Override
    public synchronized void SupprimerProduitSpecialite(String machine, String db_name, String code_produit) throws RemoteException {
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if (!code_produit.trim().equals("")) {

                // The code goes through outil.getChaineWithoutCharSpecial before it is put into
                // the quoted literal. AjouterProduitSpecialite applies the same conversion when it
                // writes, so both methods match on the stored form.
                st.executeUpdate("DELETE FROM " + db_name + ".`produit_special` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(code_produit) + "' ");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public synchronized void AjouterProduitSpecialite(String machine, String db_name, String code_produit, String code_specialite) throws RemoteException {
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            if (!code_specialite.trim().equals("")) {
                int rs = -1;
                st = cnx.prepareStatement("INSERT INTO " + db_name + ".`produit_special`(`Produit_Code`, `Famille_Code`) Values ( ? ,? )");
                st.setString(1, outil.getChaineWithoutCharSpecial(code_produit));
                // The family code is bound as given, while the product code goes through
                // outil.getChaineWithoutCharSpecial. That matches the form
                // SupprimerProduitSpecialite deletes by.
                st.setString(2, code_specialite);
                rs = st.executeUpdate();
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public synchronized boolean IF_Exists_Prod(String machine, String db_name, String produit) throws RemoteException {
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT code FROM " + db_name + ".produit WHERE code = ? limit 1 ");
            st.setString(1, produit);
            ResultSet rs = st.executeQuery();

            // Returning from inside the try still runs the finally block, so the statement, and
            // its result set with it, is closed after rs.next() has been read.
            return rs.next();
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public synchronized int Update_Bloque_Lot(String machine, String db_name, String code_prod, String lot, boolean bloquer) throws RemoteException {
        int res = 0;
        PreparedStatement st = null;
        try {
            // The boolean is concatenated as the literal true or false, which MySQL stores as 1 or
            // 0. Product code and lot are bound as parameters.
            st = stub.getCnx2(machine).prepareStatement("update " + db_name + ".`lots` set `bloquer` = " + bloquer + " " + "WHERE `Produit_Code` = ? AND lot = ? ");
            st.setString(1, code_prod);
            st.setString(2, lot);
            st.executeUpdate();
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            res = -1;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    public List<Famille> get_liste_Produit(String machine, String db_name) throws RemoteException {
        List<Famille> liste = new ArrayList<Famille>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM " + db_name + ".produit ");
            while (rs.next()) {
                Famille obj = new Famille();
                obj.setCode(rs.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                liste.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return liste;
    }

    @Override
    public synchronized List<Produit> Get_List_Pro_Req(String machine, String req) throws RemoteException {
        Statement st = null;
        List<Produit> l = new ArrayList<Produit>();
        Produit obj = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery(req);

            while (rs.next()) {
                obj = new Produit();
                obj.setCode(rs.getString("c.Code"));
                obj.setLibelle(rs.getString("c.Libelle"));
                obj.setDes(rs.getString("c.Description"));
                obj.setRef(rs.getString("c.Reference"));
                obj.setTva(rs.getInt("c.TVA"));
                obj.setAlert(rs.getDouble("c.Alerte"));
                obj.setPoid(rs.getDouble("c.Poids"));
                obj.setNbre(rs.getInt("c.Composant"));
                obj.setEmplacement(rs.getString("c.Emplacement"));
                obj.setType(rs.getString("c.Type_art"));
                obj.setGest(rs.getBoolean("c.Gestion_Stock"));
                obj.setSub(rs.getString("c.Substitution"));
                obj.setFacteur(rs.getInt("c.Facteur"));
                obj.setDD(rs.getDouble("c.DD"));
                obj.setP1(rs.getDouble("c.Prix1"));
                obj.setP2(rs.getDouble("c.Prix2"));
                obj.setP3(rs.getDouble("c.Prix3"));
                obj.setP4(rs.getDouble("c.Prix4"));
                obj.setP5(rs.getDouble("c.Prix5"));
                obj.setUG(rs.getDouble("c.Unite_Gratuit"));
                obj.setPp(rs.getDouble("c.Prix_Promo"));
                obj.setQteP(rs.getDouble("c.Quantite_promo"));
                obj.setQteMin(rs.getDouble("c.Qte_min"));
                obj.setLot(rs.getBoolean("c.Lot"));
                obj.setMarge1(rs.getDouble("c.Marge1"));
                obj.setMarge2(rs.getDouble("c.Marge2"));
                obj.setMarge3(rs.getDouble("c.Marge3"));
                obj.setMarge4(rs.getDouble("c.Marge4"));
                obj.setMarge5(rs.getDouble("c.Marge5"));
                obj.setQuantite_colis(rs.getDouble("Quantite_colis"));
                l.add(obj);
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex1) {
                    outil.Rapport_Erreur(ex1);
                    ex1.printStackTrace();
                }
            }
        }
        return l;
    }

    @Override
    public synchronized Famille getPrix(String machine, String NB, String CodeProduit, String Lot, String Colon) throws RemoteException {
        Famille obj = null;

        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            String sql = "";
            String colon = "";
            // sans lot le prix vient du produit, sinon du lot
            if (outil.getString(Lot).isEmpty()) {
                // Product path: Colon is used directly as the column name. For Colon = Prix2 and
                // NB = shop, the query selects Stock, Libelle, TVA and `Prix2` from shop.`produit`
                // where `Code` = ?, with a single placeholder.
                colon = Colon;
                sql = "SELECT Stock ,Libelle ,TVA, " + "  `" + colon + "`" + " FROM " + NB + ".`produit` " + "WHERE `Code` = ?";
            } else {
                // Lot path: the column name is first mapped by outil.getColon_Name. The query has
                // two placeholders, the product code and then the lot.
                colon = outil.getColon_Name(Colon);
                sql = "SELECT  " + "`" + colon + "`" + " FROM " + NB + ".`lots` " + "WHERE `Produit_Code` = ?"
                        + "   and    " + "`Lot` = ?";
            }

            System.out.println("EEEEEEEEEEEEEEEEE " + sql + "\t" + colon);
            // An empty column name, or the text null, skips the query entirely and leaves obj
            // null.
            if (!colon.isEmpty() && !colon.equals("null")) {
                st = cnx.prepareStatement(sql);
                st.setString(1, CodeProduit);
                // The second parameter exists only in the lot query. Binding it on the product
                // query would fail, because that statement has one placeholder.
                if (!outil.getString(Lot).isEmpty()) {
                    st.setString(2, Lot);
                }
                ResultSet rs = st.executeQuery();

                if (rs.next()) {
                    obj = new Famille();

                    if (outil.getString(Lot).isEmpty()) {
                        obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                        // The TVA value is stored in the Famille's Magasin_code field, so callers
                        // read the rate from there.
                        obj.setMagasin_code(rs.getString("TVA"));
                    }
                    // The price is read back under the same name used in the SELECT, so on the lot
                    // path it is the mapped name from getColon_Name.
                    obj.setFacture(rs.getDouble(colon));

                    if (outil.getString(Lot).isEmpty()) {
                        obj.setStock(rs.getDouble("Stock"));
                    }

                }
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }

    @Override
    public Produit Get_Produit(String machine, String db_name, String code_prod, String path) throws RemoteException {
        Produit obj = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`produit`  "
                    + " WHERE  `code` = ? LIMIT 1 ");
            st.setString(1, code_prod);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                obj = new Produit();
                obj.setNature_prod(rs.getString("nature_prod"));
                obj.setCode(rs.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                obj.setDes(rs.getString("Description"));
                obj.setRef(rs.getString("Reference"));
                obj.setTva(rs.getInt("TVA"));
                obj.setAlert(rs.getDouble("Alerte"));
                obj.setPoid(rs.getDouble("Poids"));
                obj.setVolume(rs.getDouble("volume"));
                obj.setNbre(rs.getInt("Composant"));
                obj.setEmplacement(rs.getString("Emplacement"));
                obj.setType(rs.getString("Type_art"));
                obj.setGest(rs.getBoolean("Gestion_Stock"));
                obj.setSub(rs.getString("Substitution"));
                // A NULL Substitution is replaced by an empty string, so the caller always gets a
                // non-null value in that field.
                if (obj.getSub() == null) {
                    obj.setSub("");
                }
                obj.setFacteur(rs.getInt("Facteur"));
                obj.setDD(rs.getDouble("DD"));
                obj.setP1(rs.getDouble("Prix1"));
                obj.setP2(rs.getDouble("Prix2"));
                obj.setP3(rs.getDouble("Prix3"));
                obj.setP4(rs.getDouble("Prix4"));
                obj.setP5(rs.getDouble("Prix5"));
                obj.setUG(rs.getDouble("Unite_Gratuit"));
                obj.setPp(rs.getDouble("Prix_Promo"));
                obj.setQteP(rs.getDouble("Quantite_promo"));
                // rs.getDate returns null for a NULL column, and the concatenation turns that into
                // the text null before outil.format_bd receives it.
                obj.setDate_promo(outil.format_bd("" + rs.getDate("Date_Promo")));
                obj.setDatePromoMin(outil.format_bd("" + rs.getDate("DatePromoMin")));
                obj.setQteMin(rs.getDouble("Qte_min"));
                obj.setLot(rs.getBoolean("Lot"));
                obj.setMarge1(rs.getDouble("Marge1"));
                obj.setMarge2(rs.getDouble("Marge2"));
                obj.setMarge3(rs.getDouble("Marge3"));
                obj.setMarge4(rs.getDouble("Marge4"));
                obj.setMarge5(rs.getDouble("Marge5"));
                obj.setPrix1ParColis(rs.getDouble("prix1_par_colis"));
                obj.setPrix2ParColis(rs.getDouble("prix2_par_colis"));
                obj.setPrix3ParColis(rs.getDouble("prix3_par_colis"));
                obj.setPrix4ParColis(rs.getDouble("prix4_par_colis"));
                obj.setPrix5ParColis(rs.getDouble("prix5_par_colis"));
                obj.setQuantite_colis(rs.getDouble("Quantite_colis"));
                obj.setStock(rs.getDouble("Stock"));
                obj.setCmp(rs.getDouble("CMP"));
                obj.setProduit_bloque(rs.getBoolean("produit_bloque"));
                obj.setTaxe_prix1(rs.getDouble("taxe_prix"));
                obj.setTaxe_prix2(rs.getDouble("taxe_prix2"));
                obj.setTaxe_1(rs.getBoolean("Taxe_produit"));
                obj.setPerissable(rs.getBoolean("perissable"));
                obj.setAncienne_annee(rs.getInt("Ancienne_Annee"));
                obj.setAnnee_edition(rs.getInt("Annee_Edition"));
                obj.setDescription_AR(outil.getChaineWithCharSpecial(rs.getString("description_AR")));
                obj.setProduitNonVendable(rs.getBoolean("produitNonVendable"));
                obj.setConcate(rs.getString("concate"));
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex1) {
                    outil.Rapport_Erreur(ex1);
                    ex1.printStackTrace();
                }
            }
        }
        return obj;
    }

    @Override
    public Produit Get_Produit_Code_bar(String machine, String db_name, String code_prod, String para) throws RemoteException {
        Produit obj = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            // para is placed in the WHERE clause as a column name, so it must name a produit
            // column. An unknown name makes the query fail, and the method then returns null.
            ResultSet rs = st.executeQuery("SELECT * FROM " + db_name + ".`produit` "
                    + "WHERE   (" + para + " = '" + outil.getChaineWithoutCharSpecial(code_prod) + "'  )  limit 1  ");

            if (rs.next()) {
                obj = new Produit();
                obj.setNature_prod(rs.getString("nature_prod"));
                obj.setCode(rs.getString("Code"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setDes(rs.getString("Description"));
                obj.setRef(rs.getString("Reference"));
                obj.setTva(rs.getInt("TVA"));
                obj.setAlert(rs.getDouble("Alerte"));
                obj.setPoid(rs.getDouble("Poids"));
                obj.setVolume(rs.getDouble("volume"));
                obj.setNbre(rs.getInt("Composant"));
                obj.setEmplacement(rs.getString("Emplacement"));
                obj.setType(rs.getString("Type_art"));
                obj.setGest(rs.getBoolean("Gestion_Stock"));

                obj.setSub(rs.getString("Substitution"));
                obj.setFacteur(rs.getInt("Facteur"));

                obj.setDD(rs.getDouble("DD"));
                obj.setP1(rs.getDouble("Prix1"));
                obj.setP2(rs.getDouble("Prix2"));
                obj.setP3(rs.getDouble("Prix3"));
                obj.setP4(rs.getDouble("Prix4"));
                obj.setP5(rs.getDouble("Prix5"));
                obj.setUG(rs.getDouble("Unite_Gratuit"));
                obj.setPp(rs.getDouble("Prix_Promo"));
                obj.setQteP(rs.getDouble("Quantite_promo"));
                obj.setDate_promo(outil.format_bd("" + rs.getDate("Date_Promo")));
                obj.setDatePromoMin(outil.format_bd("" + rs.getDate("DatePromoMin")));
                obj.setQteMin(rs.getDouble("Qte_min"));
                obj.setLot(rs.getBoolean("Lot"));
                obj.setMarge1(rs.getDouble("Marge1"));
                obj.setMarge2(rs.getDouble("Marge2"));
                obj.setMarge3(rs.getDouble("Marge3"));
                obj.setMarge4(rs.getDouble("Marge4"));
                obj.setMarge5(rs.getDouble("Marge5"));
                obj.setPrix1ParColis(rs.getDouble("prix1_par_colis"));
                obj.setPrix2ParColis(rs.getDouble("prix2_par_colis"));
                obj.setPrix3ParColis(rs.getDouble("prix3_par_colis"));
                obj.setPrix4ParColis(rs.getDouble("prix4_par_colis"));
                obj.setPrix5ParColis(rs.getDouble("prix5_par_colis"));
                obj.setQuantite_colis(rs.getDouble("Quantite_colis"));
                obj.setStock(rs.getDouble("Stock"));
                obj.setProduitNonVendable(rs.getBoolean("produitNonVendable"));

            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex1) {
                    outil.Rapport_Erreur(ex1);
                    ex1.printStackTrace();
                }
            }
        }
        return obj;
    }

    @Override
    public synchronized String get_Lot(String machine, String Path) throws RemoteException {

        return stub_para.Read_File_Para(Path).getParametrage().getGestion_Lot();
    }

    @Override
    public synchronized List<Produit> Affichage_liste_Produit(String machine, String NB, String search, int limit) throws RemoteException {
        List<Produit> resultat = new ArrayList();
        Produit obj = null;
        PreparedStatement st = null;
        try {
            String base = schema(NB);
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
            // A null search becomes the pattern %null%, because string concatenation writes null
            // as that text.
            st.setString(1, "%" + search + "%");
            ResultSet res1 = st.executeQuery();
            // The LEFT JOIN gives one row per family link, so a product linked to two families is
            // added twice. A product with no family gets a null family code.
            while (res1.next()) {
                obj = new Produit();
                obj.setCode(res1.getString("Code"));
                // Libelle, Description and Reference pass through outil.getChaineWithCharSpecial.
                // The stock column is stored in the Qte field, not in Stock.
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

            String base = schema(NB);
            // The inventaire_debut join matches rows for the product itself. When Substitution is
            // not blank, it matches rows for either the product or its substitute, always limited
            // to the store. Several matches, or several links in one table, give several result
            // rows, and LIMIT 1 without ORDER BY keeps one of them with no fixed choice. When no
            // inventory row joins, Qte and Prix are NULL and read as 0.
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

    /**
     * Quotes a schema name the same way schema does: it wraps the name in backticks and doubles
     * any backtick inside, so shop becomes `shop`. Ajouter, insert_Famille, insert_Sous_Famille,
     * insert_Model and insert_Compte build their table names with it.
     */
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
            // INSERT ... SELECT * FROM (SELECT values) AS tmp WHERE NOT EXISTS inserts the row
            // only when no product has this code, so rs is 1 for a new product and 0 for an
            // existing one. The select list follows the column list position by position.
            // Date_Promo and DatePromoMin come from outil.format as SQL text, not as quoted
            // values.
            rs = st.executeUpdate("INSERT INTO " + base(NB) + ".`produit`(`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`, "
                    + "`Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, "
                    + " `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Stock`, `Prix_Achat`, `Lib_Ar`, `description_AR`, `Quantite_colis`, `concate`, nature_prod , produit_bloque,"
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
            // Zero rows inserted means the code already exists, so the stored row is overwritten
            // with the object's values.
            if (rs == 0) {
                String prix1 = "`Prix1`='" + pro.getP1() + "', ";
                String prix2 = "`Prix2`='" + pro.getP2() + "', ";
                String prix3 = "`Prix3`='" + pro.getP3() + "', ";
                String prix4 = "`Prix4`='" + pro.getP4() + "', ";
                String prix5 = "`Prix5`='" + pro.getP5() + "', ";
                String prix_promo = "`Prix_Promo`='" + pro.getPp() + "', ";
                String Quantite_promo = "`Quantite_promo`='" + pro.getQteP() + "', ";
                
                // For an Excel import, a zero price, promo price or promo quantity counts as
                // absent: its SET fragment is dropped and the stored value stays. For example, P1
                // = 0 and P2 = 12.5 produce only `Prix2`='12.5', and Prix1 is left as it was.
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
                // A null date or the mask text "  /  /    " leaves Date_Promo unchanged. Any other
                // value is rewritten through outil.format.
                if(pro.getDate_promo()!=null && !pro.getDate_promo().equals("  /  /    ")){
                     date_promo = "`Date_Promo`= "+ outil.format(pro.getDate_promo()) +" , ";
                }
                if(pro.getDatePromoMin()!=null && !pro.getDatePromoMin().equals("  /  /    ")){
                    // This fragment starts with a comma because it follows perissable, which has
                    // no trailing comma. date_promo instead ends with a comma because Qte_min
                    // follows it. Moving either fragment means moving its comma too.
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
            // Each helper opens its own statement on the connection. They are synchronized on this
            // same object, and Java monitors are reentrant, so these calls do not block. res is
            // overwritten by each call, so only the insert_Compte result reaches the caller.
            res = insert_Famille(machine, pro.getCode(), pro.getCode_F(), NB);
            res = insert_Sous_Famille(machine, pro.getCode(), pro.getCode_SousF(), NB);
            res = insert_Model(machine, pro.getCode(), pro.getCode_Model(), NB);
            res = insert_Conditionnement(machine, pro.getCode(), pro.getCode_Cond(), NB);
            res = insert_Unite_Mesure(machine, pro.getCode(), pro.getCode_unite(), NB);
            res = insert_Compte(machine, pro.getCode(), pro.getCodec3(), pro.getCodec38(), pro.getCodec6(), pro.getCodec7(), NB);
            // When isRef is set and the reference is not blank, the five prices are copied to
            // every product sharing that Reference, this one included.
            if(isRef && !outil.getString(pro.getRef()).trim().equals("")){
                st.executeUpdate("update "+base(NB)+".produit set `Prix1` ='"+pro.getP1()+"' , `Prix2`= '"+pro.getP2()+"', `Prix3` ='"+pro.getP3()+"' ,`Prix4`='"+pro.getP4()+"' ,`Prix5`='"+pro.getP5()+"' where `Reference` = '"+outil.getChaineWithoutCharSpecial(pro.getRef())+"'  ");
            }
            // Charges are written only when the list is non-empty, through a new Charge_implements
            // object.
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
                // rs == 0 means the NOT EXISTS test found a row for this product, so the existing
                // link is updated instead.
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

    @Override
    public synchronized int insert_Conditionnement(String machine, String Code, String Code_Cond, String NB) throws RemoteException {

        int rs = 1;

        Statement st = null;

        if (!outil.getString(Code_Cond).equals("")) {
            try {
     

                st = stub.getCnx2(machine).createStatement();

                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_conditionnement`(`Connditionnement_Code`, `Produit_Code`) SELECT * FROM (SELECT '" + Code_Cond + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b) AS tmp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + NB + ".`produit_conditionnement` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' )");

                if (rs == 0) {

                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_conditionnement` SET `Connditionnement_Code`='" + Code_Cond + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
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
    public synchronized int insert_Unite_Mesure(String machine, String Code, String Code_unite, String NB) throws RemoteException {
        int rs = 0;

        Statement st = null;
        try {
        

            st = stub.getCnx2(machine).createStatement();

            if (!outil.getString(Code_unite).equals("")) {

                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_unite`(`Unite_Mesure_Code`, `Produit_Code`) SELECT * FROM (SELECT '" + Code_unite + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b) AS tmp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + NB + ".`produit_unite` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ) ");

                if (rs == 0) {

                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_unite` SET `Unite_Mesure_Code`='" + Code_unite + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("DELETE FROM " + NB + ".produit_unite where `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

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
        return rs;
    }

    @Override
    public synchronized int insert_Compte(String machine, String Code, String Codec3, String Codec38, String Codec6, String Codec7, String NB) throws RemoteException {

        int rs = 0;
        Statement st = null;
        try {
         
            st = stub.getCnx2(machine).createStatement();
            // NB is replaced by its quoted form once, so every statement below uses the quoted
            // name without calling base again.
            NB = base(NB);

            if (!outil.getString(Codec3).equals("")) {
                // Account codes go through Format.escapeText. The product code goes through
                // outil.getChaineWithoutCharSpecial, the same conversion the delete branches and
                // Ajouter apply to it.
                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte3`(`Compte_Code`, `Produit_Code`) SELECT * FROM ( SELECT '" + Format.escapeText(Codec3) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b) AS amp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + NB + ".`produit_compte3` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' )");

                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte3` SET `Compte_Code`='" + Format.escapeText(Codec3) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte3` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

            }

            if (!outil.getString(Codec38).equals("")) {
                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte38`(`Compte_Code`, `Produit_Code`) SELECT * FROM (select '" + Format.escapeText(Codec38) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b)AS amp WHERE NOT EXISTS(SELECT `Produit_Code` FROM " + NB + ".`produit_compte38` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ) ");

                if (rs == 0) {

                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte38` SET `Compte_Code`='" + Format.escapeText(Codec38) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte38` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

            }

            if (!outil.getString(Codec6).equals("")) {
                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte6`(`Compte_Code`, `Produit_Code`) SELECT * FROM (select '" + Format.escapeText(Codec6) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "' AS b)AS amp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + NB + ".`produit_compte6` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ) ");

                if (rs == 0) {

                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte6` SET `Compte_Code`='" + Format.escapeText(Codec6) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte6` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

            }

            if (!outil.getString(Codec7).equals("")) {


                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte7`(`Compte_Code`, `Produit_Code`) SELECT * FROM (select '" + Format.escapeText(Codec7) + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b)AS amp WHERE NOT EXISTS(SELECT `Produit_Code` FROM " + NB + ".`produit_compte7` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "'  )");

                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte7` SET `Compte_Code`='" + Format.escapeText(Codec7) + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte7` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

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
        return rs;

    }

    @Override
    public synchronized int Supprimer(String machine, String code, String NB) throws RemoteException {
        int rs = 0;


        Statement st = null;
        try {
        
            // The statement is created before the check, so even the -2 return passes through
            // finally and closes it.
            st = stub.getCnx2(machine).createStatement();
            // a product still referenced elsewhere cannot be deleted
            if (existe_Produit(machine, NB, code)) {
                return -2;
            } else {
                // The code is escaped once and reused in all ten DELETE statements.
                code = Format.escapeText(code);
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit` WHERE `Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_compte3` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_compte38` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_compte6` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_compte7` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_famille` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_conditionnement` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_model` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_sousfammille` WHERE `Produit_Code`='" + code + "'");
                rs = st.executeUpdate("DELETE FROM " + NB + ".`produit_unite` WHERE `Produit_Code`='" + code + "'");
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
        return rs;

    }

    @Override
    public synchronized List<Famille> Search_lot(String machine, String Code_produit, String Lot, String NB) throws RemoteException {

        final List<Famille> ResultaList = new ArrayList<>();

        Famille obj = null;

        ResultSet res1 = null;
        Statement st = null;
        try {
        

            st = stub.getCnx2(machine).createStatement();

            // The Lot text is escaped by Format.escapeText and wrapped in %...%, so a search for
            // 12 matches lots such as A120 or 12B. LIMIT 0 , 50 caps the rows after the join.
            final String req = " select * , i.Qte from "
                    + "\n\n(SELECT * FROM " + NB + ".`Lots`  where  `Produit_Code`= '" + Format.escapeText(Code_produit) + "'   and   lot LIKE '%" + Format.escapeText(Lot) + "%' ) as tmp \n"
                    + "left outer join " + NB + ".inventaire_debut as i on i.`Produit_Code`= tmp.`Produit_Code` and tmp.lot = i.lot  \n"
                    + "LIMIT 0 , 50";

            res1 = st.executeQuery(req);

            while (res1.next()) {

                obj = new Famille();

                obj.setCode(res1.getString("Lot"));
                obj.setLibelle(res1.getString("Date_Per"));
                ResultaList.add(obj);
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
        return ResultaList;

    }

    @Override
    public synchronized List<Produit> SearchCode_or_libelle_or_Reference_Sub_Null(String machine, String Mot, String NB) throws RemoteException {

        final List<Produit> ResultaList = new ArrayList<>();
        Produit obj = null;
        ResultSet res1 = null;
        Statement st = null;
        try {
        

            st = stub.getCnx2(machine).createStatement();

            // Mot is converted by outil.getChaineWithoutCharSpecial and wrapped in %...%, so it
            // matches anywhere in concate. The NULL-or-blank test on Substitution excludes any
            // product that points to a substitute.
            final String req = "SELECT * FROM " + NB + ".`produit` where (`concate` LIKE '%" + outil.getChaineWithoutCharSpecial(Mot) + "%' )  AND (Substitution is null OR TRIM(Substitution) = '' )  order by trim(libelle)LIMIT 0 , 50";

            res1 = st.executeQuery(req);

            while (res1.next()) {

                obj = new Produit();



                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                obj.setDes(outil.getChaineWithCharSpecial(res1.getString("Description")));
                obj.setRef(outil.getChaineWithCharSpecial(res1.getString("Reference")));
                obj.setStock(res1.getDouble("Stock"));
                obj.setP1(res1.getDouble("Prix1"));
                obj.setType(res1.getString("Type_art"));

                ResultaList.add(obj);
            }

            // The result set is closed here explicitly; closing the statement in finally would
            // close it as well.
            res1.close();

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
        return ResultaList;

    }

    @Override
    public synchronized List<Famille> SearchCode_or_libelle_or_Reference(String machine, String Mot, String NB, boolean bol, boolean produit_bloque, boolean conditionProduitNonVendable) throws RemoteException {

        final List<Famille> ResultaList = new ArrayList<>();
        Famille obj = null;
        ResultSet res1 = null;
        Statement st = null;
        try {
    

            st = stub.getCnx2(machine).createStatement();


            String req = "";
            String ch = "";
            String where = "";
            // bol chooses between contains and starts-with. With Mot = AB, true gives LIKE '%AB%'
            // and false gives LIKE 'AB%'.
            if (bol) {
                ch = "%";
            }

            // Each flag adds an and-condition after the LIKE. With both flags set, the tail reads
            // and produit_bloque = false and produitNonVendable = false.
            if (produit_bloque) {
                where = " and  produit_bloque = false ";
            }

            if (conditionProduitNonVendable) {
                where = where + "and produitNonVendable =  false ";
            }


            // Ordering by the trimmed label means leading spaces in Libelle do not move a product
            // to the top. The 25-row cap applies after that ordering.
            req = "SELECT Code ,Libelle , Reference , Description , Type_art , Taxe_produit,"
                    + " description_AR, Annee_Edition, Prix1 FROM " + NB + ".`produit` where concate LIKE '" + ch + outil.getChaineWithoutCharSpecial(Mot) + "%' "
                    + where + "order by trim(libelle) LIMIT 0 , 25";


            res1 = st.executeQuery(req);

            while (res1.next()) {

                obj = new Famille();

                obj.setCode(res1.getString("Code"));
                obj.setLibelle(res1.getString("Libelle"));
                obj.setFact(res1.getString("Reference"));
                obj.setType_Filtre(res1.getString("Description"));
                obj.setFamille_code(res1.getString("Type_art"));
                obj.setTaxe(res1.getBoolean("Taxe_produit"));
                Produit pro = new Produit();
                pro.setDescription_AR(outil.getChaineWithCharSpecial(res1.getString("description_AR")));
                pro.setAnnee_edition(res1.getInt("Annee_Edition"));
                pro.setP1(res1.getDouble("Prix1"));
                obj.setProduit(pro);
                ResultaList.add(obj);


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
        return ResultaList;

    }

    /**
     * Wraps the name in backticks and doubles any backtick inside it, so it stays one quoted
     * identifier, e.g. a`b becomes `a``b`. A null name throws here, and the callers' catch turns
     * that into an empty result.
     */
    private static String schema(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
     @Override
    public String SearchCode_Bar(String  machine ,String code,String BD) throws RemoteException{
        PreparedStatement st =null ; String libelle ="";
         try {
              st = stub.getCnx2(machine).prepareStatement("SELECT Libelle FROM "+  schema(BD) +".`produit` where  `Code` =? ");
              st.setString(1, code);
              ResultSet res1 = st.executeQuery();
              while(res1.next()){ libelle = res1.getString("Libelle");   }        
              res1.close();        
         } catch ( Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace();
         } finally  {           
              try { if(st!=null)st.close();
              } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();  } 
            } return libelle;
     }
    @Override
    public Famille Search_produit(String  machine , String db_name ,String code) throws RemoteException{
        PreparedStatement st =null ;  Famille obj = null;
          try {
              st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+  schema(db_name) +".`produit` where  `Code` =? ");
              st.setString(1, code);
              ResultSet res1 = st.executeQuery();
              while(res1.next()){
                  obj = new Famille();
                  obj.setCode(res1.getString("Code"));
                  obj.setLibelle(res1.getString("Libelle"));
                
              }
      } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace(); } 
        finally  {           
              try { if(st!=null)st.close();
              }  catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();  } 
            } return obj;
    }
    /**
     * An empty lot number writes nothing and returns 0. A null lot, or a null lot number, throws
     * and returns -1. The result is the INSERT count 1 for a new lot, or the UPDATE count for an
     * existing one. Manufacture and expiry dates go into the SQL as text from outil.format, and
     * all ten prices are bound as strings.
     */
    @Override
    public synchronized int AjouterLot(String machine,Lot lot, String NB) throws RemoteException {
// Insère le lot s'il n'existe pas encore, sinon met à jour ses dates et ses prix
        PreparedStatement st = null; int i = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            // NB is replaced by its quoted form, as schema produces.
            NB = schema(NB);
            if(!lot.getNumLot().isEmpty())
            { Object[] prix = {lot.getPrixAch(), lot.getPrix1(), lot.getPrix2(), lot.getPrix3(), lot.getPrix4(), lot.getPrix5(),
                               lot.getPrixGros(), lot.getPrixDetail(), lot.getPpa(), lot.getSpg()};
              // Placeholders 1 and 2 are the product and the lot. Positions 3 to 12 are the ten
              // prices in prix array order, which matches Prix_Ach, Prix_1 to Prix_5, Prix_gros,
              // Prix_det, PPA and SGP. Positions 13 and 14 repeat product and lot for the NOT
              // EXISTS test.
              st = cnx.prepareStatement( "INSERT INTO "+NB+".`lots`"
                            + "(`Produit_Code`, `Lot`, `Date_Fab`, `Date_Per`, `Prix_Ach`, `Prix_1`, `Prix_2`, `Prix_3`, `Prix_4`, `Prix_5`, `Prix_gros`, `Prix_det`, `PPA`, `SGP`) "
                            + "select * from (select ? as a,? as b,"
                            + outil.format(lot.getDateFabrication())+" as c,"
                            + outil.format(lot.getDatePrem())+" as d,"
                            + "? as e,"       +"? as f,"+"? as i,"+"? as g,"     
                            + "? as k,"         +"? as h,"
                            + "? as l,"      +"? as m,"
                            + "? as n,"           +"? as o) as tmp where not exists(select * from "+NB+".lots where Produit_Code=?"
                            + " and Lot=?)" ); 
              st.setString(1, lot.getCodeProduit()); st.setString(2, lot.getNumLot());
              for (int k = 0; k < prix.length; k++) st.setString(k + 3, String.valueOf(prix[k]));
              st.setString(13, lot.getCodeProduit()); st.setString(14, lot.getNumLot());
              i=st.executeUpdate();
              // Zero rows inserted means the (product, lot) pair already exists, so its dates and
              // prices are overwritten instead.
              if ( i == 0 ){
                  // The insert statement is closed before st is reassigned, because finally closes
                  // only the statement st holds at the end.
                  st.close();
                  st = cnx.prepareStatement( "UPDATE  "+ NB +".`lots` SET `Date_Fab`="+outil.format(lot.getDateFabrication())+",`Date_Per`="+outil.format(lot.getDatePrem())+",`Prix_Ach`=?,`Prix_1`="+
                          "?,`Prix_2`=?,`Prix_3`=?,`Prix_4`=?,`Prix_5`=?,`Prix_gros`=?"+
                          ",`Prix_det`=?,`PPA`=?,`SGP`=? WHERE `Produit_Code`=?" +
                          " and  `Lot`=?" ); 
                  // In the UPDATE, the prices are parameters 1 to 10 in the same order, and the
                  // two keys move to 11 and 12.
                  for (int k = 0; k < prix.length; k++) st.setString(k + 1, String.valueOf(prix[k]));
                  st.setString(11, lot.getCodeProduit()); st.setString(12, lot.getNumLot());
                  i=st.executeUpdate();
                } }
      } catch (Exception ex) {  i=-1;outil.Rapport_Erreur(ex);ex.printStackTrace();
      } finally {           
            try { if(st!=null)st.close();    
            } catch (Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace();
            }  
        }return i;

    }

    @Override
    public synchronized Lot getLot( String machine,String CodeProduit, String CodeLot,String NB) throws RemoteException {
        PreparedStatement st = null;Lot lot=null;
        try {
            st = stub.getCnx2( machine).prepareStatement("SELECT * FROM "+schema(NB)+".`lots` WHERE `Lot`=? and `Produit_Code`=?"  );
            st.setString(1, CodeLot); st.setString(2, CodeProduit);
            ResultSet res = st.executeQuery();
            while(res.next()){ 
               lot=new Lot(CodeProduit, CodeLot,outil.format_bd( res.getString("Date_Fab")),outil.format_bd( res.getString("Date_Per")));
                        lot.setPrix1(res.getDouble("Prix_1"));             lot.setPrix2(res.getDouble("Prix_2"));
                        lot.setPrix3(res.getDouble("Prix_3"));             lot.setPrix4(res.getDouble("Prix_4"));
                        lot.setPrix5(res.getDouble("Prix_5"));             lot.setPpa(res.getDouble("PPA"));
                        lot.setSpg(res.getDouble("SGP"));                  lot.setPrixAch(res.getDouble("Prix_Ach"));
                        lot.setPrixDetail(res.getDouble("Prix_det"));      lot.setPrixGros(res.getDouble("Prix_gros"));                
            } 
      } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();
      } finally {           
            try { if(st!=null)st.close();              
            } catch (Exception ex) {  outil.Rapport_Erreur(ex); ex.printStackTrace();
             }  
        }return lot; 
    }
    @Override
    public synchronized Lot getLot_wiht_Inventaire( String machine,String CodeProduit, String CodeLot, String code_maga , String NB) throws RemoteException {
        PreparedStatement st = null;Lot lot=null;
        try {
            st = stub.getCnx2( machine).prepareStatement("SELECT * FROM "+schema(NB)+".`lots` as l\n" +
"left outer join "+schema(NB)+".`inventaire_debut` as I on l.`Produit_Code`=I.`Produit_Code` and l.`Lot`=I.`Lot`  and    `Magasin_Code` =?"+
"\nWHERE l.`Lot`=? and l.`Produit_Code`=?"  );
            // Parameters follow the text: 1 is the store in the join condition, 2 the lot and 3
            // the product in the WHERE.
            st.setString(1, code_maga); st.setString(2, CodeLot); st.setString(3, CodeProduit);
            ResultSet res = st.executeQuery();
            
            while(res.next()){ 
               lot=new Lot(CodeProduit, CodeLot,outil.format_bd( res.getString("Date_Fab")),outil.format_bd( res.getString("Date_Per")));
                        lot.setPrix1(res.getDouble("Prix_1"));             lot.setPrix2(res.getDouble("Prix_2"));
                        lot.setPrix3(res.getDouble("Prix_3"));             lot.setPrix4(res.getDouble("Prix_4"));
                        lot.setPrix5(res.getDouble("Prix_5"));             lot.setPpa(res.getDouble("PPA"));
                        lot.setSpg(res.getDouble("SGP"));                  lot.setPrixAch(res.getDouble("Prix_Ach"));
                        lot.setPrixDetail(res.getDouble("Prix_det"));      lot.setPrixGros(res.getDouble("Prix_gros"));    
                        lot.setQte_Stock(res.getDouble("Qte")+"");         lot.setPrix_in(res.getDouble("Prix"));
            } 
      } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();
      } finally {           
            try { if(st!=null)st.close();              
            } catch (Exception ex) {  outil.Rapport_Erreur(ex); ex.printStackTrace();
             }  
        }return lot; 
    }
/*********************************************** Gestion des Produits  **************************************************/
    @Override
    public synchronized List<Produit> Get_ListProduit_New(String machine,String db_name, String date ,String code_mag ,
            String search, Partie_parametrage parametrage  , boolean produit_bloque,boolean conditionProduitNonVendable , 
            String Filtre1 , String Filtre2) throws java.rmi.RemoteException {
        // Builds the product list with stock, filtered by search text and blocking flags,
        // optionally grouped under family or sub-family header rows. With a store code, stock is
        // summed per product from receipts and issues with no source store, the opening inventory,
        // and transfers into and out of that store. Without one, it comes from the latest transfer
        // quantity per lot, or from the inventory for lots never transferred. The inner join drops
        // products missing from the stock subquery.
        List<Produit> list = new ArrayList<Produit>();  PreparedStatement st = null;      
 
        try {
            Connection cnx = stub.getCnx2(machine);
            db_name = schema(db_name);
            List<String> params = new ArrayList<String>();
            // limit comes from the settings and is appended as a number at the end of the query.
            String req="select " , codeFiltre = "",s= "";int limit = parametrage.getLimit(); 
            s=" where true "; // the filters below are joined with "and", so the WHERE they extend is always there
            if(produit_bloque)s+=" and produit_bloque = false " ;
            if(conditionProduitNonVendable)s+="and produitNonVendable =  false ";
            // With a filter, the SELECT starts with famille_code and libelle_famille. The
            // sub-family case aliases its code to famille_code too, so the row loop reads one name
            // for both.
            if(Filtre1.equals("Famille"))  req+= " b.famille_code as famille_code, d.libelle as libelle_famille , ";
            else if(Filtre1.equals("Sous Famille"))  req+= " b.sousFamille_code as famille_code , d.libelle as libelle_famille ,  ";             

                // Stock du magasin : entrées/sorties, inventaire initial et transferts reçus ou envoyés
                if(!code_mag.trim().equals("")){     req +=  " p.code , p.TVA , p.Prix1 , p.Prix2 , p.Prix3 , p.Prix4 , p.Prix5 ,p.Reference, p.Libelle , p.Description , p.CMP , p.lot , p.concate  "
                    + ",p.Type_art ,  sum(qte) as qte , produit_bloque , Taxe_produit, p.description_AR, p.Annee_Edition from  "+db_name+".produit as p\n" 
                    + "inner join \n"
                    + "( SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                    + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) \n"
                    + "- SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte\n"
                    + "FROM "+db_name+".`trensfert` \n"
                    + "WHERE Magasin_source = '' \n"
                    + "GROUP BY produit_code, lot, Magasin_dest\n"
                    + "HAVING Magasin_dest = ?\n"
                    + "\n"
                    + "UNION All\n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, `Magasin_Code` AS mag, SUM(`Qte`) AS qte\n"
                    + "FROM "+db_name+".`inventaire_debut` \n"
                    + "GROUP BY `Produit_Code`, `Lot`, `Magasin_Code` \n"
                    + "HAVING Magasin_Code = ?\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                    + "SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM "+db_name+".`trensfert` \n"
                    + "WHERE Magasin_source !=''\n"
                    + "GROUP BY produit_code, lot, Magasin_dest\n"
                    + "HAVING Magasin_dest = ?\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, Magasin_source as mag , \n"
                    + "-SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM "+db_name+".`trensfert` \n"
                    + "WHERE Magasin_source !=''\n"
                    + "GROUP BY produit_code, lot, Magasin_source\n"
                    + "HAVING Magasin_source = ? )as tmp \n"
                    + "on tmp.code = p.code\n" ;
                    // Four placeholders take the store code, one for each HAVING clause in text
                    // order. Example for one store: E 10 and S 3 with no source store, inventory
                    // 5, 4 received by transfer and 2 sent gives 10 - 3 + 5 + 4 - 2 = 14.
                    params.add(code_mag); params.add(code_mag); params.add(code_mag); params.add(code_mag);}
                // Stock global : dernière quantité transférée, sinon quantité de l'inventaire initial
                else {  req +=  " p.code , p.TVA , p.Prix1 , p.Prix2 , p.Prix3 , p.Prix4 ,p.Type_art ,"
                        + " p.Prix5 ,p.Reference, p.Libelle , p.Description , p.CMP , p.lot , p.concate, "
                        + "sum(qte) as qte  , produit_bloque , Taxe_produit, p.description_AR, p.Annee_Edition from  "+db_name+".produit as p\n"
                    + "inner join \n"
                    + "(select tmp.code as code , tmp.lot as lot, tmp1.qte as qte from \n"
                    + "(SELECT `Produit_Code` as code , lot as lot , max(`Date`)as date_ FROM "+db_name+".`trensfert`  \n"
                    + "group by `Produit_Code` , lot )as tmp\n"
                    + "inner join (select `Produit_Code` ,`lot` , date ,`Quantite_Dest` as qte from "+db_name+".trensfert )as tmp1\n"
                    + "on tmp.code  = tmp1.`Produit_Code`  and tmp.lot = tmp1.lot and tmp.date_ =  tmp1.date\n"
                    + "UNION ALL\n"
                    + "SELECT tmp1.code as code, tmp1.lot as lot, tmp1.qte as qte from\n"
                    + "\n"
                    + "(SELECT  `Produit_Code` as code, `Lot` as lot, `Qte` as qte from "+db_name+".inventaire_debut ) as tmp1\n"
                    + "\n"
                    + "left outer join (SELECT `Produit_Code` as code , lot as lot FROM "+db_name+".`trensfert`   \n"
                    + "group by `Produit_Code` , lot )as tmp\n"
                    + "on tmp.code  = tmp1.code and tmp.lot = tmp1.lot \n"
                    + "where tmp.code is null)as tmp \n"
                    + "on tmp.code = p.code\n"; }
            
                // The family joins sit between the stock subquery and the WHERE. They are left
                // joins, so products without a family still appear, with a null code.
                if(Filtre1.equals("Famille"))  req+= " left outer join "+db_name+".produit_famille as b on p.Code = b.Produit_Code \n left outer JOIN "+db_name+".famille as d on d.code = Famille_Code  ";
                else if(Filtre1.equals("Sous Famille")) req+= " left outer join "+db_name+".produit_sousfammille as b on p.Code = b.Produit_Code \n left outer JOIN "+db_name+".sous_famille as d on d.code = b.sousFamille_code  ";             
                req+=s;
                // s already holds the where, so this test always finds it and the search condition
                // is joined with and.
                if(!search.trim().equals("")) { if(req.contains("where"))req+=" and "; else req+=" where ";
                    req+= " p.concate  like ?  ";
                    // With isSearch_pro the pattern is %text% (contains); otherwise it is text%
                    // (starts with). For search = vis that gives %vis% or vis%.
                    params.add(((parametrage.isSearch_pro()) ? "%":"")+search+"%");  }  
                
                if(Filtre1.equals("Famille")){
                    // Only the part of Filtre2 before the first | is bound, so F01|Tools filters
                    // on F01.
                    if(!Filtre2.equals("")) { req+=" and famille_code= ? "; params.add(Filtre2.split("\\|")[0]); }
                    // Grouping by tmp.code folds the per-lot stock rows into one row per product.
                    // Sorting by family code keeps each family's products together for the header
                    // logic below.
                    req+= " group by tmp.code order by famille_code desc  LIMIT "+limit ;
                }else if(Filtre1.equals("Sous Famille")){
                    if(!Filtre2.equals("")) { req+=" and sousFamille_code= ? "; params.add(Filtre2.split("\\|")[0]); }
                    req+= " group by tmp.code order by sousFamille_code desc  LIMIT "+limit ;
                }else req+= " group by tmp.code \n order by trim(p.Libelle) limit "+limit ; 
                System.out.println("req====== "+req );
                st = cnx.prepareStatement(req);
                // params holds the store codes first, then the search pattern, then the family
                // code, which is the order of their placeholders in req.
                for (int k = 0; k < params.size(); k++) st.setString(k + 1, params.get(k));
                ResultSet rs = st.executeQuery();  
                while (rs.next()) {
                    // req contains Famille only when a family or sub-family filter was chosen,
                    // since sousFamille_code also contains it. A header row is added each time
                    // famille_code differs from the previous row: a Produit coded "Famille : F01"
                    // with zero prices. codeFiltre starts empty, so a first group whose code reads
                    // as empty gets no header.
                    if(req.contains("Famille")){  Produit obj = new Produit();
                        if (!codeFiltre.equals(outil.getString(rs.getString("famille_code")))) { 
                            obj.setCode(Filtre1 + " : " + outil.getString(rs.getString("famille_code")));
                            obj.setLibelle(outil.getString(rs.getString("libelle_famille")));
                            obj.setQte(0.0);  obj.setPrix(0.0); obj.setP1(0.0); obj.setP2(0.0); obj.setP3(0.0);obj.setP4(0.0); obj.setP5(0.0);
                            obj.setLot(false);obj.setTva(0);obj.setType("");obj.setTaxe_1(false);list.add(obj);
                        } codeFiltre = outil.getString(rs.getString("famille_code")); }
                    Produit obj = new Produit(); obj.setCode(rs.getString("Code"));
                    obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                    obj.setRef(rs.getString("Reference")); obj.setDes(rs.getString("Description"));
                    double qte = rs.getDouble("qte");
                    // Prix holds the CMP column; the five sale prices go to P1 through P5.
                    obj.setQte(qte); obj.setPrix(rs.getDouble("CMP"));
                    obj.setP1( rs.getDouble("Prix1"));obj.setP2(rs.getDouble("Prix2")); obj.setP3(rs.getDouble("Prix3"));
                    obj.setP4( rs.getDouble("Prix4"));obj.setP5(rs.getDouble("Prix5"));
                    obj.setLot(rs.getBoolean("Lot"));
                    obj.setTva(rs.getInt("TVA"));
                    obj.setType(rs.getString("Type_art"));
                    obj.setTaxe_1(rs.getBoolean("Taxe_produit"));
                    obj.setDescription_AR(outil.getChaineWithCharSpecial(rs.getString("description_AR")));  
                    obj.setAnnee_edition(rs.getInt("Annee_Edition")); list.add(obj);  } 
        } catch (Exception e) {outil.Rapport_Erreur(e);e.printStackTrace();
        }finally {           
            try { if(st!=null)st.close();              
            } catch (Exception ex) {  outil.Rapport_Erreur(ex); ex.printStackTrace();
             }  
        }return list;      
        
    }

    @Override
    public synchronized List<Lot> getListLot(String machine, String BD, String code_Produit, String date, String Type, String code_mag,
            String id_transfert, String type_mvt, String type_bon, Objet_Parametrage parametrage_global, boolean isFromInventaire) throws RemoteException {
        List<Lot> lisResponse = new ArrayList<>();
        PreparedStatement st = null;
        try {
            System.err.println("===>>> je suis la  ");
            List<Lot> lis = new ArrayList<>();

            //creation d'objet cmp qui va nous permattre de claculer les quantité par magasin
            CMP_Imp cmp = new CMP_Imp();
            String sql;
            Lot lot = null;
            ResultSet res;
            String comparasion_date = "";
            // Except for FIFO and LIFO, lots whose Date_Per is before date are excluded; a
            // Date_Per of 1200-01-01 bypasses the test. An S movement on a BAV# voucher skips the
            // filter, and its type_bon is cleared, which changes what is passed to CMP_Imp below.
            if (!Type.equalsIgnoreCase("FIFO") && !Type.equalsIgnoreCase("LIFO")) {
                if (type_mvt.equals("S") && type_bon.equals("BAV#")) {
                    type_bon = "";
                } else {

                    comparasion_date = "   and  if( Date_Per !='1200-01-01' ,  Date_Per >= " + outil.format(date) + " , true )";
                }
            }

            // Lots with an empty lot number are never listed. The product code is the only
            // parameter.
            sql = "SELECT * FROM " + BD + ".`lots`  \n WHERE `Produit_Code`=? and `lot`!=''  " + comparasion_date;

            // FIFO and LIFO sort by lot number as text, ascending or descending; any other type
            // sorts by expiry date, earliest first. The filter test above ignores case but these
            // compare exactly, so fifo in lower case skips the date filter yet sorts by Date_Per.
            if (Type.equals("FIFO")) {
                sql += "order by `Lot`ASC";
            } else if (Type.equals("LIFO")) {
                sql += "order by `Lot`DESC";
            } else {
                sql += "order by Date_Per ASC";
            }

            System.out.println(" sql " + sql);

            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, code_Produit);
            res = st.executeQuery();

            while (res.next()) {
                lot = new Lot();
                lot.setCodeProduit(code_Produit);
                lot.setNumLot(res.getString("Lot"));

                // An empty date is replaced by the text null. A SQL NULL makes getString return
                // null, and isEmpty then throws; the method ends with lisResponse, which is still
                // empty at that point.
                if (res.getString("Date_Per").isEmpty()) {
                    lot.setDatePrem("null");
                } else {
                    lot.setDatePrem(res.getString("Date_Per"));
                }

                if (res.getString("Date_Fab").isEmpty()) {
                    lot.setDateFabrication("null");
                } else {
                    lot.setDateFabrication(res.getString("Date_Fab"));
                }

                lot.setPrix1(res.getDouble("Prix_1"));
                lot.setPrix2(res.getDouble("Prix_2"));
                lot.setPrix3(res.getDouble("Prix_3"));
                lot.setPrix4(res.getDouble("Prix_4"));
                lot.setPrix5(res.getDouble("Prix_5"));
                lot.setPpa(res.getDouble("PPA"));
                lot.setSpg(res.getDouble("SGP"));
                lot.setPrixAch(res.getDouble("Prix_Ach"));
                lot.setPrixDetail(res.getDouble("Prix_det"));
                lot.setPrixGros(res.getDouble("Prix_gros"));
                lot.setBloquer(res.getBoolean("bloquer"));
                lis.add(lot);
            }

            System.out.println(" code_mag ------ " + code_mag);
            // Each lot's stock is computed separately, and the index is adjusted on removal so no
            // lot is skipped.
            for (int i = 0; i < lis.size(); i++) {
                double qte = 0;
                if (code_mag.isEmpty()) {

                    // No store: the quantity comes from getStock_Max_Globale, which receives the
                    // lot number and the movement's identifiers.
                    qte = cmp.getStock_Max_Globale(machine, BD, code_Produit, date, lis.get(i).getNumLot(), id_transfert, type_mvt, type_bon, "", false, -1);

                } else {
                    // The initial 2 is always replaced: the sales decimal setting applies to S and
                    // V movements, and the purchase setting to every other type.
                    int nbreDecimal = 2;
                    //si c'est un mouvement de vente ou retour de vente ; gen ou BV ....
                    if (type_mvt.equals("S") || type_mvt.equals("V")) {
                        nbreDecimal = parametrage_global.getParametrage().getNbreDecimalVente();
                    } else //sinon , si c'est un mouvement d'achats , ou de stock 
                    {
                        nbreDecimal = parametrage_global.getParametrage().getNbreDecimalAchat();
                    }
                    //on calule la quantité de produit disponible SORS de la transfert
                    if (type_mvt.equals("T")) {
                        // For transfers, the movement type is forced to T and the voucher type and
                        // the following argument are passed as empty strings.
                        qte = cmp.getStock_Max_Magasin(machine, BD, code_Produit, code_mag, date, lis.get(i).getNumLot(), id_transfert, "T", "", "", nbreDecimal);
                    } else {
                        qte = cmp.getStock_Max_Magasin(machine, BD, code_Produit, code_mag, date, lis.get(i).getNumLot(), id_transfert, type_mvt, type_bon, "", nbreDecimal);
                        System.out.println(" quantie lot = " + lis.get(i).getNumLot()
                                + " Qte = " + qte);
                    }

                }
                lis.get(i).setQte_Stock("" + qte);
                // A lot with zero or negative quantity is removed unless one of two cases holds.
                // Since && binds before ||, the test reads (isFromInventaire && Qte_Null) || (S &&
                // (BA || FA)).
                if (qte <= 0) {
                    System.err.println("type_mvt " + type_mvt + "  " + parametrage_global.getParametrage().isQte_Null());
                    //on garde le lot à quantité nulle pour l'inventaire (si paramétré) ou pour les BA/FA en sortie
                    if (isFromInventaire && parametrage_global.getParametrage().isQte_Null() || type_mvt.equals("S") && (type_bon.equals("BA") || type_bon.equals("FA"))) {
                        continue;
                    }

                    // After index i is removed, i-- lets the loop's i++ land on the element that
                    // moved into slot i. With [A 5, B 0, C 2], B is removed at i = 1, i drops to 0
                    // and then returns to 1, which is now C.
                    lis.remove(i);
                    i--;

                }
            }
            // FIFO reorder: lots with a row in inventaire_debut come first in ascending lot order,
            // then the rest in their earlier order. indexOf finds a match only if Lot.equals
            // compares on the product and lot number set on the probe. A lot listed again for a
            // second inventory row is already out of lis, so it is skipped.
            if (Type.equalsIgnoreCase("FIFO")) {
                String sqlTrie = "SELECT  l.`Produit_Code`,l.`Lot` FROM  " + BD + ".`lots`  as l \n"
                        + "inner join  " + BD + ". inventaire_debut as i  on l.`Produit_Code` = i.`Produit_Code` and l. `Lot` = i.`Lot`\n"
                        + "where l.`Produit_Code` =?\n"
                        + "order by `Lot`ASC";

                // The first statement is closed before st is reused; the new one is the statement
                // finally closes.
                st.close();
                st = stub.getCnx2(machine).prepareStatement(sqlTrie);
                st.setString(1, code_Produit);
                res = st.executeQuery();
                while (res.next()) {
                    lot = new Lot();
                    lot.setCodeProduit(code_Produit);
                    lot.setNumLot(res.getString("Lot"));
                    int index = lis.indexOf(lot);
                    if (index != -1) {
                        lisResponse.add(lis.get(index));
                        lis.remove(index);
                    }

                }
                lisResponse.addAll(lis);

            } else {
                lisResponse.addAll(lis);
            }
            System.out.println("  lisResponse " + lisResponse);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

        return lisResponse;

    }

    @Override
    public List<Obj_Nomenclature> Get_List_Nomo(String machine, String bd_name, String code) {
        List<Obj_Nomenclature> list = new ArrayList<>();
        PreparedStatement pstm = null;
        try {
            ResultSet rs;
            Obj_Nomenclature obj = null;
            pstm = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + bd_name + ".`nomenclature` as a inner join  " + bd_name + ".produit as b on  b.Code =a.`Produit_Fils` where  a.`Produit_mere`=?  group by a.`Produit_Fils`");
            pstm.setString(1, code);
            rs = pstm.executeQuery();
            while (rs.next()) {
                obj = new Obj_Nomenclature();
                obj.setCode_mere(code);
                obj.setCode_fils(rs.getString("Produit_Fils"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setQuantite(rs.getDouble("quantite"));
                obj.setOblig(rs.getBoolean("obligatoire"));
                obj.setTypeProduit(outil.getChaineWithCharSpecial(rs.getString("typeProduit")));
                list.add(obj);

            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

        return list;
    }

    @Override
    public int executeUpdate(String machine, String req) throws RemoteException {
        int res = 0;

        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate(req);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);

            e.printStackTrace();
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
    public boolean Tester_Nomo(String machine, String db_name, String code, String code_fils) {
        boolean bol = false;
        ResultSet rs;
        PreparedStatement st = null;
        try {

            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`nomenclature` WHERE `Produit_mere`=?  and `Produit_Fils`=?");
            st.setString(1, code);
            st.setString(2, code_fils);
            rs = st.executeQuery();

            if (rs.next()) {
                bol = true;
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);

            e.printStackTrace();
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

        return bol;
    }

    @Override
    public int Supprimer_Nomenclature(String machine, String db_name, String code) {
        int res = 0;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("DELETE FROM  " + db_name + ".`nomenclature` WHERE `Produit_mere`=?");
            st.setString(1, code);
            res = st.executeUpdate();

        } catch (Exception e) {
            outil.Rapport_Erreur(e);

            e.printStackTrace();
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
    public synchronized List<Produit> Affichage_Produit_Filtre(String machine, String req, String colon4, String colon5)
            throws RemoteException {
        List<Produit> list = new ArrayList<>();
        ResultSet rs;
        Statement st = null;
        try {

            st = stub.getCnx2(machine).createStatement();
            rs = st.executeQuery(req);

            while (rs.next()) {
                double colon_4 = 0, colon_5 = 0, stock = 0;
                // CMP is read as p.CMP for colon4 but as plain CMP for colon5. Other names are
                // read as given: colon4 = Prix3 reads the Prix3 label.
                if (colon4.equals("CMP")) {
                    colon_4 = rs.getDouble("p.CMP");
                } else {
                    colon_4 = rs.getDouble(colon4);
                }

                if (colon5.equals("CMP")) {
                    colon_5 = rs.getDouble("CMP");
                } else {
                    colon_5 = rs.getDouble(colon5);
                }

                stock = rs.getDouble("Stock");
                Produit obj = new Produit();
                obj.setCode(rs.getString("p.Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("p.libelle")));
                obj.setEmplacement(outil.getChaineWithCharSpecial(rs.getString("Emplacement")));
                obj.setP1(colon_4);
                obj.setP2(colon_5);
                obj.setQte(stock);
                obj.setQuantite_colis(rs.getDouble("Quantite_colis"));
                obj.setRef(rs.getString("Reference"));
                if (req.contains("produit_bloque")) {
                    obj.setProduit_bloque(rs.getBoolean("produit_bloque"));
                }
                obj.setDes(outil.getChaineWithCharSpecial(rs.getString("Description")));
                obj.setDescription_AR(outil.getChaineWithCharSpecial(rs.getString("description_AR")));
                obj.setAncienne_annee(rs.getInt("Ancienne_Annee"));
                obj.setAnnee_edition(rs.getInt("Annee_Edition"));
                if (req.contains("code1")) {
                    obj.setCode1(outil.getString_Etat(rs.getString("code1")));
                    obj.setLabel1(rs.getString("lib1"));
                }
                if (req.contains("code2")) {
                    obj.setCode2(outil.getString_Etat(rs.getString("code2")));
                    obj.setLabel2(rs.getString("lib2"));
                }
                list.add(obj);

            }

        } catch (Exception e) {

            outil.Rapport_Erreur(e);

            e.printStackTrace();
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
        return list;
    }

    @Override
    public synchronized List<Produit> Affichage_Produit_CMP(String machine, String NB, String colon4, String colon5, String search, String type, int limit, String order_by_code, Objet_Parametrage objet_Parametrage)
            throws RemoteException {
        List<Produit> resultat = new ArrayList<>();

        PreparedStatement st = null;
        try {
            String sql = "";
            String order = "";

            if (order_by_code.equalsIgnoreCase("")) {
                order = " order by trim(concate) ";
            } else if (order_by_code.equalsIgnoreCase("code")) {
                order = " order by code ";

            } else {
                order = " order by libelle ";
            }
            if (search.equals("")) {
                // Without search text there is no substitution filter, so products with a
                // substitute appear too. The limit applies to the whole table.
                sql = "select `Ancienne_Annee`, `Annee_Edition`, Reference,Description,`Prix5`,`Prix4`,`Code`,`Libelle`,`Emplacement`,`Prix1`,`Prix2`,`Prix3`,"
                        + "`Unite_Gratuit`,`CMP`,`Stock`,`Quantite_colis` , produit_bloque  from " + NB + ".produit as p   " + order + "  limit " + limit + " ";
                st = stub.getCnx2(machine).prepareStatement(sql);

            } else {
                sql = "select `Ancienne_Annee`, `Annee_Edition`, Reference,Description,`Prix5`,`Prix4`,`Code`,`Libelle`,`Emplacement`,`Prix1`,`Prix2`,`Prix3`,"
                        + "`Unite_Gratuit`,`CMP`,`Stock`,`Quantite_colis`, produit_bloque from " + NB + ".produit as p where  (`concate` LIKE ? )"
                        + "  AND (Substitution is null OR TRIM(Substitution) = '' )  " + order + "LIMIT 0 , " + limit + "  ";
                st = stub.getCnx2(machine).prepareStatement(sql);
                // The pattern is %text% when isSearch_pro is set and text% otherwise, built after
                // outil.getChaineWithoutCharSpecial. objet_Parametrage is read only in this
                // branch.
                st.setString(1, (objet_Parametrage.getParametrage().isSearch_pro() ? "%" : "") + outil.getChaineWithoutCharSpecial(search) + "%");
            }

            ResultSet res1 = st.executeQuery();

            double colon_4 = 0, colon_5 = 0, stock = 0;
            while (res1.next()) {
                if (colon4.equals("CMP")) {
                    colon_4 = res1.getDouble("p.CMP");
                } else {
                    colon_4 = res1.getDouble(colon4);
                }

                if (colon5.equals("CMP")) {
                    colon_5 = res1.getDouble("CMP");
                } else {
                    colon_5 = res1.getDouble(colon5);
                }
                stock = res1.getDouble("Stock");

                Produit obj = new Produit();
                obj.setCode(res1.getString("p.Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("p.libelle")));
                obj.setEmplacement(outil.getChaineWithCharSpecial(res1.getString("Emplacement")));
                obj.setP1(colon_4);
                obj.setP2(colon_5);
                obj.setQte(stock);

                obj.setQuantite_colis(res1.getDouble("Quantite_colis"));
                obj.setRef(res1.getString("Reference"));
                obj.setDes(res1.getString("Description"));
                obj.setProduit_bloque(res1.getBoolean("produit_bloque"));
                obj.setAncienne_annee(res1.getInt("Ancienne_Annee"));
                obj.setAnnee_edition(res1.getInt("Annee_Edition"));
                resultat.add(obj);

            }

            res1.close();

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

        return resultat;
    }

    @Override
    public synchronized List<Produit> List_Produit_CMP(String machine, String NB, String Codemaga) throws RemoteException {
        List<Produit> resultat = new ArrayList<>();

        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();

            String sql = "select p.* ,a.Famille_Code,md.Libelle from " + NB + ".produit as p left outer join " + NB + ".`produit_famille` as a on p.Code =a.Produit_Code\n"
                    + "left outer join " + NB + ".`produit_model` as m on p.Code =m.Produit_Code\n"
                    + "left outer join " + NB + ".`model` as md on  m.`Produit_Code`=md.`Code`\n";

            ResultSet res1 = st.executeQuery(sql);

            while (res1.next()) {

                Produit obj = new Produit();
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                obj.setQte(res1.getDouble("Stock"));
                obj.setPrix(res1.getDouble("CMP"));
                obj.setP1(res1.getDouble("Prix1"));
                obj.setP2(res1.getDouble("Prix2"));
                obj.setP3(res1.getDouble("Prix3"));
                obj.setP4(res1.getDouble("Prix4"));
                obj.setP5(res1.getDouble("Prix5"));
                obj.setLot(res1.getBoolean("Lot"));
                obj.setTva(res1.getInt("TVA"));
                resultat.add(obj);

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

        return resultat;
    }

    /**
     * Binds params as strings to placeholders 1..n in list order. Each caller must add values in
     * the order their ? marks appear in the SQL.
     */
    private static void bind(PreparedStatement ps, List<String> params) throws SQLException
    {
        for (int i = 0; i < params.size(); i++)
        {
            ps.setString(i + 1, params.get(i));
        }
    }

/**
 * Lists products whose Substitution is empty, optionally filtered by store, blocking flags, search
 * text and family or sub-family, with header rows between groups. Without a store code, every such
 * product is a candidate. With one, only products that have a movement in that store, or that have
 * an opening inventory there and no movement at all. Stock is the stored produit.Stock column in
 * both cases, and the limit comes from the settings.
 */
@Override
      public synchronized List<Produit> List_Produit_CMP_Sans_Sub(String machine,String NB,String Codemaga,String search,Partie_parametrage parametrage,boolean produit_bloque,boolean conditionProduitNonVendable,String Filtre1 , String Filtre2 ) throws RemoteException
      {
          Statement st=null;         
        String codeFiltre = "";
          List<Produit> resultat=new   ArrayList<Produit>();
            
          try
          {
             List<String> params=new ArrayList<String>();
             String S="";
             // S collects the optional conditions. Each starts with and, because the query always
             // has a WHERE on Substitution first.
             if(produit_bloque)
             { S=" and produit_bloque = false  "; }
             if(conditionProduitNonVendable)
             {
                 S=S+ "and produitNonVendable =  false "; 
             }
             int limite=parametrage.getLimit();
             String sql="";
             if(Codemaga.trim().equals(""))
             {
                 if (Filtre1.equals("Famille")) {
                     if (!Filtre2.equals("Famille")) {

                       
                                    sql = "select b.famille_code as famille_code, d.libelle as libelle_famille ,p.*  from "+NB+".produit as p "
                            + " left outer join "+NB+".produit_famille as b on p.Code = b.Produit_Code \n"
                            + " left outer JOIN \n " + NB+".famille as d on d.code = Famille_Code  \n"
                            + "where `Substitution` = '' \n"+S+"" ;
                     }
                                
                    } else if (Filtre1.equals("Sous Famille")) {
                        
                              sql = "select b.sousFamille_code as famille_code , d.libelle as libelle_famille ,p.*  from "+NB+".produit as p "
                            + " left outer join "+NB+".produit_sousfammille as b on p.Code = b.Produit_Code \n"
                            + " left outer JOIN \n " + NB+".sous_famille as d on d.code = b.sousFamille_code  \n"
                            + "where `Substitution` = '' \n"+S+"" ;
                        } else {


                          
                              sql = "select p.*  from "+NB+".produit as p where `Substitution` = '' \n"+S+"" ;
                      } 
               
             } else { 
         
             String selFiltre = "", joinFiltre = "";
             if (Filtre1.equals("Famille")) {
                 selFiltre = "b.famille_code as famille_code, d.libelle as libelle_famille ,";
                 joinFiltre = " left outer join "+NB+".produit_famille as b on p.Code = b.Produit_Code \n left outer JOIN \n " + NB+".famille as d on d.code = Famille_Code  \n";
             } else if (Filtre1.equals("Sous Famille")) {
                 selFiltre = "b.sousFamille_code as famille_code , d.libelle as libelle_famille ,";
                 joinFiltre = " left outer join "+NB+".produit_sousfammille as b on p.Code = b.Produit_Code \n left outer JOIN \n " + NB+".sous_famille as d on d.code = b.sousFamille_code  \n";
             }
             // The store subquery is a UNION ALL of distinct product codes. The second branch
             // takes only inventory products with no detail_mvts row, so no product comes from
             // both branches.
             sql="select "+selFiltre+"code_,p.*  from "+NB+".produit as p\n"
                 + "inner JOIN \n"
                 + "(select distinct(det.Produit_Code) as code_ from "+NB+".detail_mvts as det \n"
                 + "inner join "+NB+".entete_mvts as entet  on entet.code = det.Entete_mvts_Code and entet.Type_mvt = det.Type_mvt and entet.Type_bon = det.Type_bon\n"
                 + "where  entet.Magasin_Code = ?\n"
                 + "UNION ALL\n"
                 + "select distinct(inv.Produit_Code) as code_ from "+NB+".inventaire_debut as inv\n"
                 + "left outer join "+NB+".detail_mvts as det on inv.Produit_Code = det.Produit_Code \n"
                 + "where  inv.Magasin_Code = ?"
                 + "  and det.`Produit_Code` is null)as tmp "
                 + " on tmp.code_ = p.code\n" + joinFiltre
                 + "where `Substitution` = '' \n"+S+"" ;
             // Both store placeholders come before the search and family values, matching their
             // order in the SQL.
             params.add(Codemaga);
             params.add(Codemaga);
                 }
             // Search and family conditions are appended after S with and. The pattern is %text%
             // with isSearch_pro and text% otherwise.
             if(!search.trim().equals(""))
             { sql+=" and  p.concate like ?"; params.add((parametrage.isSearch_pro()?"%":"")+search+"%"); }
               
             if (Filtre1.equals("Famille") ) {
                 if(!Filtre2.equals("")) {
                     sql += " and famille_code= ? ";
                     // Only the code before the first | in Filtre2 is used.
                     params.add(Filtre2.split("\\|")[0]);
                 }
                  sql += " order by famille_code desc  LIMIT 0 ," + limite + "";
             }  else  if (Filtre1.equals("Sous Famille") ) {
                 
                 if(!Filtre2.equals("")) {
                     sql += " and sousFamille_code= ? ";
                     params.add(Filtre2.split("\\|")[0]);
                 }
                  sql += " order by sousFamille_code desc  LIMIT 0 ," + limite + "";
             }else {
                 sql += " order by trim(p.libelle)  LIMIT 0 ," + limite + "";
             }
             
              System.err.println("req=== "+sql);
          
  // ps is also held in st, so finally closes it.
  PreparedStatement ps=stub. getCnx2(machine).prepareStatement(sql);
  st=ps;
  bind(ps, params);
  ResultSet res1=ps.executeQuery();
       while (res1.next())
     { 
         
          // a header row is inserted each time the family code changes
          if (sql.contains("Famille")) {
                 // Header codes here read "Famille: X", with no space before the colon, whereas
                 // Get_ListProduit_New and getListProduit_Mvt write " : ".
                 Produit obj = new Produit();
                 if (!codeFiltre.equals(Format.getString(res1.getString("famille_code")))) {

                     obj.setCode(Filtre1 + ": " + Format.getString(res1.getString("famille_code")));
                     obj.setLibelle(Format.getString(res1.getString("libelle_famille")));
                      obj.setQte(0);
                          obj.setPrix(0);
                          obj.setP1(0);
                          obj.setP2(0);
                          obj.setP3(0);
                          obj.setP4(0);
                          obj.setP5(0);  
                           obj.setLot(false);
                    obj.setTva(0);
                    obj.setType("");
                    obj.setTaxe_1(false);
                          resultat.add(obj);
                 }

                 codeFiltre = Format.getString(res1.getString("famille_code"));
             }
         
    Produit obj=new Produit();
    // With a store, the query also selects code_, the product code from the subquery, and that
    // column is used; otherwise Code is read.
    if(sql.contains("code_"))
    {obj.setCode(res1.getString("code_"));}
    else
    {obj.setCode(res1.getString("Code"));}
    
    obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));  
     // Qte is the stored Stock column, not a per-store figure, even when Codemaga is set.
     obj.setQte(res1.getDouble("Stock"));
    obj.setPrix(res1.getDouble("CMP"));
    obj.setP1(res1.getDouble("Prix1"));
    obj.setP2(res1.getDouble("Prix2"));
    obj.setP3(res1.getDouble("Prix3"));
    obj.setP4(res1.getDouble("Prix4"));
    obj.setP5(res1.getDouble("Prix5"));
    obj.setLot(res1.getBoolean("Lot"));
    obj.setTva(res1.getInt("TVA"));
    obj.setType(res1.getString("Type_art"));
    obj.setTaxe_1(res1.getBoolean("Taxe_produit")); 
    obj.setDescription_AR(outil.getChaineWithCharSpecial(res1.getString("description_AR")));
    obj.setAnnee_edition(res1.getInt("Annee_Edition"));
    obj.setRef(res1.getString("Reference"));
    resultat.add(obj);
     }
          }
          catch(Exception ex)
          {
                this.outil.Rapport_Erreur(ex);
              ex.printStackTrace();
          }
          finally 
          {
              if (st != null) 
              {
                  try 
                  {
                      st.close();
                  } 
                  catch(Exception ex)
                  {
                this.outil.Rapport_Erreur(ex);
                      ex.printStackTrace();
                  }
              }
          }
          
       return resultat;  
      }

    @Override
    public synchronized List<Produit> getListProduit_Mvt(String machine,String NB,String CodeMvt,String TypeMvt,String TypeBon, String search, Partie_parametrage parametrage,String Filtre1 , String Filtre2 ) throws RemoteException 
    {
        // codeFiltre starts as |, so the first group gets a header unless its code reads as
        // exactly |.
        String codeFiltre = "|";
        List<Produit> lis=new ArrayList<Produit>(); 
        Statement st=null;
        try 
        {
      // Lists the lines of one movement, identified by header code, movement type and voucher
      // type, joined to their products and filtered by search text, optionally with family or
      // sub-family headers. A line is matched to its product through ID_Produit when that is set,
      // and through Produit_Code otherwise. Each result carries the quantity in the line's factor
      // unit, the line's CMP, the lot in Ref, and the product's Reference and Description in Code1
      // and Code2.
      List<String> params=new ArrayList<String>();
      String req="select ";
       if (Filtre1.equals("Famille")) {
                 req+=  " b.famille_code as famille_code, f.libelle as libelle_famille , ";

             } else if (Filtre1.equals("Sous Famille")) {
                 
                 req+=  " b.sousFamille_code as famille_code , f.libelle as libelle_famille ,  ";
             }
            int limite=parametrage.getLimit();
                 
            // CMP is the line's cmp for a product with no substitute, and cmp times the product's
            // Facteur otherwise: cmp 3 with Facteur 12 gives 36.
            req+="  p.`Code`,d.`Libelle`,Quantite,\n"
            + "if(p.`Substitution`='',d.cmp,d.cmp*p.Facteur ) as CMP  ,\n"
                + "`Prix1`,`Prix2`,`Prix3`,`Prix4`,`Prix5` , Type_art ,p.`TVA`,d.`Lot`,d.Facteur ,\n"
                + " p.Reference , p.Description ,concate , Type_art , p.taxe_produit , description_AR, Annee_Edition, Prix1 , TX_Remise \n"
                + "FROM "+NB+". `produit` as p\n"
                + "inner join "+NB+".  `detail_mvts`  as d on if(d.ID_Produit ='' or d.ID_Produit is null  ,d.Produit_Code= p.Code,d.ID_Produit= p.code ) inner join "+NB+".entete_mvts  as e on d.entete_mvts_code= e.code and d.type_bon = e.type_bon and d.type_mvt = e.type_mvt  \n";
            if (Filtre1.equals("Famille")) {
               req+= " left outer join "+NB+".produit_famille as b on p.Code = b.Produit_Code \n"
            + " left outer JOIN "+NB+".famille as f on f.code = Famille_Code  ";
             }  else if (Filtre1.equals("Sous Famille")) {
                 req+= " left outer join "+NB+".produit_sousfammille as b on p.Code = b.Produit_Code \n"
            + " left outer JOIN "+NB+".sous_famille as f on f.code = b.sousFamille_code  ";
             }
         // Placeholders in text order: header code, movement type, search pattern, voucher type,
         // then the family code when Filtre2 is set. params is filled in that same order.
         req+="where  `Entete_mvts_Code`=? and d.`Type_mvt`=?  and  concate like ? and d.`Type_bon`=? " ;
         params.add(CodeMvt);
         params.add(TypeMvt);
         // The pattern is %text% with isSearch_pro and text% otherwise. An empty search gives % or
         // %%, which matches every line whose concate is not NULL.
         params.add((parametrage.isSearch_pro()?"%":"")+search+"%");
         params.add(TypeBon);
         
          if (Filtre1.equals("Famille") ) {
              if(!Filtre2.equals("")) {
                
                req += " and famille_code= ? ";
                params.add(Filtre2.split("\\|")[0]);
            }
              
                req += " order by famille_code desc  limit 0, "+limite+"";
            } else if (Filtre1.equals("Sous Famille") ) {
                if(!Filtre2.equals("")) {
                
                req += " and sousFamille_code= ? ";
                params.add(Filtre2.split("\\|")[0]);
            }
                 req += "  order by sousFamille_code desc  limit 0, "+limite+"";
            } else {
                req += " order by trim(d.`Libelle`)  limit 0, "+limite+"";
            }

                      System.out.println(" req " + req);
      PreparedStatement ps=stub. getCnx2(machine).prepareStatement(req);
      st=ps;
      bind(ps, params);
      ResultSet res1=ps.executeQuery();
      
        while (res1.next())
      {
           
            // a header row is inserted each time the family code changes
            if (req.contains("Famille")) {
                Produit obj = new Produit();
                if (!codeFiltre.equals(Format.getString(res1.getString("famille_code")))) {
                    obj.setCode(Filtre1 + " : " + Format.getString(res1.getString("famille_code")));
                    obj.setLibelle(Format.getString(res1.getString("libelle_famille")));

                    obj.setQte(0);
                          obj.setPrix(0);
                          obj.setP1(0);
                          obj.setP2(0);
                          obj.setP3(0);
                          obj.setP4(0);
                          obj.setP5(0);   
                           obj.setLot(false);
                    obj.setTva(0);
                    obj.setType("");
                    obj.setTaxe_1(false);
                    
                    lis.add(obj);
                }

                codeFiltre = Format.getString(res1.getString("famille_code"));
            }
            // quantity expressed in units of the line's conversion factor
            double qte = 0;
            // The quantity is divided by the line's factor: Quantite 24 with Facteur 6 gives 4. A
            // factor of 0 leaves 0 instead of dividing.
            if( res1.getInt("d.Facteur") !=0)
            {
                qte=res1.getDouble("Quantite")/res1.getInt("d.Facteur");
            }
            Produit obj=new Produit();
            obj.setCode(res1.getString("Code"));
            obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("d.Libelle")));     
             obj.setQte(qte);
            obj.setPrix(res1.getDouble("CMP"));
            obj.setP1(res1.getDouble("Prix1"));
            obj.setP2(res1.getDouble("Prix2"));
            obj.setP3(res1.getDouble("Prix3"));
            obj.setP4(res1.getDouble("Prix4"));
            obj.setP5(res1.getDouble("Prix5"));
            // The lot number is carried in Ref. TX_Remise goes to the DD field further down.
            obj.setRef(res1.getString("d.Lot"));
            obj.setTva(res1.getInt("p.TVA"));
            obj.setCode1(res1.getString("Reference"));
            obj.setCode2(res1.getString("Description"));
            obj.setType(res1.getString("Type_art"));
            obj.setType(res1.getString("Type_art"));
            obj.setTaxe_1(res1.getBoolean("p.Taxe_produit"));
            obj.setDescription_AR(outil.getChaineWithCharSpecial(res1.getString("description_AR")));
            obj.setAnnee_edition(res1.getInt("Annee_Edition"));
            obj.setP1(res1.getDouble("Prix1"));
            obj.setDD(res1.getDouble("TX_Remise"));
        lis.add(obj);
      } 
      }
        catch(Exception e) 
        {
            this.outil.Rapport_Erreur(e);
        e.printStackTrace();  
          
        }
        finally 
        {
            if (st != null) 
            {
                try 
                {
                st.close();
                } 
                catch(Exception ex) 
                {
                    this.outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return lis; 
    }

    
    
    
      @Override
    public synchronized String getMax_Lot(String machine, String BD,String Code_Pro, String ID_) throws RemoteException {
        String ID ="";
        Statement st = null;
        try {
            String sql = "SELECT max(`Lot`) as lot FROM " + BD + ".`lots` WHERE `Produit_Code`=?";
            
            if (!ID_.isEmpty()) {
                sql += " and lot like ?";
            }
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement(sql);
            st = ps;
            ps.setString(1, Code_Pro);
            if (!ID_.isEmpty()) {
                ps.setString(2, ID_ + "%");
            }
            ResultSet set = ps.executeQuery();
            if (set.next() ) {
                // MAX over no rows still returns one row holding NULL, and this check turns that
                // into the empty result.
                if (set.getString("lot") != null) {
                    ID = set.getString("lot");
                }
            } 

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return ID;
    }

    @Override
    public Produit Get_Stock_Conversion(String machine,String db_name, String code_prod) throws RemoteException 
    {
        Produit obj = null; 
        Statement st = null;
        try 
        {
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT * FROM " +  db_name +
                    ".`stock` WHERE `code_produit` = ?");
            st = ps;
            ps.setString(1, outil.getChaineWithoutCharSpecial(code_prod.trim()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) 
            {
                obj = new Produit();
                obj.setCode(rs.getString("code_produit"));
                obj.setEmplacement("empla");
                obj.setP1(rs.getDouble("Prix1"));
                obj.setP2(rs.getDouble("Prix2"));
                obj.setP3(rs.getDouble("Prix3"));
                obj.setP4(rs.getDouble("Prix4"));
                obj.setP5(rs.getDouble("Prix5"));
                obj.setMarge1(rs.getDouble("Marge1"));
                obj.setMarge2(rs.getDouble("Marge2"));
                obj.setMarge3(rs.getDouble("Marge3"));
                obj.setMarge4(rs.getDouble("Marge4"));
                obj.setMarge5(rs.getDouble("Marge5"));
            } 
        } catch (Exception ex) 
        {this.outil.Rapport_Erreur(ex);
        ex.printStackTrace();
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch(Exception ex)
                {
                    this.outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
    return obj;
}

    @Override
    public int Update_Marge_Special_Prod(String machine, String BD ,Produit pro,  boolean bol) throws RemoteException
    {
       
            Statement st=null;
        try
        {
            int res=0;
            String sql;
           
            if(bol)
            {
                // The Prix columns are assigned before the Marge columns, and MySQL applies
                // single-table assignments left to right. Each IF therefore tests the margin
                // stored before this update, not the new one.
                sql="UPDATE "+BD+".`produit` SET  "
                        + "`Prix1`= IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`*? )/100 )) "
                        + ",`Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`*? )/100 ))  "
                        + ",`Prix3` =  IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`*? )/100 ))  "
                        + ", `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`*? )/100 ))  "
                        + ",`Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`*? )/100 ))  "
                        + ", `Marge1`=?,`Marge2`=?,`Marge3`=?,`Marge4`=?,`Marge5`=? "
                        + "WHERE code = ? ";
            }
            else
            { 
                sql="UPDATE "+BD+".`produit` SET  "
                        + "`Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`*? )/100 )) "
                        + ",`Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ",`Prix3`= IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ", `Prix4`= IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ",`Prix5`= IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ", `Marge1`=?,`Marge2`=?,`Marge3`=?,`Marge4`=?,`Marge5`=? "
                        + "WHERE code = ? ";
            }
            PreparedStatement ps=stub. getCnx2(machine).prepareStatement(sql);
            st=ps;
            String[] marges={String.valueOf(pro.getMarge1()),String.valueOf(pro.getMarge2()),String.valueOf(pro.getMarge3()),String.valueOf(pro.getMarge4()),String.valueOf(pro.getMarge5())};
            // Margin k is bound twice: at k for its price formula and at k + 5 for its Marge
            // column. The product code is parameter 11.
            for(int i=0;i<marges.length;i++)
            {
                ps.setString(i+1, marges[i]);
                ps.setString(i+6, marges[i]);
            }
            ps.setString(11, pro.getCode());
            res=ps.executeUpdate();
            return res;
        }
        catch(Exception e) 
        {
            outil.Rapport_Erreur(e);
            e.printStackTrace(); return -1;
        }
        
        finally 
        {
            if (st != null) 
            {
                try 
                {
                st.close();
                } 
                catch(Exception ex) 
                {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace(); 
                }
            }
        }
    }

    @Override
    public int Update_Marge(String machine, String BD, Produit pro, boolean bol) throws RemoteException {
        PreparedStatement st = null;
        try {
            int res = 0;
            Connection cnx;
            if (bol) {
                // The lot update runs first, so its IF tests read the margins in produit before
                // the second statement overwrites them with the new values.
                st = stub.getCnx2(machine).prepareStatement(" update " + BD + ". lots as l  \n" +
                        " inner join (select  d.produit_code  , d.lot ,d.date , cmp , p.marge1, p.marge2, p.marge3, p.marge4, p.marge5  from \n" +
                        "(select produit_code,lot , max(date) as max_date \n" +
                        "from  " + BD + ".detail_mvts group by produit_code , lot ) as t \n" +
                        "inner join  " + BD + ". detail_mvts as d  on d.produit_code = t.produit_code and d.lot = t.lot and d.date =  t.max_date \n" +
                        "inner join (select code, `Marge1`,`Marge2`,`Marge3`,`Marge4`,`Marge5` from " + BD +
                        ". produit where lot = 1) as p on d.produit_code = p.code) as tt \n" +
                        "on tt.produit_code = l.produit_code  and tt.lot = l.lot\nset l.`Prix_1`=IF(tt.Marge1 = '0',l.`Prix_1`, (tt.`CMP`+(tt.`CMP`* ? )/100 )),\n" +
                        "l.`Prix_2`= IF(tt.Marge2 = '0',l.`Prix_2`, (tt.`CMP`+(tt.`CMP`* ? )/100 )),\n" +
                        "l.`Prix_3`=IF(tt.Marge3 = '0',l.`Prix_3`, (tt.`CMP`+(tt.`CMP`* ? )/100 )),\n" +
                        "l.`Prix_4`=IF(tt.Marge4 = '0',l.`Prix_4`, (tt.`CMP`+(tt.`CMP`* ? )/100 )),\n" +
                        "l.`Prix_5`=IF(tt.Marge5 = '0',l.`Prix_5`, (tt.`CMP`+(tt.`CMP`* ? )/100 ))\n\n\n\n");
                // This statement has only the five price placeholders, bound from position 1.
                bindMarges(st, pro, 1);
                res = st.executeUpdate();
                // The product update reuses the same connection. The lot statement is closed
                // before st is reassigned, so finally closes only the last one.
                cnx = st.getConnection();
                st.close();
                st = cnx.prepareStatement("UPDATE " + BD + ".`produit` SET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`*? )/100 )) ,"
                        + "`Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`*? )/100 ))  ,"
                        + "`Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`*? )/100 ))  , `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`*? )/100 ))  ,"
                        + "`Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`*? )/100 ))  ,"
                        + "`Marge1`=? ,`Marge2`=?, `Marge3`=?, `Marge4`=?, `Marge5`=?");
                // Positions 1 to 5 feed the price formulas, and positions 6 to 10 the Marge
                // assignments.
                bindMarges(st, pro, 1);
                bindMarges(st, pro, 6);
                res = st.executeUpdate();
            } else {
                st = stub.getCnx2(machine).prepareStatement("update  " + BD + ". lots as l \n"
                        + "inner join \n(select code , marge1, marge2,marge3,marge4 , marge5 from  " + BD + ". produit where lot =1 ) as tt\n"
                        + "on l.produit_code = tt.code  \n"
                        + "set  \n"
                        + "  l.`Prix_1`= IF(tt.Marge1 = '0',l.`Prix_1`, (`Prix_Ach`+(`Prix_Ach`* ? )/100 )),\n"
                        + "  l.`Prix_2`= IF(tt.Marge2 = '0',l.`Prix_2`, (`Prix_Ach`+(`Prix_Ach`* ? )/100 )),\n"
                        + "  l.`Prix_3`= IF(tt.Marge3 = '0',l.`Prix_3`, (`Prix_Ach`+(`Prix_Ach`* ? )/100 )),\n"
                        + "  l.`Prix_4`= IF(tt.Marge4 = '0',l.`Prix_4`, (`Prix_Ach`+(`Prix_Ach`* ? )/100 )),\n"
                        + "  l.`Prix_5`= IF(tt.Marge5 = '0',l.`Prix_5`, (`Prix_Ach`+(`Prix_Ach`* ?) /100 ))");
                bindMarges(st, pro, 1);
                res = st.executeUpdate();
                cnx = st.getConnection();
                st.close();
                st = cnx.prepareStatement("UPDATE " + BD + ".`produit` SET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`*? )/100 )) ,"
                        + "`Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  ,"
                        + "`Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  ,"
                        + "`Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  ,"
                        + "`Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  ,"
                        + "`Marge1`=?,`Marge2`=?,`Marge3`=?,`Marge4`=?,`Marge5`=?");
                bindMarges(st, pro, 1);
                bindMarges(st, pro, 6);
                res = st.executeUpdate();
            }
            return res;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return -1;
    }

    /**
     * Binds the five margins to positions start through start + 4 with setObject, in order Marge1
     * to Marge5.
     */
    private void bindMarges(PreparedStatement ps, Produit pro, int start) throws java.sql.SQLException {
        ps.setObject(start, pro.getMarge1());
        ps.setObject(start + 1, pro.getMarge2());
        ps.setObject(start + 2, pro.getMarge3());
        ps.setObject(start + 3, pro.getMarge4());
        ps.setObject(start + 4, pro.getMarge5());
    }

    @Override
    public int Get_Tva(String machine, String db_name, String code) {
        int tva = 0;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "
                    + "" + db_name + ".`tva` WHERE `Code`=?");
            st.setString(1, code);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                tva = (int) rs.getDouble("taux");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return tva;
    }

    @Override
    public Boolean existe_Produit(String machine, String db_name, String code_produit) throws RemoteException {
        boolean existe = false;
        PreparedStatement st = null;
        boolean existe1 = false;
        boolean existe2 = false;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "
                    + db_name + ".`detail_mvts` WHERE `Produit_Code` =?");
            st.setString(1, code_produit);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                existe1 = true;
            }
            // second query on the same connection
            Connection cnx = st.getConnection();
            st.close();
            st = cnx.prepareStatement("SELECT sum(`Qte`) as qte FROM "
                    + db_name + ".`inventaire_debut` WHERE `Produit_Code` =?");
            st.setString(1, code_produit);
            rs = st.executeQuery();
            // SUM over no rows returns NULL, which reads as 0, so a product never inventoried
            // fails the > 0 test.
            if (rs.next() && rs.getDouble("qte") > 0) {
                existe2 = true;
            }
            if (existe1 || existe2) {
                existe = true;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return existe;
    }

    @Override
    synchronized  public List<Detail_mouvement> Get_Ecart(String machine, String db_name, String code, double qte, Entete_Mouvement entet) throws RemoteException {
        List<Detail_mouvement> list = new ArrayList<>();
        PreparedStatement st = null;
        List<Detail_mouvement> list_res = new ArrayList<Detail_mouvement>();
        try {
            // For each (lot, store), the price is SUM(val) / SUM(qte): 10 units at 5 in inventory
            // give val 50 and prix 5. When the quantities sum to exactly 0, MySQL returns NULL for
            // the division, and getDouble reads that as 0. HAVING tmp.code = ? filters after
            // grouping.
            st = stub.getCnx2(machine).prepareStatement("SELECT tmp.code AS code, tmp.lot AS lot, tmp.mag AS mag, IFNULL(SUM(tmp.qte),0) AS qte, \n"
                + "IFNULL(SUM(tmp.val),0) / IFNULL(SUM(tmp.qte),1) AS prix \n"
                + "\n"
                + "FROM\n"
                + "\n"
                + "(\n"
                + "SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte ,\n"
                + "(SUM(IF(Type_mouv = 'E', `Quantite` * `Prix`, 0)) - SUM(IF(Type_mouv = 'S', `Quantite` * `CMP`, 0))) AS val  \n"
                + "FROM " + db_name + ".`trensfert` \n"
                + "WHERE Magasin_source = ''\n"
                + "GROUP BY produit_code, lot, Magasin_dest\n"
                + "\n"
                + "UNION All\n"
                + "\n"
                + "SELECT Produit_Code AS code, lot, `Magasin_Code` AS mag, \n"
                + "SUM(`Qte`) AS qte, SUM(`Qte`*`Prix`) AS val\n"
                + "FROM " + db_name + ".`inventaire_debut` \n"
                + "GROUP BY `Produit_Code`, `Lot`, `Magasin_Code` \n"
                + "\n"
                + "union all \n"
                + "\n"
                + "SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                + "SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte ,\n"
                + "(SUM(IF(Type_mouv = 'T', `Quantite` * `CMP`, 0)) ) AS val\n"
                + "FROM " + db_name + ".`trensfert` \n"
                + "WHERE Magasin_source !=''\n"
                + "GROUP BY produit_code, lot, Magasin_dest\n"
                + "\n"
                + "union all \n"
                + "\n"
                + "SELECT Produit_Code AS code, lot, Magasin_source as mag , \n"
                + "-SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte ,\n"
                + "-(SUM(IF(Type_mouv = 'T', `Quantite` * `CMP`, 0)) ) AS val\n"
                + "FROM " + db_name + ".`trensfert` \n"
                + "WHERE Magasin_source !=''\n"
                + "GROUP BY produit_code, lot, Magasin_source) AS tmp\n"
                + "\n"
                + "GROUP BY tmp.code, tmp.lot,"
                + " tmp.mag\n"
                + "having tmp.code = ?"
                + " order by qte, tmp.lot asc \n ");
            st.setString(1, code);
            ResultSet rs = null;

            rs = st.executeQuery();

            while (rs.next()) {
                Detail_mouvement obj = new Detail_mouvement();
                obj.setCode_produit(rs.getString("code"));
                obj.setLot(rs.getString("lot"));
                obj.setQuantite(rs.getDouble("qte"));
                obj.setPrix(rs.getDouble("prix"));
                list.add(obj);
            }
            // Example with qte 10 and rows L1 4 and L2 8: L1 is taken whole, leaving 6; L2 holds
            // at least 6, so a new line L2 with quantity 6 is added and the loop stops. A row with
            // a negative quantity is taken whole and raises the remainder. If the rows run out
            // first, the result holds every row and the uncovered part is dropped.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getQuantite() >= qte) {
                    Detail_mouvement obj = new Detail_mouvement();
                    obj.setCode_produit(list.get(i).getCode_produit());
                    obj.setLot(list.get(i).getLot());
                    obj.setQuantite(qte);
                    if (list.get(i).getLot().equals("")) {
                        // A line with an empty lot is priced by getCMP_MaxNum_produit, using the
                        // header's date, code, movement type and voucher type, so entet must not
                        // be null in that case.
                        obj.setPrix(stub_cmp.getCMP_MaxNum_produit(machine, code, "", entet.getDate(), db_name, entet.getCode(), entet.getType_mvt(), entet.getType_bon(), -1));
                    } else {
                        obj.setPrix(list.get(i).getPrix());
                    }

                    list_res.add(obj);
                    qte = 0;
                } else {
                    list_res.add(list.get(i));
                    qte = qte - list.get(i).getQuantite();
                }
                // The loop stops when the remainder is exactly 0. The cut branch always gets
                // there, and a subtraction can too. With qte 0 at the start, the first row with a
                // non-negative quantity becomes a line of quantity 0.
                if (qte == 0) {
                    break;
                }
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return list_res;
    }

    @Override
    synchronized public List<Papillon_obj> Get_Papillon(String machine, String req) throws RemoteException {
        List<Papillon_obj> list = new ArrayList<>();
        List<Produit> l_res = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery(req);
            while (rs.next()) {
                Produit obj = new Produit();
                obj.setCode(rs.getString("code"));
                obj.setLibelle(rs.getString("libelle"));
                obj.setRef(rs.getString("Reference"));
                obj.setCode_unite(rs.getString("maga"));
                obj.setCode_F(rs.getString("famille"));
                obj.setCmp(rs.getDouble("CMP"));
                obj.setCodec3(rs.getString("compte1"));
                obj.setNature_prod(rs.getString("unite_m"));
                l_res.add(obj);
            }
            // i steps by 3, and N1 to N3 hold 1-based row positions. With 7 rows, the objects hold
            // rows 1-3, 4-6 and 7; the last has empty slots 2 and 3, with text '' and N2 = N3 = 0.
            for (int i = 0; i < l_res.size(); i += 3) {
                Papillon_obj obj = new Papillon_obj();
                obj.setCode1(l_res.get(i).getCode());
                obj.setLib1(l_res.get(i).getLibelle());
                obj.setRef1(l_res.get(i).getRef());
                obj.setMaga1(l_res.get(i).getCode_unite());
                obj.setFamille1(l_res.get(i).getCode_F());
                obj.setPrix1(l_res.get(i).getCmp());
                obj.setCompte1(l_res.get(i).getCodec3());
                obj.setUnite_m1(l_res.get(i).getNature_prod());
                obj.setN1(i + 1);

                if ((i + 1) < l_res.size()) {
                    obj.setCode2(l_res.get(i + 1).getCode());
                    obj.setLib2(l_res.get(i + 1).getLibelle());
                    obj.setRef2(l_res.get(i + 1).getRef());
                    obj.setMaga2(l_res.get(i + 1).getCode_unite());
                    obj.setFamille2(l_res.get(i + 1).getCode_F());
                    obj.setPrix2(l_res.get(i + 1).getCmp());
                    obj.setCompte2(l_res.get(i + 1).getCodec3());
                    obj.setUnite_m2(l_res.get(i + 1).getNature_prod());
                    obj.setN2(i + 2);
                } else {
                    obj.setCode2("");
                    obj.setLib2("");
                    obj.setRef2("");
                    obj.setMaga2("");
                    obj.setFamille2("");
                    obj.setPrix2(0);
                    obj.setCompte2("");
                    obj.setUnite_m2("");
                    obj.setN2(0);
                }
                if ((i + 2) < l_res.size()) {
                    obj.setCode3(l_res.get(i + 2).getCode());
                    obj.setLib3(l_res.get(i + 2).getLibelle());
                    obj.setRef3(l_res.get(i + 2).getRef());
                    obj.setMaga3(l_res.get(i + 2).getCode_unite());
                    obj.setFamille3(l_res.get(i + 2).getCode_F());
                    obj.setPrix3(l_res.get(i + 2).getCmp());
                    obj.setCompte3(l_res.get(i + 2).getCodec3());
                    obj.setUnite_m3(l_res.get(i + 2).getNature_prod());
                    obj.setN3(i + 3);
                } else {
                    obj.setCode3("");
                    obj.setLib3("");
                    obj.setRef3("");
                    obj.setMaga3("");
                    obj.setFamille3("");
                    obj.setPrix3(0);
                    obj.setCompte3("");
                    obj.setUnite_m3("");
                    obj.setN3(0);
                }
                list.add(obj);
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return list;
    }

    @Override
    synchronized public int Concate_avec_ou_sans_CodeProduit(String machine, String db_name, boolean avec_code, String Champs) throws RemoteException {
        int rep = -1;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if (avec_code) {
                rep = st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set `concate`= CONCAT(r.`Code` , r.`Libelle` , r.`Reference` , r.`Description`)");
            } else {
                String concate = "";
                // Example: a Champs containing Code gives CONCAT(Libelle, Reference, Description),
                // and Champs = Description gives CONCAT(Code, Libelle, Reference).
                if (Champs.trim().contains("Code")) {
                    concate = "`concate`= CONCAT( r.`Libelle` , r.`Reference` , r.`Description`)";
                } else {
                    concate = "`concate`= CONCAT(r.`Code` , r.`Libelle` , r.`Reference`)";
                }
                rep = st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set " + concate + "");

            }

            return rep;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return -1;
    }

    @Override
    public int UPDate_Prod_Set_Lot_True(String machine, String db_name) throws RemoteException {
        int res = -1;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("UPDATE " + db_name + ".`produit` SET `Lot` = '1' ");
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
    synchronized public int Update_Prod_Set_Stock_True(String machine, String db_name) throws RemoteException {
        int res = -1;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("UPDATE " + db_name + ".`produit` SET `Gestion_Stock`= '1'");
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
     * Writes only the first non-zero of P1 to P5 into its column for this product. With P1 = 0, P2
     * = 0 and P3 = 15, only Prix3 becomes 15. When all five are 0, no statement runs and the
     * result is still 1; -1 means an exception was caught.
     */
    public synchronized int update_prix_vente(String machine, String BD, Produit obj) throws RemoteException {
        int res = 0;
        PreparedStatement st = null;
        try {
            // seul le premier prix non nul est mis à jour
            if (obj.getP1() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix1 ='" + obj.getP1() + "' Where Code=?");
            } else if (obj.getP2() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix2 ='" + obj.getP2() + "'  Where Code=?");
            } else if (obj.getP3() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix3 ='" + obj.getP3() + "'  Where Code=? ");
            } else if (obj.getP4() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix4 ='" + obj.getP4() + "'  Where Code=? ");
            } else if (obj.getP5() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix5 ='" + obj.getP5() + "'  Where Code=?");
            }
            if (st != null) {
                st.setString(1, obj.getCode());
                st.executeUpdate();
            }
            res = 1;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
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
    public synchronized boolean update_produit_bloque(String machine, String BD, Produit obj) throws RemoteException {
        boolean res = false;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("update " + BD + " .produit set produit_bloque =" + obj.isProduit_bloque() + " where code= ? ");
            st.setString(1, obj.getCode());
            st.executeUpdate();
            res = true;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = false;
            e.printStackTrace();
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


    // insère le produit s'il n'existe pas encore, sinon met à jour ses cinq prix
    @Override
    public synchronized int AjouterPrix(String machine, Produit pro, String NB) throws RemoteException {
        // Both paths return 0; only an exception changes the result, to -1. This insert writes
        // fewer columns than Ajouter: perissable, the colis prices and produitNonVendable are not
        // in its column list.
        int res = 0, rowCount = 0;
        PreparedStatement st = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ").append(NB).append(".`produit`(`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`"
                    + ", `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, "
                    + "`Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Stock`, `Prix_Achat`,"
                    + " `Lib_Ar`, `description_AR`, `Quantite_colis`, `concate`, nature_prod , produit_bloque, taxe_prix,Taxe_produit, `Ancienne_Annee`, `Annee_Edition` ,"
                    + " taxe_prix2  , DatePromoMin)  SELECT * FROM (SELECT  ");
            sql.append("? AS a,");
            sql.append("? AS b,");
            sql.append("? AS c,");
            sql.append("? AS d,");
            sql.append("? AS e,");
            sql.append("? AS f,");
            sql.append("? AS g,");
            sql.append("? as g1 , ");
            sql.append("? AS h,");
            sql.append("? AS i,");
            sql.append("? AS j,");
            sql.append("? AS k,");
            sql.append("? AS l,");
            sql.append("? AS m,");
            sql.append("? AS n,");
            sql.append("? AS o,");
            sql.append("? As p,");
            sql.append("? AS q,");
            sql.append("? AS r,");
            sql.append("? As s,");
            sql.append("? as ug,");
            sql.append("? AS t,");
            sql.append("? AS qte_p,");
            // The two dates go into the SQL as text from outil.format, not as placeholders, so
            // they do not shift the parameter numbers.
            sql.append(outil.format(pro.getDate_promo())).append(" AS u,");
            sql.append("? AS w,");
            sql.append("? AS x,");
            sql.append("? AS y,");
            sql.append("? AS z,");
            sql.append("? As aa,");
            sql.append("? AS bb,");
            sql.append("? AS cc,");
            sql.append("? AS cmp,");
            sql.append("? AS stock,");
            sql.append("? AS prix_achat, ");
            sql.append("? AS Libar, ");
            sql.append("? AS desar , ");
            sql.append("? as QC ,");
            sql.append("? as conc, ");
            sql.append("? AS nat , ");
            sql.append("? as bl, ");
            sql.append("? AS buy , ");
            sql.append("? AS za, ");
            sql.append("? AS ze, ");
            sql.append("? AS zr   , ");
            sql.append("? as tax_pri   , ");
            sql.append("").append(outil.format(pro.getDatePromoMin())).append(" as datemin) AS tmp ");
            sql.append("WHERE NOT EXISTS (SELECT * FROM ").append(NB).append(".`produit` WHERE `Code`=?)");
            st = stub.getCnx2(machine).prepareStatement(sql.toString());
            // i counts placeholders: 44 values in select-list order, then the code again at
            // position 45 for the NOT EXISTS test.
            int i = 1;
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getCode()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getLibelle()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getDes()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getRef()));
            st.setObject(i++, pro.getTva());
            st.setString(i++, String.valueOf(pro.getAlert()));
            st.setString(i++, String.valueOf(pro.getPoid()));
            st.setObject(i++, pro.getVolume());
            st.setString(i++, String.valueOf(pro.getNbre()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getEmplacement()));
            st.setString(i++, String.valueOf(pro.getType()));
            st.setObject(i++, pro.isGest());
            st.setString(i++, String.valueOf(pro.getSub()));
            st.setString(i++, String.valueOf(pro.getFacteur()));
            st.setString(i++, String.valueOf(pro.getDD()));
            st.setString(i++, String.valueOf(pro.getP1()));
            st.setString(i++, String.valueOf(pro.getP2()));
            st.setString(i++, String.valueOf(pro.getP3()));
            st.setString(i++, String.valueOf(pro.getP4()));
            st.setString(i++, String.valueOf(pro.getP5()));
            st.setString(i++, String.valueOf(pro.getUG()));
            st.setString(i++, String.valueOf(pro.getPp()));
            st.setString(i++, String.valueOf(pro.getQteP()));
            st.setString(i++, String.valueOf(pro.getQteMin()));
            st.setObject(i++, pro.isLot());
            st.setString(i++, String.valueOf(pro.getMarge1()));
            st.setString(i++, String.valueOf(pro.getMarge2()));
            st.setString(i++, String.valueOf(pro.getMarge3()));
            st.setString(i++, String.valueOf(pro.getMarge4()));
            st.setString(i++, String.valueOf(pro.getMarge5()));
            st.setString(i++, String.valueOf(pro.getCmp()));
            st.setString(i++, String.valueOf(pro.getStock()));
            st.setString(i++, String.valueOf(pro.getPrix_achat()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getLibelle_AR()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getDescription_AR()));
            st.setObject(i++, pro.getQuantite_colis());
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getConcate()));
            st.setString(i++, String.valueOf(pro.getNature_prod()));
            st.setObject(i++, pro.isProduit_bloque());
            st.setString(i++, String.valueOf(pro.getTaxe_prix1()));
            st.setObject(i++, pro.isTaxe_1());
            st.setString(i++, String.valueOf(pro.getAncienne_annee()));
            st.setString(i++, String.valueOf(pro.getAnnee_edition()));
            st.setString(i++, String.valueOf(pro.getTaxe_prix2()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getCode()));
            rowCount = st.executeUpdate();

            // Zero rows inserted means the code exists, so only the five prices are updated and
            // every other field keeps its stored value. try-with-resources closes this update
            // statement, while st, the insert, is closed in finally.
            if (rowCount == 0) {
                try (PreparedStatement pstUpdate = st.getConnection().prepareStatement("UPDATE " + NB + ".`produit` SET  `Prix1`=?,  `Prix2`=?, `Prix3`=?  , `Prix4`=? , `Prix5`=?   WHERE  `Code`=?")) {
                    pstUpdate.setString(1, String.valueOf(pro.getP1()));
                    pstUpdate.setString(2, String.valueOf(pro.getP2()));
                    pstUpdate.setString(3, String.valueOf(pro.getP3()));
                    pstUpdate.setString(4, String.valueOf(pro.getP4()));
                    pstUpdate.setString(5, String.valueOf(pro.getP5()));
                    pstUpdate.setString(6, outil.getChaineWithoutCharSpecial(pro.getCode()));
                    pstUpdate.executeUpdate();
                }
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            res = -1;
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
    public synchronized boolean produitExistDansInventaireOrDetailMvt(String baseName, String machine, String codeProduit) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement(" select produit_code "
                    + "  from  " + baseName + " .detail_mvts "
                    + "where produit_code = ? "
                    + "  union all "
                    + " select produit_code  "
                    + "  from  " + baseName + " .inventaire_debut "
                    + "where produit_code = ? limit 1 ");

            pstm.setString(1, codeProduit);
            pstm.setString(2, codeProduit);
            rs = pstm.executeQuery();
            if (rs.next()) {
                res = true;
            }
        } catch (Exception ex) {
            res = false;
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
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    public synchronized Obj_Nomenclature saveMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {

        PreparedStatement pstmSelect = null;
        ResultSet rs = null;
        try {
            pstmSelect = stub.getCnx2(machine).prepareStatement("select `Produit_mere`,`Produit_Fils` from " + baseName + ".nomenclature "
                    + " where `Produit_mere`= ? and Produit_Fils =?  "
                    + " ");

            pstmSelect.setString(1, nomenclature.getCode_mere());
            pstmSelect.setString(2, nomenclature.getCode_fils());

            rs = pstmSelect.executeQuery();
            if (rs.next()) {
                if (nomenclature.getQuantite() == 0) {
                    deleteMonoClature(machine, baseName, nomenclature);
                } else {
                    updateMonoClature(machine, baseName, nomenclature);
                }
                return nomenclature;
            } else {
                if (nomenclature.getQuantite() != 0) {
                    insertMonoClature(machine, baseName, nomenclature);
                    return nomenclature;
                } else {
                    return nomenclature;
                }
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
            return null;
        } finally {
            if (pstmSelect != null) {
                try {
                    if (pstmSelect != null) {
                        pstmSelect.close();
                    }
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts one nomenclature row with quantity, mandatory flag and typeProduit, and returns the
     * same object, or null on error. No existence check is made here; saveMonoClature does that
     * before calling it.
     */
    public synchronized Obj_Nomenclature insertMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("INSERT INTO " + baseName + ".`nomenclature`(`Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire` , typeProduit ) VALUES ( ?, ? ,? ,? ,?)");
            int i = 1;
            pstm.setString(i++, nomenclature.getCode_mere());
            pstm.setString(i++, nomenclature.getCode_fils());
            pstm.setDouble(i++, nomenclature.getQuantite());
            pstm.setBoolean(i++, nomenclature.isOblig());
            pstm.setString(i++, outil.getChaineWithoutCharSpecial(nomenclature.getTypeProduit()));

            System.out.println(" pstm " + pstm.toString());
            pstm.executeUpdate();
            return nomenclature;
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the mother-child pair. Returns true once the DELETE ran, even if no row matched, and
     * false on error.
     */
    public synchronized boolean deleteMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("DELETE FROM " + baseName + ".`nomenclature` WHERE `Produit_mere`= ?  and `Produit_Fils`= ? ");
            pstm.setString(1, nomenclature.getCode_mere());
            pstm.setString(2, nomenclature.getCode_fils());
            pstm.executeUpdate();
            res = true;
        } catch (Exception ex) {
            res = false;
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
        return res;
    }

    /**
     * Updates the quantity, mandatory flag and typeProduit of one mother-child pair. Returns true
     * once the UPDATE ran and false on error.
     */
    public synchronized boolean updateMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("UPDATE " + baseName + ".`nomenclature`  SET `quantite`=?  ,`obligatoire`= ? ,typeProduit = ?  WHERE  Produit_mere= ?  and `Produit_Fils`= ?");
            pstm.setDouble(1, nomenclature.getQuantite());
            pstm.setBoolean(2, nomenclature.isOblig());
            pstm.setString(3, outil.getChaineWithoutCharSpecial(nomenclature.getTypeProduit()));
            pstm.setString(4, nomenclature.getCode_mere());
            pstm.setString(5, nomenclature.getCode_fils());
            pstm.executeUpdate();
            res = true;
        } catch (Exception ex) {
            res = false;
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
        return res;
    }

    /**
     * insertion dans la nomenclature Substitution
     */
    @Override
    public synchronized boolean insertMonoClatureSub(String machine, String baseName, Obj_Nomenclature_Subs nomenclature_Subs) throws RemoteException {
        // Inserts one nomenclature_sub row (mother, child, substitute code, quantity) with no
        // duplicate check. Returns true when the INSERT ran and false on error.
        boolean res = false;
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("INSERT INTO " + baseName + ".`nomenclature_sub`(`code_Pere`, `code_fils`, `code`, `quantite`) VALUES ( ?,?,?,?)");
            pstm.setString(1, nomenclature_Subs.getCode_mere());
            pstm.setString(2, nomenclature_Subs.getCode_fils());
            pstm.setString(3, nomenclature_Subs.getCode());
            pstm.setDouble(4, nomenclature_Subs.getQte());
            pstm.executeUpdate();
            res = true;
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            res = false;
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
        return res;
    }
}
