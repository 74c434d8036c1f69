package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Papillon_obj;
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

public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    CMP_Imp stub_cmp = new CMP_Imp();
    Format outil = new Format();

    @Override
    public int Update_Marge(String machine, String BD, Produit pro, boolean bol) throws RemoteException {
        PreparedStatement st = null;
        try {
            int res = 0;
            Connection cnx;
            if (bol) {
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
                bindMarges(st, pro, 1);
                res = st.executeUpdate();
                cnx = st.getConnection();
                st.close();
                st = cnx.prepareStatement("UPDATE " + BD + ".`produit` SET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`*? )/100 )) ,"
                        + "`Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`*? )/100 ))  ,"
                        + "`Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`*? )/100 ))  , `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`*? )/100 ))  ,"
                        + "`Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`*? )/100 ))  ,"
                        + "`Marge1`=? ,`Marge2`=?, `Marge3`=?, `Marge4`=?, `Marge5`=?");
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
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getQuantite() >= qte) {
                    Detail_mouvement obj = new Detail_mouvement();
                    obj.setCode_produit(list.get(i).getCode_produit());
                    obj.setLot(list.get(i).getLot());
                    obj.setQuantite(qte);
                    if (list.get(i).getLot().equals("")) {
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
            res = st.executeUpdate("UPDATE " + db_name + ".`produit` SET `Stock`= '1'");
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

}
