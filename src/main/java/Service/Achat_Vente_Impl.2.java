package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Achat_Vente;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

// Remote methods that read purchase and sale lists and that post payments to the database.
public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote
{
    Connexion_Imp stub = new Connexion_Imp();
    Format          help = new Format();
    
    @Override
    public synchronized Achat_Vente Get_List(String machine,String db_name,String code_FC,String type_mouv,String type_bon,String date1,String date2,String code_mag ,boolean isDate_Bon_Reglement) throws RemoteException {
        Achat_Vente obj=new Achat_Vente();
        List<Detail_Achat_Vente> list=new ArrayList<>();
        String req="";
        Statement st=null;
        try {
            st=this.stub.getCnx2(machine).createStatement();
            String req1="",req2="",REQ_MAGA="";
            if(!code_mag.equalsIgnoreCase("Tous")) REQ_MAGA=" and magasin_code='"+code_mag+"'   ";
            String REQ_TYPE_BON="";
            System.out.println("*****************"+type_bon+"****************");
            if(type_bon.equalsIgnoreCase("Tout"))
                REQ_TYPE_BON="and (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  )";
            else if(type_bon.equalsIgnoreCase("F"))
                REQ_TYPE_BON="and ( b.Type_bon='F'  or  b.Type_bon='FA'   )";
            else if(type_bon.equalsIgnoreCase("BL"))
                REQ_TYPE_BON="and (b.Type_bon='BL' or  b.Type_bon='BA'  )";
            else if(type_bon.equalsIgnoreCase(""))
                REQ_TYPE_BON="and (b.Type_bon!='BL' AND b.Type_bon!='F'  AND  b.Type_bon!='FA' AND  b.Type_bon!='BA'  )";
            if(isDate_Bon_Reglement){
                String date_req="";
                if(!date2.equals("")){
                    if(!date1.equals("")) {
                        date_req+="and Date between "+date1+" and "+date2+"   ";
                    }
                    else
                        date_req+="and Date <= "+date2+"  ";
                }
                req="select  code , mag  , sum(ifnull(somme , 0)) as somme , date ,sum(age)  as age   , sum(ifnull(ttc,0))  as ttc ,type , bon ,date_echeance   from \n" +
                    "(SELECT b.`Code` as code ,  b.magasin_code as mag ,\n" +
                    " 0 as somme, \n" +
                    " b.`Date` as date ,dateDiff((select CURDATE()) , b.`Date`) as age ,\n" +
                    " if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` )as TTC  ,\n" +
                    " b.`Type_bon` as type, 'bon' as bon  , `Echeance` as date_echeance  \n" +
                    "FROM "+db_name+".entete_mvts as b  \n" +
                    "where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"'   "+REQ_TYPE_BON+" ) "+date_req+"  "+REQ_MAGA+" \n\n" +
                    "UNION  ALL \n\n" +
                    "select Entete_mvts_Code  as code , '' as mag ,  if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(`Montant_Reg`),sum(`Montant_Reg`) ) as somme , \n" +
                    "`Date` as date ,0 as age ,\n" +
                    "0 as TTC  ,\n" +
                    " b.`Type_bon` as type, 'reg' as bon  , '1200-01-01' as date_echeance \n" +
                    " from "+db_name+".reglement_bon as b \n" +
                    " where ( b.Code_FC='"+code_FC+"' and b.Type_Mvts='"+type_mouv+"'   "+REQ_TYPE_BON+" )  "+date_req+"  \n" +
                    " group by Entete_mvts_Code , Type_Mvts  , Type_Bon )  as tmp \n" +
                    " group by code , type\n" +
                    " union all \n" +
                    " SELECT b.Id_Reg as code ,'' as mag , b.Montant as somme,b.date as date , dateDiff((select CURDATE()) , b.`Date`) as age ,0 as TTC, b.type_bon  as type ,'avance' as bon  ,  '1200-01-01' as date_echeance   \n" +
                    "FROM "+db_name+".reglement as b  where ( b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"'   "+REQ_TYPE_BON+" )    "+   date_req+"  " +
                    " order by date ASC , type DESC, code ASC  ";
            }
            else{
                String  reg=   " select Entete_mvts_Code , Type_Mvts  , Type_Bon , sum( Montant_Reg ) as Montant_Reg  from "+db_name+".reglement_bon as b where ( b.Code_FC='"+code_FC+"' and b.Type_Mvts='"+type_mouv+"'  "+REQ_TYPE_BON+" ) ";
                if(!date2.equals("")){
                    if(!date1.equals("")) 
                        reg+="and b.Date between "+date1+" and "+date2+"   ";
                    else
                         reg+="and b.Date <= "+date2+"  ";
                }
                reg+="group by Entete_mvts_Code , Type_Mvts  , Type_Bon ";
                req1=" SELECT b.`Code` as code ,b.magasin_code as mag , if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme, b.`Date` as date ,dateDiff((select CURDATE()) , b.`Date`) as age , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` )as TTC  , b.`Type_bon` as type, 'bon' as bon  , `Echeance` as date_echeance   FROM "+db_name+".entete_mvts as b  left outer join ( "+reg+") as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code   where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"' "+REQ_MAGA+" "+REQ_TYPE_BON+" )";
                req2=" group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  ALL SELECT b.Id_Reg as code ,'' as mag , b.Montant as somme,b.date as date , dateDiff((select CURDATE()) , b.`Date`) as age ,0 as TTC, b.type_bon  as type ,'avance' as bon  ,  '1200-01-01' as date_echeance   FROM "+db_name+".reglement as b  where ( b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"'  "+REQ_TYPE_BON+" )   ";
                if(!date2.equals("")){
                    if(!date1.equals("")){ 
                        req1+="and b.Date between "+date1+" and "+date2+"   ";
                        req2+="and b.Date between "+date1+" and "+date2+" ";
                    }
                    else {
                        req1+="and b.Date <= "+date2+"  ";
                        req2+="and b.Date <= "+date2+" ";
                    }
                }
                req2+=" order by date ASC , type DESC, code ASC  ";
                req=req1+req2;
            }
            System.err.println("============================================"+req+"==========================================");
            ResultSet rs3    =st.executeQuery(req);
            while(rs3.next()){
                Detail_Achat_Vente obj2=new Detail_Achat_Vente();
                obj2.setCode_facture(rs3.getString("code"));
                obj2.setDate(rs3.getDate("date")+"");
                obj2.setAge(rs3.getInt("age"));
                obj2.setMontant(rs3.getDouble("TTC"));
                if(rs3.getString("bon").equals("avance")){
                    obj2.setAuto("Avance");
                    obj2.setType(rs3.getString("type"));
                }else
                {
                    obj2.setType(rs3.getString("type"));
                }
                
                
                obj2.setMon_reg(rs3.getDouble("somme"));
                obj2.setDate_echeance(rs3.getDate("date_echeance")+"");
                obj2.setType_m(rs3.getString("mag"));
                list.add(obj2);
            }
            obj.setL(list);
        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if(st !=null) st.close();
            } catch (Exception e) {
                this.help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return obj;
    }
    
    @Override
    public synchronized int Regler_Bon(String machine,String db_name, List<Reglement> l) throws RemoteException {
        int             res = 0;
        Statement st=null;
        try {
            st=this.stub.getCnx2(machine).createStatement();String SQL_Hitorique="",SQL_Insertion="";
            for(int i=0;i<l.size();i++)
            {    
                l.get(i).setMAJ("C");
                if(i==0){
                    SQL_Hitorique="INSERT INTO "+db_name+".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) VALUES "
                        + "('"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"', '"+l.get(i).getFc_code()+"',"+l.get(i).getDate_reg()+",'"+l.get(i).getMontant_reg()+"', '"+l.get(i).getMoney()+"' ,'"+l.get(i).getMod_reg()+"','"+l.get(i).getId_Bnk()+"', '"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"','"+l.get(i).getType_Reg()+"', '"+l.get(i).getUser_name()+"','"+l.get(i).getMachine()+"','"+l.get(i).getMAJ()+"',"+this.help.add_date_bd(l.get(i).getDate_saisi()) +")"
                    ;
                    SQL_Insertion= "INSERT INTO "+db_name+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece`, `Banque_Client`,`Date_Echeance_Cheque`,`montant_avance`,`Reglement_plus`) VALUES "
                                   + "('"+l.get(i).getId_Bnk()+"','"+l.get(i).getFc_code()+"','"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"','"+l.get(i).getMontant_reg()+"','"+l.get(i).getMod_reg()+"',"+l.get(i).getDate_reg()+","+l.get(i).getHeure()+",'"+l.get(i).getMoney()+"','"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"' ,'"+this.help.getChaineWithoutCharSpecial(l.get(i).getBanque_client())+"'  ,  "+this.help.format(l.get(i).getDate_echeance_date())+" , '"+l.get(i).getMontant_avance()+"' , "+l.get(i).isReglement_plus()+"        )"
                    ;
                }else{
                    SQL_Hitorique+=" , "
                        + "('"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"', '"+l.get(i).getFc_code()+"',"+l.get(i).getDate_reg()+",'"+l.get(i).getMontant_reg()+"', '"+l.get(i).getMoney()+"' ,'"+l.get(i).getMod_reg()+"','"+l.get(i).getId_Bnk()+"', '"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"','"+l.get(i).getType_Reg()+"', '"+l.get(i).getUser_name()+"','"+l.get(i).getMachine()+"','"+l.get(i).getMAJ()+"',"+this.help.add_date_bd(l.get(i).getDate_saisi()) +")"
                    ;
                    SQL_Insertion+=" ,('"+l.get(i).getId_Bnk()+"','"+l.get(i).getFc_code()+"','"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"','"+l.get(i).getMontant_reg()+"','"+l.get(i).getMod_reg()+"',"+l.get(i).getDate_reg()+","+l.get(i).getHeure()+",'"+l.get(i).getMoney()+"','"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"'   ,'"+this.help.getChaineWithoutCharSpecial(l.get(i).getBanque_client())+"'  ,  "+this.help.format(l.get(i).getDate_echeance_date())+" , '"+l.get(i).getMontant_avance()+"' , "+l.get(i).isReglement_plus()+" )";
                }
            }
            st.executeUpdate(SQL_Hitorique);
            st.executeUpdate(SQL_Insertion);
        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if(st !=null) st.close();
            } catch (Exception e) {
                this.help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public synchronized int Regler(String machine,String db_name, List<Reglement> l, boolean bol) throws RemoteException {
        int           res = 0;
        Statement st=null;
        try {
            st=this.stub.getCnx2(machine).createStatement();
            String SQL="";
            for(int i=0;i<l.size();i++)
            {    
                l.get(i).setMAJ("C");
                SQL= "INSERT INTO "+db_name+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece`) VALUES "
                    + "('"+l.get(i).getId_Bnk()+"','"+l.get(i).getFc_code()+"','"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"','"+l.get(i).getMontant_reg()+"','"+l.get(i).getMod_reg()+"',"+l.get(i).getDate_reg()+","+l.get(i).getHeure()+",'"+l.get(i).getMoney()+"','"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece().trim())+"')"
                ;
                res=st.executeUpdate(SQL);
            }               
            
        
        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if(st !=null) st.close();
            } catch (Exception e) {
                this.help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;
    }
    
}
