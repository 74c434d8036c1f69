package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote{
     Connexion_Imp stub = new Connexion_Imp();
     Format help = new Format();

    @Override
    public synchronized int Regler_F(String machine, String db_name, List<Reglement> reglements) throws RemoteException {
        int res=0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            for(int i=0;i<reglements.size();i++){
                reglements.get(i).setMAJ("C");
                res=st.executeUpdate("INSERT INTO "+db_name+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece`) "
                    + "SELECT * FROM ( SELECT '"+reglements.get(i).getId_Bnk()+"' AS a, '"+reglements.get(i).getFc_code()+"' as b, '"+reglements.get(i).getCode_facture()+"' as c,'"+reglements.get(i).getType_mvt()+"' as d, '"+reglements.get(i).getType_bon()+"' as e, '"+reglements.get(i).getMontant_reg()+"' as f,"
                            + "'"+reglements.get(i).getMod_reg()+"' as g, "+reglements.get(i).getDate_reg()+" as h , "+reglements.get(i).getHeure()+" as i,'"+reglements.get(i).getMoney()+"' as j, '"+help.getChaineWithoutCharSpecial(reglements.get(i).getCode_piece())+"' as k) as tmp "
                            + "WHERE NOT EXISTS (select * from "+db_name+".reglement_bon WHERE `Entete_mvts_Code` = '"+reglements.get(i).getCode_facture()+"' and type_mvts = '"+reglements.get(i).getType_mvt()+"' AND type_bon = '"+reglements.get(i).getType_bon()+"')");
                if(res>0){
                    res=st.executeUpdate("INSERT INTO  "+db_name+".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) "
                            + "VALUES ('"+reglements.get(i).getCode_facture()+"','"+reglements.get(i).getType_mvt()+"','"+reglements.get(i).getType_bon()+"', '"+reglements.get(i).getFc_code()+"',"+reglements.get(i).getDate_reg()+",'"+reglements.get(i).getMontant_reg()+"', "
                            + "'"+reglements.get(i).getMoney()+"' ,'"+reglements.get(i).getMod_reg()+"','"+reglements.get(i).getId_Bnk()+"', '"+help.getChaineWithoutCharSpecial(reglements.get(i).getCode_piece())+"','"+reglements.get(i).getType_Reg()+"', '"+reglements.get(i).getUser_name()+"','"+reglements.get(i).getMachine()+"',"
                            + "'"+reglements.get(i).getMAJ()+"',"+help.add_date_bd(reglements.get(i).getDate_saisi())+")");
                }
            }
        }
        catch(Exception e){
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        } 
        return res;
    }

    public synchronized int Update(String machine, String db_name,String type_mvt ,Client obj) throws RemoteException {
        int res=0;
        Statement st=null;
        try{
          st=stub.getCnx2(machine).createStatement();
          if(type_mvt.equals("S")){
             res=st.executeUpdate("UPDATE "+db_name+".`client` "
                    + "SET `Solde_BL`='"+obj.getSB()+"' "
                    + ", `Solde_FC`='"+obj.getSF()+"' "
                    + "where `Client_Code`='"+obj.getCode()+"'");
          }
          if(type_mvt.equals("E")){
             res=st.executeUpdate("UPDATE "+db_name+".`fournisseur` "
                    + "SET `Solde_BL`='"+obj.getSB()+"' "
                    + ", `Solde_FC`= '"+obj.getSF()+"' "
                    + "where `Code`='"+obj.getCode()+"'  ");
          }
        }
        catch(Exception e){
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }
    @Override
    public   synchronized int SupprimerReglementCharge(String machine,String db_name,String code,String codeColla) throws RemoteException {
        int rs=0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            rs=st.executeUpdate("DELETE FROM "+db_name+".`reglement_bon`  WHERE `Entete_mvts_Code`='"+code+"' and  Type_Mvts ='E' and Type_Bon ='charge'  and Code_FC ='"+codeColla.trim()+"' ");
        }
        catch(Exception ex){
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    @Override
    public   synchronized int Supprimer_regl_Bon(String machine,String db_name,String code) throws RemoteException {
        int rs=0;
        String code_mvt="";
        String type_mvt="";
        String type_bon="";
        int co = 0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            ResultSet rs1=st.executeQuery("select count(b.`Id_Reg`) as co,b.`Entete_mvts_Code`,b.`Type_Mvts` , b.`Type_Bon` from "+db_name+".reglement_bon as b\n"
                                                +"inner join(\n"
                                                +"SELECT `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon` ,`Id_Reg` FROM "+db_name+".`reglement_bon` WHERE `Id_Reg` ='"+code+"') as tmp\n"
                                                + "where b.`Mode_Reg` ='EAT' and b.`Entete_mvts_Code`=tmp.`Entete_mvts_Code` AND b.`Type_Mvts`= tmp.`Type_Mvts` AND b.`Type_Bon` = tmp.`Type_Bon` ");
            if(rs1.next()){
                code_mvt = rs1.getString("Entete_mvts_Code");
                type_mvt = rs1.getString("Type_Mvts");
                type_bon = rs1.getString("Type_Bon");
                co = rs1.getInt("co");
            }
            rs=st.executeUpdate("DELETE FROM "+db_name+".`reglement_bon` WHERE `Id_Reg`='"+code+"'");
            // The last EAT payment of the document is gone: reset its stamp
            if(rs > 0 && co == 1){
                st.executeUpdate("UPDATE "+db_name+".`entete_mvts` SET `Timbre` = 0 where `Code` = '"+code_mvt+"' and `Type_mvt` = '"+type_mvt+"' and `Type_bon` = '"+type_bon+"'");
            }
        }
        catch(Exception ex){
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    
    
    @Override
    public   synchronized int Supprimer(String machine,String db_name,String code,String code_fc,String type_mvts) throws RemoteException {
        int rs=0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            st.executeUpdate("DELETE FROM "+db_name+".`reglement` "
                            + "WHERE `Id_Reg`='"+code+"'  and fc_code='"+code_fc+"'  and  `Type_mvts`  ='"+type_mvts+"'");
             }
        catch(Exception ex){
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    @Override
    public   synchronized int  Insert_Reglement_E(String machine,String db_name,Reglement obj, boolean bol) throws RemoteException {
        int rs=0;
        String MAJ ="C";
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            rs = st.executeUpdate("INSERT INTO "+db_name+".`reglement`(`Id_Reg`,`Banques_Id_Banque`, `FC_Code`, `Montant`, `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`,`Heure`,`Type_Reg`,`code_piece`, `Banque_Client`,`Date_Echeance_Cheque` , motif ) "
                            + "SELECT * "
                            + "FROM (SELECT '"+obj.getId_reg()+"' AS a,'"+obj.getId_Bnk()+"' AS b, '"+obj.getFc_code()+"' AS c, '"+obj.getMontant_reg()+"' AS d, '"+obj.getMod_reg()+"' AS e, '"+obj.getObs()+"' AS f , '"+obj.getType_mvt()+"' AS g , "
                                + "'"+obj.getMoney()+"' AS h,'"+obj.getType_bon()+"' AS i,"+obj.getDate_reg()+" AS j,"+obj.getHeure()+" AS k , '"+obj.getType_Reg()+"' as l  , '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' as m , "
                                + "'"+help.getChaineWithoutCharSpecial(obj.getBanque_client())+"' as n , "+help.format(obj.getDate_echeance_date())+"  as x , '"+help.getChaineWithoutCharSpecial(obj.getMotif())+"' as motif  ) AS tmp "
                            + "WHERE NOT EXISTS(SELECT * FROM "+db_name+".`reglement` WHERE Id_Reg = '"+obj.getId_reg()+"'  and  `Type_mvts` ='"+obj.getType_mvt()+"' and FC_Code ='"+obj.getFc_code()+"')");
            // Nothing inserted: the payment already exists, so update it
            if(rs==0){
                MAJ = "M";
                rs = st.executeUpdate("UPDATE "+db_name+".`reglement` SET `Banques_Id_Banque`='"+obj.getId_Bnk()+"' ,`Montant`='"+obj.getMontant_reg()+"',`Mode_Reg`='"+obj.getMod_reg()+"',`OBS`='"+obj.getObs()+"',`monnaie`='"+obj.getMoney()+"',`date`="+obj.getDate_reg()+",`Heure`= "+obj.getHeure()+""
                                   + " ,Type_Reg ='"+obj.getType_Reg()+"' ,type_bon='"+obj.getType_bon()+"' , code_piece = '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' ,"
                                   +"  `Banque_Client` ='"+help.getChaineWithoutCharSpecial(obj.getBanque_client())+"',  `Date_Echeance_Cheque`  ="+obj.getDate_echeance_date()+" ,   motif = '"+help.getChaineWithoutCharSpecial(obj.getMotif())+"' "
                                   + "  WHERE `Id_Reg`='"+obj.getId_reg()+"'      and Type_mvts='"+obj.getType_mvt()+"' and FC_Code ='"+obj.getFc_code()+"'");
             }
            if(bol){
               st.executeUpdate("INSERT INTO "+db_name+".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`,"
                               +" `machine`, `MAJ`, `date_saisi`) values   \n"
                               +"( '"+obj.getId_reg()+"','"+obj.getType_mvt()+"','"+obj.getType_bon()+"','"+obj.getFc_code()+"',"+obj.getDate_reg()+",'"+obj.getMontant_reg()+"','"+obj.getMoney()+"',"
                               +"'"+obj.getMod_reg()+"','"+obj.getId_Bnk()+"' ,\n"
                               + " '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"',  '"+obj.getType_Reg()+"', '"+obj.getUser_name()+"','"+obj.getMachine()+"','"+MAJ+"' ,"
                               +""+help.add_date_bd(obj.getDate_saisi())+" ) ");
             }
           }
        catch(Exception ex){
            rs=-1;
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    } 
        
}
