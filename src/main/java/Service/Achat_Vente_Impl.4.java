package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Numerotation;
import QuaroRo.Reglement;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format help = new Format();
    
    @Override
    public synchronized int Insert_Reglement(String machine,String db_name, Reglement obj,
            Reglement obj1, String mod, boolean bol,Numerotation Num) throws RemoteException {

        int rs = 0;
        Statement st = null;
        String MAJ = "C";

        try {
            st = stub.getCnx2(machine).createStatement();

            rs = st.executeUpdate("INSERT INTO " + db_name + ".`reglement`(`Id_Reg`,`Banques_Id_Banque`, "
                    + "`FC_Code`, `Montant`, `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`,`Heure`,`Type_Reg`,`code_piece` , motif ) "
                    + "SELECT * FROM "
                    + "(SELECT '" + obj.getId_reg() + "' AS a,'" + obj.getId_Bnk() + "' AS b, '" + obj.getFc_code()
                    + "' AS c, '" + obj.getMontant_reg() + "' AS d, '" + obj.getMod_reg() + "' AS e, '" + obj.getObs() + "' AS f , "
                    + "'" + obj.getType_mvt() + "' AS g , '" + obj.getMoney() + "' AS h,'" + obj.getType_bon() + "' AS i,"
                    + "" + obj.getDate_reg() + " AS j,"
                    + obj.getHeure() + " AS k , '" + obj.getType_Reg()+ "' as l  , '"
                    + help.getChaineWithoutCharSpecial(obj.getCode_piece())+ "' as m , '"+help.getChaineWithoutCharSpecial(obj.getMotif()) 
                    +"' as motif  ) AS tmp "
                    + "WHERE NOT EXISTS(SELECT * FROM " + db_name + ".`reglement` WHERE Id_Reg = '" + obj.getId_reg() + "' "
                    + " and  `Type_mvts` ='" + obj.getType_mvt() + "' and FC_Code ='" + obj.getFc_code() + "')");
            if (mod.equals("Versement") || mod.equals("Virement de fonds") || mod.equals("Transfert")) {

                rs = st.executeUpdate("INSERT INTO " + db_name + ".`reglement`(`Id_Reg`,`Banques_Id_Banque`, `FC_Code`, `Montant`,"
                        + " `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`,`Heure`,`Type_Reg`,`code_piece`, motif) "
                        + "SELECT * FROM "
                        + "(SELECT '" + obj.getId_reg() + "' AS a,'" + obj1.getId_Bnk() + "' AS b, '" + obj1.getFc_code()
                        + "' AS c, '" + obj1.getMontant_reg() + "' AS d, '" + obj1.getMod_reg() + "' AS e, '" + obj1.getObs() + "' AS f , "
                        + "'" + obj1.getType_mvt() + "' AS g , '" + obj1.getMoney() + "' AS h,'" + obj1.getType_bon() + "' AS i,"
                        + obj1.getDate_reg() + " AS j," + obj1.getHeure() + " AS k , '" + obj1.getType_Reg() 
                        + "' as l  , '"+help.getChaineWithoutCharSpecial(obj1.getCode_piece())+ "' as m ,'"+help.getChaineWithoutCharSpecial(obj.getMotif()) +"' as motif  ) AS tmp "
                        + "WHERE NOT EXISTS(SELECT * FROM " + db_name + ".`reglement` WHERE Id_Reg = '" + obj1.getId_reg() + "' "
                        + " and  `Type_mvts` ='" + obj1.getType_mvt() + "' and FC_Code ='" + obj1.getFc_code() + "')");

            }


            st.executeUpdate(new NumerotationAutomatique().getRequete_update(machine,db_name, Num));

            /*Mise a jour des reglement du bons */
            if (rs == 0) {

                MAJ = "M";
                System.out.println("UPDATE " + db_name + ".`reglement` SET `Banques_Id_Banque`='" + obj.getId_Bnk() + "' "
                        + ",`Montant`='" + obj.getMontant_reg() + "',`Mode_Reg`='" + obj.getMod_reg() + "',`OBS`='" + obj.getObs() + "',`monnaie`='" + obj.getMoney() + "'"
                        + ",`date`=" + obj.getDate_reg() + ",`Heure`= " + obj.getHeure() + " ,Type_Reg ='" + obj.getType_Reg() + "' "
                        + ",type_bon='" + obj.getType_bon() + "' , code_piece = '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' ,  motif ='"+ help.getChaineWithoutCharSpecial(obj.getMotif()) 
                        + "'    WHERE `Id_Reg`='" + obj.getId_reg() + "'  "
                        + "    and Type_mvts='" + obj.getType_mvt() + "' and FC_Code ='" + obj.getFc_code() + "'");

                rs = st.executeUpdate("UPDATE " + db_name + ".`reglement` SET `Banques_Id_Banque`='" + obj.getId_Bnk() + "' "
                        + ",`Montant`='" + obj.getMontant_reg() + "',`Mode_Reg`='" + obj.getMod_reg() + "',`OBS`='" + obj.getObs() + "',`monnaie`='" + obj.getMoney() + "'"
                        + ",`date`=" + obj.getDate_reg() + ",`Heure`= " + obj.getHeure() + " ,Type_Reg ='" + obj.getType_Reg() + "' "
                        + ",type_bon='" + obj.getType_bon() + "' , code_piece = '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' ,  motif ='"+help.getChaineWithoutCharSpecial(obj.getMotif()) + "'    WHERE `Id_Reg`='" + obj.getId_reg() + "'  "
                        + "    and Type_mvts='" + obj.getType_mvt() + "' and FC_Code ='" + obj.getFc_code() + "'");

                if (mod.equals("Versement") || mod.equals("Virement de fonds") || mod.equals("Transfert")) {
                    rs = st.executeUpdate("UPDATE " + db_name + ".`reglement` SET `Banques_Id_Banque`='" + obj1.getId_Bnk() + "' "
                            + ",`Montant`='" + obj1.getMontant_reg() + "',`Mode_Reg`='" + obj1.getMod_reg() + "',`OBS`='" + obj1.getObs() + "',`monnaie`='" + obj1.getMoney() + "'"
                            + ",`date`=" + obj1.getDate_reg() + ",`Heure`= " + obj1.getHeure() + " ,Type_Reg ='" + obj1.getType_Reg() + "' "
                            + ",type_bon='" + obj1.getType_bon() + "' , code_piece = '"+help.getChaineWithoutCharSpecial(obj1.getCode_piece()) +"' ,  motif ='"+help.getChaineWithoutCharSpecial(obj.getMotif())+ "'    WHERE `Id_Reg`='" + obj1.getId_reg() + "'  "
                            + "    and Type_mvts='" + obj1.getType_mvt() + "' and FC_Code ='" + obj1.getFc_code() + "'");

                }
            }

            if (bol) {
                st.executeUpdate("INSERT INTO " + db_name + ".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) values   \n"
                        + "( '" + obj.getId_reg() + "','" + obj.getType_mvt() + "','" + obj.getType_bon() + "','" + obj.getFc_code() + "'," + obj.getDate_reg() + ",'" + obj.getMontant_reg() + "'"
                        + ",'" + obj.getMoney() + "','" + obj.getMod_reg() + "','" + obj.getId_Bnk() + "' ,\n '" + help.getChaineWithoutCharSpecial(obj.getCode_piece()) + "',  '" + obj.getType_Reg() + "', '" + obj.getUser_name() + "'"
                        + ",'" + obj.getMachine() + "','" + MAJ + "' ," + help.add_date_bd(obj.getDate_saisi()) + " ) ");

                if (mod.equals("Versement") || mod.equals("Virement de fonds") || mod.equals("Transfert")) {

                    st.executeUpdate("INSERT INTO " + db_name + ".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) values   \n"
                            + "( '" + obj1.getId_reg() + "','" + obj1.getType_mvt() + "','" + obj1.getType_bon() + "','" + obj1.getFc_code() + "'," + obj1.getDate_reg() + ",'" + obj1.getMontant_reg() + "'"
                            + ",'" + obj1.getMoney() + "','" + obj1.getMod_reg() + "','" + obj1.getId_Bnk() + "' ,\n '" + help.getChaineWithoutCharSpecial(obj1.getCode_piece()) + "',  '" + obj1.getType_Reg() + "', '" + obj1.getUser_name() + "'"
                            + ",'" + obj1.getMachine() + "','" + MAJ + "' ," + help.add_date_bd(obj1.getDate_saisi()) + " ) ");
                }
            }

        } catch (Exception ex) {
            rs = -1;
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }

        }

        return rs;
    }

    @Override
    public synchronized List<Reglement> getReglement(String machine,String req) throws RemoteException {
       Statement st = null;
        Reglement reg = null;
        List<Reglement> lis = new ArrayList<>();

        try {

            st = stub.getCnx2(machine).createStatement();

            ResultSet res = st.executeQuery(req);

            while (res.next()) {
             reg = new Reglement();
             reg.setId_reg(res.getString("Id_Reg"));
             reg.setCode_piece(help.getChaineWithCharSpecial(res.getString("code_piece")));
             reg.setId_Bnk(res.getString("Banques_Id_Banque"));
             reg.setMod_reg(res.getString("Mode_Reg"));
             reg.setMoney(res.getDouble("monnaie"));
             reg.setMontant_reg(res.getDouble("montant"));
             reg.setCode_piece(res.getString("code_piece"));
             reg.setObs(help.getChaineWithCharSpecial(res.getString("OBS")));
             reg.setDate_reg(res.getString("date"));
             reg.setMotif(help.getChaineWithCharSpecial(res.getString("motif")));  
             lis.add(reg);
            }


        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return lis;
    }

    @Override
    public synchronized List<Reglement> getList_Reglements(String machine,String db_name, String code_F, String TYpe_Mvt, String Type_Bon, String code_FC) throws Exception {
        Statement st = null;
        String left = "";
        Reglement reg = null;
        List<Reglement> lis = new ArrayList<>();

        try {

            st = stub.getCnx2(machine).createStatement();
            
            if (TYpe_Mvt.equals("S")) {
                left = " left outer join " + db_name + ".client as b on a.code_fc = b.client_code  ";
            } else if (TYpe_Mvt.equals("E")) {
                left = " left outer join " + db_name + ".fournisseur as b on a.code_fc = b.code ";
            }

            ResultSet res = st.executeQuery("SELECT * FROM " + db_name + ". `reglement_bon` as a  " + left + "WHERE a.`Entete_mvts_Code`= '" + code_F + "'"
                    + "and a.`Type_Mvts`= '" + TYpe_Mvt + "'and a.`Type_Bon`= '" + Type_Bon + "'    and a.`Code_FC`='" + code_FC + "'");

            while (res.next()) {
                reg = new Reglement();
                reg.setIdReglementGlobale(res.getLong("idReglementGlobale"));
                reg.setMontant_reg(res.getDouble("Montant_Reg"));
                reg.setId_reg(res.getString("Id_Reg"));
                reg.setCode_piece(help.getChaineWithCharSpecial(res.getString("code_piece")));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque"));
                reg.setMoney(res.getDouble("monnaie"));
                reg.setDate_reg(res.getString("date"));
                reg.setHeure(res.getString("Heure"));
                reg.setDate_echeance_date(res.getString("Date_Echeance_Cheque"));
                reg.setBanque_client(res.getString("Banque_Client"));
                reg.setFc_code(res.getString("Code_FC") + "  " + res.getString("Raison"));

                lis.add(reg);

            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return lis;
    }



    @Override
    public synchronized double getMontant_TTC(String machine,String req) throws RemoteException {
        Statement st = null;
        ResultSet res = null;
        double montant = 0;

        try {

            st = stub.getCnx2(machine).createStatement();
            res = st.executeQuery(req);

            while (res.next()) {
                montant = res.getDouble("montant");
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return montant;
    }

    @Override
    public synchronized Reglement getAvance(String machine,String db_name, String code, String Code_fC, String type_mvts) throws RemoteException {
        Statement st = null;
        ResultSet res = null;
        Reglement detail = null;

        try {

            st = stub.getCnx2(machine).createStatement();
            res = st.executeQuery("SELECT * FROM " + db_name + ".`reglement` WHERE `Id_Reg`='" + code + "' and  `FC_Code`  ='" + Code_fC + "'   "
                    + "and  `Type_mvts`  ='" + type_mvts + "'");

            while (res.next()) {
                detail = new Reglement();

                detail.setMod_reg(res.getString("Mode_Reg"));
                detail.setId_Bnk(res.getString("Banques_Id_Banque"));
                detail.setMoney(res.getDouble("monnaie"));
                detail.setObs(res.getString("OBS"));
                detail.setType(res.getString("Type_Reg"));
                detail.setCode_facture(res.getString("Id_Reg"));
                detail.setFc_code(res.getString("FC_Code"));
                detail.setMontant_reg(res.getDouble("Montant"));
                detail.setType_mvt(res.getString("Type_mvts"));
                detail.setType_bon(res.getString("type_bon"));
                detail.setDate_reg("" + res.getDate("date"));
                detail.setHeure(res.getString("Heure"));
                detail.setCode_piece(res.getString("code_piece"));
                detail.setBanque_client(help.getChaineWithCharSpecial(res.getString("Banque_Client")));
                detail.setDate_echeance_date(help.format_bd("" + res.getDate("Date_Echeance_Cheque")));
                detail.setMotif(help.getChaineWithCharSpecial(res.getString("motif"))); 
                
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return detail;
    }

}
