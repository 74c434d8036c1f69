package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Lot;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

// Contains the remote methods for the product module.
// It sits on top of the Produit_Remote interface and uses the database connection
// to run queries and updates on the products, lots and related rules.
public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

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
            if (!Type.equalsIgnoreCase("FIFO") && !Type.equalsIgnoreCase("LIFO")) {
                if (type_mvt.equals("S") && type_bon.equals("BAV#")) {
                    type_bon = "";
                } else {

                    comparasion_date = "   and  if( Date_Per !='1200-01-01' ,  Date_Per >= " + outil.format(date) + " , true )";
                }
            }

            sql = "SELECT * FROM " + BD + ".`lots`  \n WHERE `Produit_Code`=? and `lot`!=''  " + comparasion_date;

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
            for (int i = 0; i < lis.size(); i++) {
                double qte = 0;
                if (code_mag.isEmpty()) {

                    qte = cmp.getStock_Max_Globale(machine, BD, code_Produit, date, lis.get(i).getNumLot(), id_transfert, type_mvt, type_bon, "", false, -1);

                } else {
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
                        qte = cmp.getStock_Max_Magasin(machine, BD, code_Produit, code_mag, date, lis.get(i).getNumLot(), id_transfert, "T", "", "", nbreDecimal);
                    } else {
                        qte = cmp.getStock_Max_Magasin(machine, BD, code_Produit, code_mag, date, lis.get(i).getNumLot(), id_transfert, type_mvt, type_bon, "", nbreDecimal);
                        System.out.println(" quantie lot = " + lis.get(i).getNumLot()
                                + " Qte = " + qte);
                    }

                }
                lis.get(i).setQte_Stock("" + qte);
                if (qte <= 0) {
                    System.err.println("type_mvt " + type_mvt + "  " + parametrage_global.getParametrage().isQte_Null());
                    //on garde le lot à quantité nulle pour l'inventaire (si paramétré) ou pour les BA/FA en sortie
                    if (isFromInventaire && parametrage_global.getParametrage().isQte_Null() || type_mvt.equals("S") && (type_bon.equals("BA") || type_bon.equals("FA"))) {
                        continue;
                    }

                    lis.remove(i);
                    i--;

                }
            }
            if (Type.equalsIgnoreCase("FIFO")) {
                String sqlTrie = "SELECT  l.`Produit_Code`,l.`Lot` FROM  " + BD + ".`lots`  as l \n"
                        + "inner join  " + BD + ". inventaire_debut as i  on l.`Produit_Code` = i.`Produit_Code` and l. `Lot` = i.`Lot`\n"
                        + "where l.`Produit_Code` =?\n"
                        + "order by `Lot`ASC";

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
                sql = "select `Ancienne_Annee`, `Annee_Edition`, Reference,Description,`Prix5`,`Prix4`,`Code`,`Libelle`,`Emplacement`,`Prix1`,`Prix2`,`Prix3`,"
                        + "`Unite_Gratuit`,`CMP`,`Stock`,`Quantite_colis` , produit_bloque  from " + NB + ".produit as p   " + order + "  limit " + limit + " ";
                st = stub.getCnx2(machine).prepareStatement(sql);

            } else {
                sql = "select `Ancienne_Annee`, `Annee_Edition`, Reference,Description,`Prix5`,`Prix4`,`Code`,`Libelle`,`Emplacement`,`Prix1`,`Prix2`,`Prix3`,"
                        + "`Unite_Gratuit`,`CMP`,`Stock`,`Quantite_colis`, produit_bloque from " + NB + ".produit as p where  (`concate` LIKE ? )"
                        + "  AND (Substitution is null OR TRIM(Substitution) = '' )  " + order + "LIMIT 0 , " + limit + "  ";
                st = stub.getCnx2(machine).prepareStatement(sql);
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

}
