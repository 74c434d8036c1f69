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

/**
 * Point d'accès distant (RMI) aux produits
 */

public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Para_Coms_Imp stub_para = new Para_Coms_Imp();
    CMP_Imp stub_cmp = new CMP_Imp();

    Format outil = new Format();

    public Produit_Imp() throws RemoteException {

    }

    @Override
    public synchronized void SupprimerProduitSpecialite(String machine, String db_name, String code_produit) throws RemoteException {
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if (!code_produit.trim().equals("")) {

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
                obj.setEmplacement("c.Emplacement");
                obj.setType("c.Type_art");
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
                colon = Colon;
                sql = "SELECT Stock ,Libelle ,TVA, " + "  `" + colon + "`" + " FROM " + NB + ".`produit` " + "WHERE `Code` = ?";
            } else {
                colon = outil.getColon_Name(Colon);
                sql = "SELECT  " + "`" + colon + "`" + " FROM " + NB + ".`lots` " + "WHERE `Produit_Code` = ?"
                        + "   and    " + "`Lot` = ?";
            }

            System.out.println("EEEEEEEEEEEEEEEEE " + sql + "\t" + colon);
            if (!colon.isEmpty() && !colon.equals("null")) {
                st = cnx.prepareStatement(sql);
                st.setString(1, CodeProduit);
                if (!outil.getString(Lot).isEmpty()) {
                    st.setString(2, Lot);
                }
                ResultSet rs = st.executeQuery();

                if (rs.next()) {
                    obj = new Famille();

                    if (outil.getString(Lot).isEmpty()) {
                        obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                        obj.setMagasin_code(rs.getString("TVA"));
                    }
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
                obj.setEmplacement("Emplacement");
                obj.setType("Type_art");
                obj.setGest(rs.getBoolean("Gestion_Stock"));
                obj.setSub(rs.getString("Substitution"));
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
                obj.setEmplacement("Emplacement");
                obj.setType("Type_art");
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
}
