package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Transfert;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    // archives the transfer in the history table, then deletes it
    @Override
    public synchronized int Supprimer_transfert(String machine, String BD, String Code, Transfert Obj) throws RemoteException {
        int result = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if (Obj != null) {
                String sql = "INSERT INTO " + BD + ".`historique_transfert`(`Id_Transfert`, `type_mvt`, `type_bon`, `produit_code`, `lot`, `Magasin_Src`, `Magasin_Des`, `Qte`, `CMP`, `Date`, `Qte_Src`, `Qte_Des`, `Ref`, `Date_Saisie`, `User`, `Mahcine`, `MAJ`) \n"
                        + "SELECT `Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`, `Magasin_Source`, `Magasin_dest`, `Quantite`, `CMP`, `Date`, `Quantite_Source`, `Quantite_Dest`, `Ref` ,\n"
                        + outil.add_date_bd("" + Obj.getDate_Saisie()) + ",'" + Obj.getUser() + "',\n'" + Obj.getMachine() + "', '" + Obj.getMAJ() + "'\n"
                        + "FROM " + BD + ".`trensfert` WHERE `Id_Trensfert` = '" + Code + "' AND `Type_mouv` = 'T' ";
                st.executeUpdate(sql);
            }

            st.executeUpdate("DELETE FROM " + BD + ".`trensfert` WHERE `Id_Trensfert`= '" + Code + "'  and `Type_mouv`='T'");
            result = 1;

        } catch (Exception e) {
            result = -1;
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
        return result;

    }

    // les anciens entrées quantité
    @Override
    public synchronized Detail_mouvement getQtepre(String machine, String NB, String codeE, String type_m, String type_b, String code_pro, String lot) throws RemoteException {
        double qte = 0;
        String lotCasFifo = "";
        String req = "";
        Statement st = null;
        Detail_mouvement obj = new Detail_mouvement();
        try {

            st = stub.getCnx2(machine).createStatement();
            if (Format.getString(lot).equals("")) {
                req = "SELECT lot , sum(`Quantite`) as Quantite FROM " + NB + ".`detail_mvts` WHERE `Entete_mvts_Code`='" + codeE + "' and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "' and if(Facteur=0   or   Facteur =1    or Facteur is null  ,  `Produit_Code`='" + code_pro + "',`ID_Produit` ='" + code_pro + "')";
            } else {
                req = "SELECT lot , sum(`Quantite`) as   Quantite   FROM   " + NB + ".`detail_mvts` WHERE `Entete_mvts_Code`='" + codeE + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "' and if(Facteur=0 or   Facteur =1   or Facteur is null   ,  `Produit_Code`='" + code_pro + "',`ID_Produit` ='" + code_pro + "')and `Lot`='" + lot + "'";
            }
            System.out.println("\n\n"+req+"\n\n");
            ResultSet res = st.executeQuery(req);

            if (res.next()) {
                qte = res.getDouble("Quantite");
                lotCasFifo = res.getString("lot");
            }
            obj.setQuantite(qte);
            obj.setLot(lotCasFifo);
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

    public synchronized double getCMP_MaxNum_produit_recalcul(String machine, String Code_Produit, String lot, String date, String NB, String code_entet, String type_m, String type_b) throws RemoteException {  // calcule de cmp applique sur le dernier entree 
        String req = "";
        double cmp = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String Sql_Diff_S = "";

            if (type_m.equals("S") || type_m.equals("V")) {
                Sql_Diff_S = "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` \n"
                        + "                        where `Produit_Code`='" + Code_Produit + "' AND lot = '" + lot + "' and `Type_mvt`='E' \n"
                        + "                        and  `Date`<= " + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' \n"
                        + "                        and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "')  )  ";

            } else {
                Sql_Diff_S = "and `Num_Entree` < (select DISTINCT(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' AND lot = '" + lot + "' and  `Date` = " + Format.format(date) + " and (`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "')  ) ";
            }

            if (Format.getString(lot).equals("")) {
                req = "SELECT `Cmp` FROM " + NB + ".`detail_mvts` WHERE `Produit_Code`='" + Code_Produit + "'  and "
                        + "`Date`=(select Max(`Date`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and  `Date`<=" + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "') "
                        + "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and `Type_mvt`='E' and  `Date`<=" + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "')))    "
                        + Sql_Diff_S + "  ";
                if (type_m.equals("E")) {
                    req = req + "and num_entree != '0' ";
                }
            } else {

                req = "SELECT `Cmp` FROM " + NB + ".`detail_mvts` WHERE `Produit_Code`='" + Code_Produit + "' and  `lot`='" + lot + "' and `Date`=(select Max(`Date`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and  `lot`='" + lot + "' and  `Date`<=" + Format.format(date) + "and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "')  "
                        + "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and  `lot`='" + lot + "' and `Type_mvt`='E' and  `Date`<=" + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "'))) " + Sql_Diff_S + " ";
                if (type_m.equals("E")) {
                    req = req + "and num_entree != '0' ";
                }
            }
            req = req + "order by num_entree DESC ";

            ResultSet rs = st.executeQuery(req);

            if (rs.next()) {
                cmp = rs.getDouble("Cmp");
            } else {

                String sql = "";

                if (Format.getString(lot).equals("")) {
                    sql = "SELECT Sum(Prix*Qte)/Sum(Qte)  as Prix  FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code`='" + Code_Produit + "'  ";
                } else {
                    sql = "SELECT Prix FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code`='" + Code_Produit + "'  and  `Lot`='" + lot + "' ";
                }

                ResultSet set = st.executeQuery(sql);

                if (set.next()) {
                    cmp = set.getDouble("Prix");
                }
            }
       
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } 
        finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }

        return cmp;

    }

    @Override
    public synchronized double getCMP_MaxNum_Produit_Before_Insert_Inventaire_Fin(
            String machine,
            String db_name,
            String produit_code,
            String lot,
            String date) throws RemoteException {

        double cmp = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String req = "SELECT tmp.`Entete_mvts_Code` AS code, tmp.type_mvt AS type_mvt, tmp.type_bon AS type_bon, tmp.cmp AS cmp, tmp.date AS date , d.num_entree FROM (SELECT `Entete_mvts_Code`, type_mvt, type_bon, cmp, date FROM " + db_name + ".`detail_mvts` WHERE produit_code = '" + produit_code + "' "
                    + "and lot = '" + lot + "' AND date = (SELECT Max(`Date`) FROM " + db_name + ".`detail_mvts` WHERE `Produit_Code`='" + produit_code + "' AND lot = '" + lot + "' "
                    + "AND date <= " + Format.format(date) + " )) AS tmp INNER JOIN (SELECT Max(`Num_Entree`) as num_entree, date, Entete_mvts_Code, type_mvt, type_bon FROM " + db_name + ".detail_mvts "
                    + "WHERE `Produit_Code`= '" + produit_code + "' AND lot = '" + lot + "' GROUP BY Entete_mvts_Code, type_mvt, type_bon ) AS d \n"
                    + "ON tmp.Entete_mvts_Code = d.`Entete_mvts_Code` AND tmp.type_mvt = d.type_mvt AND tmp.type_bon = d.type_bon AND tmp.date = d.date ";

            ResultSet rs = st.executeQuery(req);
            if (rs.next()) {
                cmp = rs.getDouble("cmp");
            } else {

                String sql = "";

                if (Format.getString(lot).equals("")) {
                    sql = "SELECT Sum(Prix*Qte)/Sum(Qte) AS Prix  FROM " + db_name + ".`inventaire_debut` WHERE `Produit_Code`='" + produit_code + "'  ";
                } else {
                    sql = "SELECT Prix FROM " + db_name + ".`inventaire_debut` WHERE `Produit_Code`='" + produit_code + "'  and  `Lot`='" + lot + "' ";
                }

                ResultSet set = st.executeQuery(sql);

                if (set.next()) {
                    cmp = set.getDouble("Prix");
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

        return cmp;

    }

    @Override
    public synchronized List<Detail_mouvement> getList_produit(String machine, String Code_Produit, String date, String NB, String CodeM, String type_m, String type_b) throws RemoteException {
        List<Detail_mouvement> res = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String sql = "SELECT * FROM " + NB + ".`detail_mvts` WHERE  date >=" + date + " AND `Produit_Code` = '" + Code_Produit + "'"
                    + "and !(`Entete_mvts_Code`='" + CodeM + "' and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "') ";
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                res.add(new Detail_mouvement(rs.getString("Entete_mvts_Code"), rs.getString("Produit_Code"), rs.getString("Type_mvt"), rs.getString("Type_bon"), rs.getString("Date"), rs.getDouble("Quantite"), rs.getString("Lot"), rs.getDouble("Prix"), rs.getDouble("Valeur"), rs.getDouble("T_TVA"), rs.getDouble("TVA"), rs.getDouble("Cmp"), rs.getDouble("Stock"), rs.getInt("Num_Entree"), rs.getString("Ref"), rs.getDouble("UG"), rs.getDouble("RABAIS")));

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

        return res;

    }

    @Override
    public synchronized int Insert_transfert(String machine, Transfert tran, String NB) throws RemoteException {
        String req1, req2;
        int res = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            req1 = "INSERT INTO " + NB + ".`trensfert`(`Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`, `Magasin_Source`, `Magasin_dest`, `Quantite`, `CMP`, `Date`, `Quantite_Source`, `Quantite_Dest`, num_entree) VALUES "
                    + "('" + tran.getId() + "' ,'" + tran.getTypeM() + "','" + tran.getTypeB() + "' ,'" + tran.getCode_pro() + "', "
                    + "'" + tran.getLot() + "' ,'" + tran.getMagsin_s() + "' ,'" + tran.getMagasin_Dest() + "' ,'" + tran.getQte() + "' , '" + tran.getCMP() + "' , "
                    + "" + Format.format(tran.getDate()) + " ,'" + tran.getQte_s() + "' ,'" + tran.getQte_dest() + "', '0')";
            res = st.executeUpdate(req1);

            // Partie 2 Historiques de transfert
            req2 = ("INSERT INTO   " + NB + ".`historique_transfert`(`Id_Transfert`, `type_mvt`, `type_bon`, `produit_code`, `lot`, `Magasin_Src`, `Magasin_Des`,"
                    + " `Qte`, `CMP`, `Date`, `Qte_Src`, `Qte_Des`, `Ref`, `Date_Saisie`, `User`, `Mahcine`, `MAJ`)"
                    + " VALUES ('" + tran.getId() + "' ,'" + tran.getTypeM() + "','" + tran.getTypeB() + "', '" + tran.getCode_pro() + "', "
                    + "'" + tran.getLot() + "' , '" + tran.getMagsin_s() + "' ,'" + tran.getMagasin_Dest() + "' , '" + tran.getQte() + "' , '" + tran.getCMP() + "' , "
                    + Format.format(tran.getDate()) + " ,'" + tran.getQte_s() + "' , '" + tran.getQte_dest() + "', '', " + Format.add_date_bd("" + tran.getDate_Saisie())
                    + ",'" + tran.getUser() + "',\n'" + tran.getMachine() + "','" + tran.getMAJ() + "'  ) ");

            st.executeUpdate(req2);
        } catch (Exception e) {
            res = -1;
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

}
