package Service;

import Connexion.Connexion_Imp;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public synchronized boolean isNegative_Stock_before(String machine, String db_name, String code, double qte, String code_mag, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        boolean bol = false;
        double some_e = 0, somme_s = 0, some_TS = 0, Some_TD = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String sql = "";
            if (outil.getString(lot).equals("")) {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) as some_e , "
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0) as some_s ,"
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T'   ,`Quantite`,0)),0) as some_TS ,"
                        + " ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some_TD"
                        + " FROM " + db_name + ".`trensfert` WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "'  "
                        + "and `Date` <= " + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')  "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";

            } else {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) as some_e ,"
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0) as some_s ,"
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T'  ,`Quantite`,0)),0) as some_TS ,"
                        + " ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some_TD"
                        + " FROM " + db_name + ".`trensfert` WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "' and lot='" + lot + "'  "
                        + "and `Date` <=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            ResultSet rs = st.executeQuery(sql);
            if (rs.next()) {
                some_e = rs.getDouble("some_e");
                somme_s = rs.getDouble("some_s");
                some_TS = rs.getDouble("some_TS");
                Some_TD = rs.getDouble("some_TD");
                if (outil.getString(lot).equals("")) {
                    rs = st.executeQuery("SELECT ifnull(Sum(qte),0) as qte FROM " + db_name + ".`inventaire_debut` WHERE Magasin_Code='" + code_mag + "' and `Produit_Code`='" + code + "'  ");
                } else {
                    rs = st.executeQuery("SELECT ifnull(Sum(qte),0) as qte FROM " + db_name + ".`inventaire_debut` WHERE Magasin_Code='" + code_mag + "' and `Produit_Code`='" + code + "'  and  `Lot`='" + lot + "' ");
                }
                if (rs.next()) {
                    some_e += rs.getDouble("qte");
                }
            }
            double s = 0;
            if (outil.getString(lot).equals("")) {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) - "
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0)  - "
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T' ,`Quantite`,0)),0) + "
                        + "ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some"
                        + "     FROM " + db_name + ".`trensfert`"
                        + "   WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "' "
                        + "   and `Date` >" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')  "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            } else {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) - "
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0) - "
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T'  ,`Quantite`,0)),0) + "
                        + "ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some "
                        + "      FROM " + db_name + ".`trensfert` WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "' and lot='" + lot + "' "
                        + "   and `Date` >" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and  (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            rs = st.executeQuery(sql);
            if (rs.next()) {
                s = rs.getDouble("some");
            }
            ResultSet rs1 = st.executeQuery("SELECT ifnull(sum(`qte`),0) as qte FROM " + db_name + ".`reservation` WHERE `code_produit`='" + code + "' and `lot`='" + outil.getString(lot) + "'");
            double somme_resr = 0;
            if (rs1.next()) {
                somme_resr = rs1.getDouble("qte");
            }

            // An entry adds to the stock, so its quantity counts negatively here
            if (type_m.equals("E")) {
                qte = -qte;
            }
            // Stock up to the date plus later movements, less the moved and reserved quantities, rounded to 2 decimals
            if ((Math.round((some_e - somme_s - some_TS + Some_TD - qte + s - somme_resr) * 100.0) / 100.0) < 0) {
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
    public synchronized boolean isNegative_StockGloble(String machine, String db_name, String code, double qte, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        boolean bol = false;
        double some_e = 0, somme_s = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = null;
            String sql = "";
            if (outil.getString(lot).equals("")) {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s FROM " + db_name + ".`trensfert`  "
                        + "WHERE `Produit_Code`='" + code + "'  and `Date` <=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";

            } else {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s FROM " + db_name + ".`trensfert`  "
                        + "WHERE `Produit_Code`='" + code + "' and lot='" + lot + "'  and `Date` <=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            rs = st.executeQuery(sql);
            if (rs.next()) {
                some_e = rs.getDouble("some_e");
                somme_s = rs.getDouble("some_s");
                rs = st.executeQuery("SELECT Sum(qte)  as qte  FROM " + db_name + ".`inventaire_debut` WHERE  `Produit_Code`='" + code + "'  and  `Lot`='" + lot + "' ");
                if (rs.next()) {
                    some_e += rs.getDouble("qte");
                }
            }
            double s = 0;
            if (outil.getString(lot).equals("")) {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) - sum(if(`Type_mouv`='S',`Quantite`,0)) as some  FROM " + db_name + ".`trensfert` "
                        + "WHERE `Produit_Code`='" + code + "'  and `Date` >=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            } else {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) - sum(if(`Type_mouv`='S',`Quantite`,0)) as some  FROM " + db_name + ".`trensfert` "
                        + "WHERE `Produit_Code`='" + code + "' and lot='" + lot + "'  and `Date` >=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            rs = st.executeQuery(sql);
            if (rs.next()) {
                s = rs.getDouble("some");
            }
            ResultSet rs1 = st.executeQuery("SELECT sum(`qte`) as qte  FROM " + db_name + ".`reservation` WHERE `code_produit`='" + code + "' and `lot`='" + outil.getString(lot) + "'");
            double somme_resr = 0;
            if (rs1.next()) {
                somme_resr = rs1.getDouble("qte");
            }
            if ((some_e - somme_s - qte - s - somme_resr) < 0) {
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
    public synchronized double getQtepre_Tran(String machine, String NB, String codeE, String code_pro, String lot) throws RemoteException {
        Statement st = null;
        double qte = 0;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT SUM(`Quantite`) AS qte  FROM " + NB + ".`trensfert` "
                    + "WHERE `Id_Trensfert`='" + codeE + "' and `Type_mouv`='T' and `Produit_Code`='" + code_pro + "' and `lot`='" + lot + "'");
            if (res.next()) {
                qte = res.getDouble("qte");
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
        return qte;
    }

    @Override
    public synchronized double getStock_Max_Magasin(String machine, String db_name, String code, String code_mag,
            String date, String lot, String id, String type_m, String type_b, String type, double nbreDecimal)
            throws RemoteException {
        double Stock = 0;
        double some_e = 0, somme_s = 0, some_TS = 0, Some_TD = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            lot = outil.getString(lot);
            String SQL = "";
            System.out.println(" type "+type);
            // FIFO and LIFO count every lot of the product; other types count only the given lot
            if (type.equals("FIFO") || type.equals("LIFO")) {
                SQL = "SELECT  ROUND(IFNULL(SUM(tmp.qte) ,  0), "+nbreDecimal+")  AS somme FROM\n"
                        + "\n"
                        + "(SELECT \n"
                        + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source = '' AND Magasin_dest = '" + code_mag + "' \n"
                        + "AND Produit_Code = '" + code + "'  \n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "UNION All\n"
                        + "\n"
                        + "SELECT SUM(`Qte`) AS qte\n"
                        + "FROM " + db_name + ".`inventaire_debut` \n"
                        + "WHERE Produit_Code = '" + code + "'   AND magasin_code ='" + code_mag + "'\n"
                        + "GROUP BY `Produit_Code`, `Lot`\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source !='' AND Magasin_dest = '" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  \n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source ='" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  \n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot) AS tmp";
            } else {
                SQL = "SELECT ROUND(IFNULL(SUM(tmp.qte) ,  0), "+nbreDecimal+") AS somme FROM\n"
                        + "\n"
                        + "(SELECT \n"
                        + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source = '' AND Magasin_dest = '" + code_mag + "' \n"
                        + "AND Produit_Code = '" + code + "'  and  `Lot`='" + lot + "'\n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "UNION All\n"
                        + "\n"
                        + "SELECT SUM(`Qte`) AS qte\n"
                        + "FROM " + db_name + ".`inventaire_debut` \n"
                        + "WHERE Produit_Code = '" + code + "'  and  `Lot`='" + lot + "' AND magasin_code ='" + code_mag + "'\n"
                        + "GROUP BY `Produit_Code`, `Lot`\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source !='' AND Magasin_dest = '" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  and  `Lot`='" + lot + "'\n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source ='" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  and  `Lot`='" + lot + "'\n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot) AS tmp";
            }
            System.out.println(" SQL"+SQL);
            ResultSet rs = st.executeQuery(SQL);
            if (rs.next()) {
                Stock = rs.getDouble("somme");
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
        return Stock;
    }

}
