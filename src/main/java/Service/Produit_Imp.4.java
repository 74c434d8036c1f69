package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();

    Format outil = new Format();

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

            if (!outil.getString(Codec3).equals("")) {
                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte3`(`Compte_Code`, `Produit_Code`) SELECT * FROM ( SELECT '" + Codec3 + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b) AS amp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + NB + ".`produit_compte3` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' )");

                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte3` SET `Compte_Code`='" + Codec3 + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte3` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

            }

            if (!outil.getString(Codec38).equals("")) {
                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte38`(`Compte_Code`, `Produit_Code`) SELECT * FROM (select '" + Codec38 + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b)AS amp WHERE NOT EXISTS(SELECT `Produit_Code` FROM " + NB + ".`produit_compte38` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ) ");

                if (rs == 0) {

                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte38` SET `Compte_Code`='" + Codec38 + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte38` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

            }

            if (!outil.getString(Codec6).equals("")) {
                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte6`(`Compte_Code`, `Produit_Code`) SELECT * FROM (select '" + Codec6 + "' AS a,'" + Code + "' AS b)AS amp WHERE NOT EXISTS (SELECT `Produit_Code` FROM " + NB + ".`produit_compte6` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ) ");

                if (rs == 0) {

                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte6` SET `Compte_Code`='" + Codec6 + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
                }
            } else {

                rs = st.executeUpdate("delete from " + NB + ".`produit_compte6` WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");

            }

            if (!outil.getString(Codec7).equals("")) {


                rs = st.executeUpdate("INSERT INTO " + NB + ".`produit_compte7`(`Compte_Code`, `Produit_Code`) SELECT * FROM (select '" + Codec7 + "' AS a,'" + outil.getChaineWithoutCharSpecial(Code) + "'  AS b)AS amp WHERE NOT EXISTS(SELECT `Produit_Code` FROM " + NB + ".`produit_compte7` WHERE  `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "'  )");

                if (rs == 0) {
                    rs = st.executeUpdate("UPDATE " + NB + ".`produit_compte7` SET `Compte_Code`='" + Codec7 + "' WHERE `Produit_Code`='" + outil.getChaineWithoutCharSpecial(Code) + "' ");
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
        
            st = stub.getCnx2(machine).createStatement();
            // a product still referenced elsewhere cannot be deleted
            if (existe_Produit(machine, NB, code)) {
                return -2;
            } else {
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

            final String req = " select * , i.Qte from "
                    + "\n\n(SELECT * FROM " + NB + ".`Lots`  where  `Produit_Code`= '" + Code_produit + "'   and   lot LIKE '%" + Lot + "%' ) as tmp \n"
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
            if (bol) {
                ch = "%";
            }

            if (produit_bloque) {
                where = " and  produit_bloque = false ";
            }

            if (conditionProduitNonVendable) {
                where = where + "and produitNonVendable =  false ";
            }


            req = "SELECT Code ,Libelle , Reference , Description , Type_art , Taxe_produit,"
                    + " description_AR, Annee_Edition, Prix1 FROM " + NB + ".`produit` where concate LIKE '" + ch + Mot + "%' "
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

}
