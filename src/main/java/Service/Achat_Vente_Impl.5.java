package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format help = new Format();

    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public synchronized List<Reglement> getList_Avance(String machine, String db_name, String code_FC, String type_mouv, String type_bon) throws RemoteException {
        List<Reglement> list = new ArrayList<>();
        PreparedStatement st = null;
        ResultSet rs5;
        try {
            String req = "";
            if (type_bon.equals("Tout")) {
                req = "SELECT b.Id_Reg ,b.Montant as somme,b.date, b.type_bon,"
                        + "b.`Banques_Id_Banque`,b.`Mode_Reg`,b.`Heure` FROM " + quoteIdentifier(db_name) + ".reglement as b "
                        + "where ( b.FC_Code=? and b.Type_mvts=? and ( b.type_bon='F' OR "
                        + " b.type_bon='BL') ) ORDER BY   cast(b.Id_Reg as UNSIGNED )ASC";
            } else if (type_bon.equals("F")) {
                req = "SELECT b.Id_Reg,b.Montant as somme,b.date, b.type_bon ,"
                        + "b.`Banques_Id_Banque`,b.`Mode_Reg`,b.`Heure` FROM " + quoteIdentifier(db_name) + ".reglement as b "
                        + "where  b.FC_Code=? and b.Type_mvts=?"
                        + " and  b.type_bon='F' ORDER BY   cast(b.Id_Reg as UNSIGNED) ASC ";

            } else if (type_bon.equals("BL")) {
                req = "SELECT b.Id_Reg ,b.Montant as somme,b.date, b.type_bon ,"
                        + "b.`Banques_Id_Banque`,b.`Mode_Reg`,b.`Heure` FROM " + quoteIdentifier(db_name) + ".reglement as b "
                        + "where  b.FC_Code=? and b.Type_mvts=?"
                        + " and  b.type_bon='BL' ORDER BY  cast(b.Id_Reg as UNSIGNED) ASC";

            }
            st = stub.getCnx2(machine).prepareStatement(req);
            st.setString(1, code_FC);
            st.setString(2, type_mouv);
            rs5 = st.executeQuery();
            while (rs5.next()) {
                Reglement obj2 = new Reglement();
                obj2.setCode_facture(rs5.getString("Id_Reg"));
                obj2.setType(rs5.getString("type_bon"));
                obj2.setDate_reg(rs5.getDate("date") + "");
                obj2.setMontant_reg(rs5.getDouble("somme"));
                obj2.setHeure((rs5.getString("Heure")));
                obj2.setMod_reg((rs5.getString("Mode_Reg")));
                obj2.setType_bon(rs5.getString("type_bon"));
                list.add(obj2);
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }

        }
        return list;
    }

    @Override
    public synchronized String get_Max_Code_Avance(String machine, String db_name, String code_FC, String type_mouv) throws RemoteException {
        ResultSet set = null;
        String max = "0";
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT max(cast(`Id_Reg` as UNSIGNED)) as max  FROM " + quoteIdentifier(db_name) + ".`reglement` WHERE "
                    + "`FC_Code`=? and `Type_mvts`=? and Type_Reg='Avance'");
            st.setString(1, code_FC);
            st.setString(2, type_mouv);
            set = st.executeQuery();
            if (set.next()) {
                if (help.getString(set.getString("max")).trim().equals("")) {
                    max = "0";
                } else {
                    max = set.getString("max");
                }
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {

            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }

        }
        return max;
    }

    public synchronized Entete_Achat_vente getAnSold_r(String machine, String BD, String Type_m, String code_fc, String date1) throws RemoteException {
        Entete_Achat_vente obj1 = new Entete_Achat_vente();
        ResultSet rs, rss;
        String req, req_An_Solde, select, from, left_outer = "";
        req_An_Solde = req = select = from = "";
        PreparedStatement st = null;
        PreparedStatement st_An_Solde = null;
        try {

            if (Type_m.equals("S") || Type_m.equals("V")) {
                // vente
                req_An_Solde = "select c.`An_Solde_Bl` as An_Solde_Bl ,c.`An_Solde_F` as  An_Solde_F \n"
                    + "from " + quoteIdentifier(BD) + ". `client`  as c \n"
                    + "where `Client_Code`=?   ";
                select = "   code_f   as code , c.`Raison`  as raison ,c.`An_Solde_Bl` as An_Solde_Bl ,c.`An_Solde_F` as  An_Solde_F ,";
                from = "left outer join " + quoteIdentifier(BD) + ". `client`  as c  on a.code_fc=c.client_code ";
            } else if (Type_m.equals("E") || Type_m.equals("A")) {
                // Achat
                req_An_Solde = "SELECT `An_Solde_Bl`, `An_Solde_F` FROM " + quoteIdentifier(BD) + ".`fournisseur` WHERE `Code` = ?";
                from = "left outer join " + quoteIdentifier(BD) + ". `fournisseur`  as f   on a.code_fc= f.code  ";
                select = "  client_code as code ,  f.`Raison`  as raison ,f.`An_Solde_Bl` as An_Solde_Bl ,f.`An_Solde_F` as  An_Solde_F , ";
                left_outer = "   left outer join " + quoteIdentifier(BD) + " .client  as c on  f.code=  c.code_f ";

            }
            if (!req_An_Solde.trim().equals("")) {
                st_An_Solde = stub.getCnx2(machine).prepareStatement(req_An_Solde);
                st_An_Solde.setString(1, code_fc);
                rss = st_An_Solde.executeQuery();
                if (rss.next()) {
                    obj1.setA_solde_F(rss.getDouble("An_Solde_F"));
                    obj1.setA_solde_BL(rss.getDouble("An_Solde_Bl"));
                }
            }
            String date_1 = "";
            if (!date1.equals("")) {
                date_1 = " date < " + date1 + "  and ";
            }
            req = "select "
                    + select
                    + "    sum(if(a.`Type_Bon`='F'   ,`ttc`,0) -  if(a.`Type_Bon`='FA'  ,`ttc`,0)) -sum(ifnull(tmp.some_F,0))  as somme_F,"
                    + "sum(if(a.`Type_Bon`='BL'   ,`ttc`,0) -  if(a.`Type_Bon`='BA'  ,`ttc`,0)) -sum(ifnull(tmp.some_BL,0)) as somme_BL \n"
                    + "from " + quoteIdentifier(BD) + ".`entete_mvts` as a  left outer join (SELECT  Entete_mvts_Code ,Type_Mvts,type_bon, "
                    + "sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)) as some_F,"
                    + "sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)) as some_BL\n"
                    + "FROM " + quoteIdentifier(BD) + ".`reglement_bon` \n"
                    + "where " + date_1 + "   `Code_FC`=? and `Type_Mvts`=?   \n"
                    + "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`) as tmp \n"
                    + "  on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n"
                    + from
                    + left_outer
                    + "where  " + date_1 + "   `Code_FC`=? and `Type_Mvt`=? ";
            if (!req.trim().equals("")) {
                st = stub.getCnx2(machine).prepareStatement(req);
                st.setString(1, code_fc);
                st.setString(2, Type_m);
                st.setString(3, code_fc);
                st.setString(4, Type_m);
                rs = st.executeQuery();

                if (rs.next()) {
                    obj1.setCode(rs.getString("Code"));
                    obj1.setDesignation(help.getChaineWithCharSpecial(rs.getString("Raison")));
                    obj1.setA_solde_F(rs.getDouble("somme_f") + obj1.getA_solde_F());
                    obj1.setA_solde_BL(rs.getDouble("somme_bl") + obj1.getA_solde_BL());

                }
                if (obj1 != null) {
                    obj1.setA_solde_F(obj1.getA_solde_F() - Get_Somme_Avance(machine, BD, code_fc, Type_m, "F", date1, "",false));
                    obj1.setA_solde_BL(obj1.getA_solde_BL() - Get_Somme_Avance(machine, BD, code_fc, Type_m, "BL", date1, "",false));
                }
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st_An_Solde != null) {
                try {
                    st_An_Solde.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }

        }
        return obj1;
    }

    @Override
    public synchronized Entete_Achat_vente Get_situation(String machine, String db_name, String code_FC, String type_mouv, String type_bon, String date1, String date2, String mag, boolean isDate_Bon_Reglement) throws RemoteException {
        Entete_Achat_vente obj1 = new Entete_Achat_vente();
        ResultSet rs2;
        String req = "";
        PreparedStatement st = null;
        try {
            List<String> params = new ArrayList<>();

            if (type_mouv.equals("V")) {
                type_mouv = "S";
            }
            obj1 = getAnSold(machine, db_name, type_mouv, code_FC, date1,isDate_Bon_Reglement);

            obj1.setAvance_F(Get_Somme_Avance(machine, db_name, code_FC, type_mouv, "F", date1, date2,false));
            obj1.setAvance_BL(Get_Somme_Avance(machine, db_name, code_FC, type_mouv, "BL", date1, date2,false));

            if (type_mouv.equals("V")) {
                type_mouv = "S";
            }

            if (isDate_Bon_Reglement) {
                String date = "";

                if (!date2.equals("")) {
                    if (!date1.equals("")) {
                        date = "and Date between " + date1 + " and " + date2 + " ";
                    } else {
                        date = "and Date <=" + date2 + " ";
                    }
                } else if (!date1.equals("")) {
                    date = "and Date >=" + date1 + " ";
                }

                String maga = "";
                params.add(type_mouv);
                params.add(code_FC);
                if (!mag.trim().equals("Tous")) {
                    maga += "and magasin_code = ?";
                    params.add(mag);
                }
                params.add(type_mouv);
                params.add(code_FC);
                req = "select lib, sum(facture)  as facture  , sum(fa) as fa  , sum(bl) as bl , sum(ba)  as ba , sum(reg_facture) as reg_facture , sum(reg_FA)  as reg_FA , sum(reg_BL)  as reg_BL , sum(reg_BA) as reg_BA from (SELECT \n"
                        + "round(sum(if((b.`Type_bon`='F')  ,b.`TTC`,0)),2) as facture ,\n"
                        + "round(sum(if((b.`Type_bon`='FA')  ,b.`TTC`,0)),2) as FA ,\n"
                        + "round(sum(if((b.`Type_bon`='BL') ,b.`TTC`,0)),2) as BL ,\n"
                        + "round(sum(if((b.`Type_bon`='BA'),b.`TTC`,0)),2) as BA ,\n"
                        + " Libelle_Client as lib  ,\n"
                        + " 0 as reg_facture  ,\n"
                        + " 0 as reg_FA , \n"
                        + " 0 as reg_BL , \n"
                        + " 0 as reg_BA  FROM " + quoteIdentifier(db_name) + ".entete_mvts as b \n"
                        + " where (b.Type_mvt=? and b.Code_FC=?) " + date + " " + maga
                        + " \n"
                        + " union all\n"
                        + " (SELECT   0 as facture ,\n"
                        + "0 as FA ,\n"
                        + "0 as BL ,\n"
                        + "0 as BA ,\n"
                        + " '' as lib ,\n"
                        + " round(sum(if((a.Type_Bon='F')  ,a.`Montant_Reg`,0)),2) as reg_facture ,round(sum(if((a.Type_Bon='FA')  ,a.`Montant_Reg`,0)),2) as reg_FA ,round(sum(if((a.`Type_Bon`='BL'),a.`Montant_Reg`,0)),2) as reg_BL ,round(sum(if((a.`Type_Bon`='BA')  ,a.`Montant_Reg`,0)),2) as reg_BA   \n"
                        + " from " + quoteIdentifier(db_name) + ".reglement_bon as a where (a.Type_Mvts=? and a.Code_FC=?) " + date + "  \n"
                        + "  )) as tmp  ";

            } else {
                req = "SELECT  a.entete_mvts_code , a.type_bon ,  round(sum(if((a.Type_Bon='F')  ,a.`Montant_Reg`,0)),2) as reg_facture ,round(sum(if((a.Type_Bon='FA')  ,a.`Montant_Reg`,0)),2) as reg_FA ,round(sum(if((a.`Type_Bon`='BL'),a.`Montant_Reg`,0)),2) as reg_BL ,round(sum(if((a.`Type_Bon`='BA')  ,a.`Montant_Reg`,0)),2) as reg_BA   "
                        + "from " + quoteIdentifier(db_name) + ".reglement_bon as a "
                        + "where (a.Type_Mvts=? and a.Code_FC=?) ";
                params.add(type_mouv);
                params.add(code_FC);

                if (!date2.equals("")) {
                    if (!date1.equals("")) {
                        req += "and Date between " + date1 + " and " + date2 + " ";
                    } else {
                        req += "and Date <=" + date2 + " ";
                    }
                } else if (!date1.equals("")) {
                    req += "and Date >=" + date1 + " ";
                }

                req += " group by  a.entete_mvts_code , a.type_bon ";
                // the payments per document are joined onto the documents themselves
                req = "SELECT  round(sum(if((b.`Type_bon`='F')  ,b.`TTC`,0)),2) as facture ,round(sum(if((b.`Type_bon`='FA')  ,b.`TTC`,0)),2) as FA ,round(sum(if((b.`Type_bon`='BL') ,b.`TTC`,0)),2) as BL ,round(sum(if((b.`Type_bon`='BA'),b.`TTC`,0)),2) as BA , Libelle_Client as lib  ,  sum(ifnull(reg_facture , 0)) as reg_facture  ,sum(ifnull(reg_FA, 0)) as reg_FA ,  sum(ifnull(reg_BL,0)) as reg_BL , sum(ifnull(reg_BA , 0)) as reg_BA  "
                        + "FROM " + quoteIdentifier(db_name) + ".entete_mvts as b  left outer join (" + req + ") as a on a. entete_mvts_code = b.code and a.type_bon = b.type_bon    "
                        + "where (b.Type_mvt=? and b.Code_FC=?)  ";
                params.add(type_mouv);
                params.add(code_FC);
                if (!date2.equals("")) {
                    if (!date1.equals("")) {
                        req += "and b.Date between " + date1 + " and " + date2 + " ";
                    } else {
                        req += "and b.Date <=" + date2 + " ";
                    }
                } else if (!date1.equals("")) {

                    req += "and Date >=" + date1 + " ";

                }
                if (!mag.trim().equals("Tous")) {
                    req += "and magasin_code = ?";
                    params.add(mag);
                }
            }
            st = stub.getCnx2(machine).prepareStatement(req);
            for (int i = 0; i < params.size(); i++) {
                st.setString(i + 1, params.get(i));
            }
            rs2 = st.executeQuery();

            if (rs2.next()) {
                if (help.getString(obj1.getDesignation()).equalsIgnoreCase("")) {
                    obj1.setDesignation(rs2.getString("lib"));
                }
                if (type_bon.equals("Tout")) {
                    obj1.setFacture(rs2.getDouble("facture"));
                    obj1.setAvoir_facture_F(rs2.getDouble("FA"));

                    obj1.setBL(rs2.getDouble("BL"));
                    obj1.setAvoir_facture_BL(rs2.getDouble("BA"));

                    obj1.setRegl_facture_F(rs2.getDouble("reg_facture"));
                    obj1.setRegle_avoir_F(rs2.getDouble("reg_FA"));

                    obj1.setRegl_facture_BL(rs2.getDouble("reg_BL"));
                    obj1.setRegle_avoir_BL(rs2.getDouble("reg_BA"));
                }

                if (type_bon.equals("F")) {
                    obj1.setFacture(rs2.getDouble("facture"));
                    obj1.setAvoir_facture_F(rs2.getDouble("FA"));

                    obj1.setBL(0);
                    obj1.setAvoir_facture_BL(0);

                    obj1.setRegl_facture_F(rs2.getDouble("reg_facture"));
                    obj1.setRegle_avoir_F(rs2.getDouble("reg_FA"));

                    obj1.setRegl_facture_BL(0);
                    obj1.setRegle_avoir_BL(0);
                }

                if (type_bon.equals("BL")) {
                    obj1.setBL(rs2.getDouble("BL"));
                    obj1.setAvoir_facture_BL(rs2.getDouble("BA"));

                    obj1.setFacture(0);
                    obj1.setAvoir_facture_F(0);

                    obj1.setRegl_facture_BL(rs2.getDouble("reg_BL"));
                    obj1.setRegle_avoir_BL(rs2.getDouble("reg_BA"));

                    obj1.setRegl_facture_F(0);
                    obj1.setRegle_avoir_F(0);
                }

            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }

        }
        return obj1;
    }
}
