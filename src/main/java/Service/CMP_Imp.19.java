package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Partie_parametrage;
import QuaroRo.Transfert;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public void Retour_BL(String machine, String BD, Entete_Mouvement obj) {
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            List l = new ArrayList();
            List<Detail_mouvement> l_prod = new ArrayList<>();
            for (int i = 0; i < obj.getL().size(); i++) {
                if (!l.contains(((Detail_mouvement) obj.getL().get(i)).getCode_produit())) {
                    l.add(((Detail_mouvement) obj.getL().get(i)).getCode_produit());
                    Detail_mouvement det = new Detail_mouvement();
                    det.setCode_produit(((Detail_mouvement) obj.getL().get(i)).getCode_produit());
                    det.setLot(((Detail_mouvement) obj.getL().get(i)).getLot());
                    l_prod.add(det);
                }
            }
            PreparedStatement sel = cnx.prepareStatement("SELECT sum(`Quantite`) as qte, `Entete_mvts_Code`,`Date`,`Prix`,`T_TVA`, `UG`,`RABAIS`,`ID_Produit`,`Facteur`,`indice_auto`,`libelle`,`Mvt_Ref_Is_Bool` "
                    + "FROM  " + BD + ".`detail_mvts`  WHERE Ref = ? "
                    + " AND `Type_mvt` = ? AND `Type_bon`='F' AND `Fact_Is_Bool`='1' AND `Produit_Code`= ?"
                    + " AND lot= ? group by `Entete_mvts_Code`");
            st = sel;
            try (PreparedStatement upd = cnx.prepareStatement("UPDATE " + BD + ".`detail_mvts` SET  `Quantite` = `Quantite`+ ? , `Valeur` =`Quantite` * `Prix` , `TVA` = `Valeur` * `T_TVA`\n"
                    + "where  `Entete_mvts_Code` = ?  and `Type_mvt`= ? "
                    + " and `Type_bon`='F' and `Produit_Code`= ? and lot = ? "
                    + " and `Ref` =''");
                    PreparedStatement ins = cnx.prepareStatement("INSERT INTO  " + BD + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, "
                            + "`Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, "
                            + "`indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`) "
                            + "VALUES (?,?,?,'F',?,"
                            + "?,?,?,"
                            + "? , ?,?,?,"
                            + "?,?,'',?,"
                            + "?,?, ?,"
                            + "?,'',false,?,'0',?)")) {
            for (int j = 0; j < l_prod.size(); j++) {

                List<Detail_mouvement> list = new ArrayList<>();
                sel.setString(1, obj.getCode() + "/" + obj.getType_bon());
                sel.setString(2, String.valueOf(obj.getType_mvt()));
                sel.setString(3, String.valueOf(l_prod.get(j).getCode_produit()));
                sel.setString(4, String.valueOf(l_prod.get(j).getLot()));
                ResultSet rs = sel.executeQuery();
                while (rs.next()) {
                    Detail_mouvement obj1 = new Detail_mouvement();
                    obj1.setCode_mouv(rs.getString("Entete_mvts_Code"));
                    obj1.setDate("" + rs.getDate("Date"));
                    obj1.setPrix(rs.getDouble("Prix"));
                    obj1.setQuantite(rs.getDouble("qte"));
                    obj1.setValeur(obj1.getQuantite() * obj1.getPrix());
                    obj1.setT_tva(rs.getDouble("T_TVA"));
                    obj1.setTva(obj1.getT_tva() * obj1.getValeur());
                    obj1.setUG(rs.getDouble("UG"));
                    obj1.setRabais(rs.getDouble("RABAIS"));
                    obj1.setID_Produit(rs.getString("ID_Produit"));
                    obj1.setFacteur(rs.getInt("Facteur"));
                    obj1.setIndice_auto(rs.getInt("indice_auto"));
                    obj1.setLibelle(rs.getString("libelle"));
                    obj1.setMvt_Ref_Is_Bool(rs.getBoolean("Mvt_Ref_Is_Bool"));
                    list.add(obj1);
                }
                for (int k = 0; k < list.size(); k++) {
                    upd.setString(1, String.valueOf(list.get(k).getQuantite()));
                    upd.setString(2, String.valueOf(list.get(k).getCode_mouv()));
                    upd.setString(3, String.valueOf(obj.getType_mvt()));
                    upd.setString(4, String.valueOf(l_prod.get(j).getCode_produit()));
                    upd.setString(5, String.valueOf(l_prod.get(j).getLot()));
                    int res = upd.executeUpdate();
                    if (res == 0) {
                        ins.setString(1, String.valueOf(list.get(k).getCode_mouv()));
                        ins.setString(2, String.valueOf(l_prod.get(j).getCode_produit()));
                        ins.setString(3, String.valueOf(obj.getType_mvt()));
                        ins.setString(4, String.valueOf(list.get(k).getDate()));
                        ins.setString(5, String.valueOf(list.get(k).getQuantite()));
                        ins.setString(6, String.valueOf(l_prod.get(j).getLot()));
                        ins.setString(7, String.valueOf(list.get(k).getPrix()));
                        ins.setString(8, String.valueOf(list.get(k).getValeur()));
                        ins.setString(9, String.valueOf(list.get(k).getT_tva()));
                        ins.setString(10, String.valueOf(list.get(k).getTva()));
                        ins.setString(11, String.valueOf(list.get(k).getCmp()));
                        ins.setString(12, String.valueOf(list.get(k).getStock()));
                        ins.setString(13, String.valueOf(list.get(k).getNum_entre()));
                        ins.setString(14, String.valueOf(list.get(k).getUG()));
                        ins.setString(15, String.valueOf(list.get(k).getRabais()));
                        ins.setString(16, String.valueOf(list.get(k).getID_Produit()));
                        ins.setString(17, String.valueOf(list.get(k).getFacteur()));
                        ins.setString(18, String.valueOf(list.get(k).getIndice_auto()));
                        ins.setString(19, String.valueOf(list.get(k).getLibelle()));
                        ins.setBoolean(20, list.get(k).isMvt_Ref_Is_Bool());
                        ins.executeUpdate();

                    }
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
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /////////////Trensfert
    @Override
    public synchronized List<Transfert> Get_Transfert(String machine, String db_name, String magasin_source, String magasin_des) throws RemoteException {
        List<Transfert> list = new ArrayList<>();
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            List<String> params = new ArrayList<>();
            String req = "";

            req = "SELECT `Id_Trensfert` , `Date` , sum(`Quantite` * cmp) as val, `Magasin_Source` ,`Magasin_dest` , m.Libelle as a1  , mm. Libelle as a2   "
                    + "FROM " + db_name + ".`trensfert` t left outer join  " + db_name + ". magasin as m on t.`Magasin_Source`= m.Code\n"
                    + "left outer join  " + db_name + ".magasin as mm on t.`Magasin_dest`= mm.Code   WHERE   `Type_mouv`='T'  ";

            if (!magasin_source.trim().equals("")) {
                req += "  and  Magasin_Source = ? ";
                params.add(magasin_source);
            }

            if (!magasin_des.trim().equals("")) {
                req += "    AND `Magasin_dest` = ?  ";
                params.add(magasin_des);
            }
            req += " group by Id_Trensfert";
            PreparedStatement ps = cnx.prepareStatement(req);
            st = ps;
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Transfert obj = new Transfert();
                obj.setId(rs.getString("Id_Trensfert"));
                obj.setDate(Format.format_bd("" + rs.getDate("Date")));
                obj.setCMP(rs.getDouble("val"));
                obj.setMagsin_s(rs.getString("Magasin_Source"));
                obj.setMagasin_Dest(rs.getString("Magasin_dest"));
                obj.setLibelle(Format.getChaineWithoutCharSpecial(rs.getString("a1")));
                obj.setRef(Format.getChaineWithoutCharSpecial(rs.getString("a2")));
                list.add(obj);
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
        return list;
    }

    @Override
    public synchronized List<Transfert> Search_Transfert(String machine, String db_name, String code) throws RemoteException {
        List<Transfert> list = new ArrayList<>();
        Statement st = null;
        try {
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT `Id_Trensfert`,`Date` , sum(`Quantite` * cmp) as val,`Magasin_Source`,`Magasin_dest`    "
                    + "FROM " + db_name + ".`trensfert` WHERE `Type_mouv` ='T' AND (`Id_Trensfert` like ?  ) \n"
                    + "group by `Id_Trensfert`");
            st = ps;
            ps.setString(1, "%" + code + "%");

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Transfert obj = new Transfert();
                obj.setId(rs.getString("Id_Trensfert"));
                obj.setDate(Format.format_bd("" + rs.getDate("Date")));
                obj.setCMP(rs.getDouble("val"));
                obj.setMagsin_s(rs.getString("Magasin_Source"));
                obj.setMagasin_Dest(rs.getString("Magasin_dest"));
                list.add(obj);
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
        return list;
    }

    // /////////////////////////Debut Get_Count_Bon
    @Override
    public synchronized int Get_Count_Bon(String machine, String db_name) throws RemoteException {
        int co = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT count(code) as co   FROM " + db_name + ".`entete_mvts`    WHERE (`Type_bon` !='BC' AND `Type_bon` !='RC' )");
            if (rs.next()) {
                co = rs.getInt("co");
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
        return co;
    }

    @Override
    public synchronized int Get_Count_Comptoir(String machine, String db_name) throws RemoteException {
        int co = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT count(distinct(`Date`)) as co    FROM " + db_name + ".`entete_mvts` WHERE (`Type_bon` ='BC' OR `Type_bon` ='RC' )");
            if (rs.next()) {
                co = rs.getInt("co");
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
        return co;
    }

    @Override
    public synchronized List<Entete_Mouvement> GetList_Besoin(String machine, String db_name) throws RemoteException {
        List<Entete_Mouvement> list = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT distinct(`code`),`date`,`code_demand`,`lib_demand`   "
                    + "FROM " + db_name + ".`bon_besoin` ");

            while (rs.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setCode(rs.getString("code"));
                obj.setDate(Format.format_bd("" + rs.getDate("date")));
                obj.setCode_fc(rs.getString("code_demand"));
                obj.setCode_D(rs.getString("lib_demand"));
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
    public synchronized Entete_Mouvement Get_Bon_Besoin(String machine, String db_name, String code) throws RemoteException {
        Entete_Mouvement obj = null;
        List<Detail_mouvement> list = new ArrayList<>();
        Statement st = null;
        try {
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`bon_besoin` WHERE `code` = ?");
            st = ps;
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            int co = 0;
            while (rs.next()) {
                if (co == 0) {
                    obj = new Entete_Mouvement();
                    obj.setCode(code);
                    obj.setCode_D(rs.getString("lib_demand"));
                    obj.setCode_fc(rs.getString("code_demand"));
                    obj.setDate(Format.format_bd("" + rs.getDate("date")));
                }
                Detail_mouvement obj1 = new Detail_mouvement();
                obj1.setCode_produit(rs.getString("code_produit"));
                obj1.setLibelle(rs.getString("libelle"));
                obj1.setQuantite(rs.getDouble("Qte"));
                obj1.setStock(rs.getDouble("stock"));
                obj1.setRef(rs.getString("code_maga"));
                obj1.setQte_sub(rs.getDouble("qte_diff"));
                list.add(obj1);
                co++;
            }
            if (!list.isEmpty()) {
                obj.setL(list);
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
        return obj;
    }

    @Override
    public synchronized int Update_Besoin(String machine, String db_name, Entete_Mouvement obj) throws RemoteException {
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            PreparedStatement del = cnx.prepareStatement("DELETE FROM " + db_name + ".`bon_besoin` where `code` = ?");
            st = del;
            del.setString(1, String.valueOf(obj.getCode()));
            del.executeUpdate();
            try (PreparedStatement insBesoin = cnx.prepareStatement("INSERT INTO " + db_name + ".`bon_besoin`(`code`, `date`, `code_demand`, `lib_demand`, `code_produit`, `libelle`, `Qte` , stock ,code_maga ,qte_diff) "
                    + "VALUES (?," + Format.format(obj.getDate()) + ",?, ?,?,?,? , ? , ? , ?)");
                    PreparedStatement insRes = cnx.prepareStatement("INSERT INTO " + db_name + ".`reservation`(`code`, `type_bon`, `code_produit`, `lot`, `qte`) "
                            + "VALUES (?, 'BB' ,?, '' , ?  )")) {
                for (int i = 0; i < obj.getL().size(); i++) {
                    Detail_mouvement det = (Detail_mouvement) obj.getL().get(i);
                    insBesoin.setString(1, String.valueOf(obj.getCode()));
                    insBesoin.setString(2, String.valueOf(obj.getCode_fc()));
                    insBesoin.setString(3, String.valueOf(obj.getCode_D()));
                    insBesoin.setString(4, String.valueOf(det.getCode_produit()));
                    insBesoin.setString(5, String.valueOf(Format.getChaineWithoutCharSpecial(det.getLibelle())));
                    insBesoin.setString(6, String.valueOf(det.getQuantite()));
                    insBesoin.setString(7, String.valueOf(det.getStock()));
                    insBesoin.setString(8, String.valueOf(det.getRef()));
                    insBesoin.setString(9, String.valueOf(det.getQte_sub()));
                    insBesoin.executeUpdate();
                    insRes.setString(1, String.valueOf(obj.getCode()));
                    insRes.setString(2, String.valueOf(det.getCode_produit()));
                    insRes.setString(3, String.valueOf(det.getQuantite()));
                    insRes.executeUpdate();
                }
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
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
        return 1;
    }

    @Override
    public synchronized int delete_besoin(String machine, String db_name, String code, boolean bool, Partie_parametrage para, String numDF) throws RemoteException {
        int res = 0;
        Statement st = null;
        boolean type_cal = para.getCalcul_TVA().equals("ARROUNDI") ? true : false;
        double p = para.getNombre_dicimal_calcul_tva();
        try {
            Connection cnx = stub.getCnx2(machine);
            Entete_Mouvement obj =Get_With_Code(machine, db_name, para, numDF, "A", "DF", true, "", false) ;
            PreparedStatement delBesoin = cnx.prepareStatement("DELETE FROM " + db_name + ".`bon_besoin` where  `code` = ?");
            st = delBesoin;
            delBesoin.setString(1, code);
            res = delBesoin.executeUpdate();
            try (PreparedStatement delRes = cnx.prepareStatement("DELETE FROM " + db_name + ".`reservation` where  `code` = ? and type_bon = 'BB' ")) {
                delRes.setString(1, code);
                res = delRes.executeUpdate() == 1 ? 2 : 1;
            }
            res = Supprimer(machine, db_name, obj, bool, "", false, true, !bool, "sup", para.isCalcul_cal(), type_cal, p, para) == 1 ? 3 : 2;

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

}
