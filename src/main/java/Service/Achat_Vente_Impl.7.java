package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Achat_Vente;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Entete_Achat_vente;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format help = new Format();

    private PreparedStatement prepare(Connection cnx, String req, String Code_C, String Code_F) throws SQLException {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile(":code_[cf]\\b").matcher(req);
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            values.add(m.group().equals(":code_c") ? Code_C : Code_F);
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        PreparedStatement ps = cnx.prepareStatement(sql.toString());
        for (int i = 0; i < values.size(); i++) {
            ps.setString(i + 1, values.get(i));
        }
        return ps;
    }


    @Override
    public synchronized Achat_Vente Get_Situation_ClientIsF(String machine,String BD, String Code_C, String Code_F, String type_mvt, String type_bon, String Date1, String Date2, String mag, String caisse, String banq) throws RemoteException {
        Achat_Vente obj = new Achat_Vente();
        List<Detail_Achat_Vente> list = new ArrayList<>();
        Statement st = null;
        try {
            Entete_Achat_vente entet_Client = new Entete_Achat_vente();
            Entete_Achat_vente entet_fourni = new Entete_Achat_vente();



            st = stub.getCnx2(machine).createStatement();
            BD = "`" + BD.replace("`", "``") + "`";

            // opening balances of the client and the supplier before Date1
            String req = "";
            if (!mag.equals("Tous") && !mag.equals("") && !caisse.equals("Tous") && !caisse.equals("") && !banq.equals("Tous") && !banq.equals("")) {

                if (!mag.equals("Tous")) {
                    req = "select  "
                            + "client_code  as code,  " +
                            "c.`Raison`  as raison ,'S' as type ,ifnull(c.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Client_bl \n" +
                            ",ifnull(c.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_client_F \n" +
                            "from "+BD+". `client` as c   \n" +
                            "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                            "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) - sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                            "FROM "+BD+".`reglement_bon` \n" +
                            "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_c and `Type_Mvts`='S'   \n" +
                            "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                            "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                            "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_c and `Type_Mvts`='S' ) as t on t.code_fc= c.client_code \n" +
                            "left outer join  "+BD+".reglement  as rb on rb.fc_code = c.client_code \n" +
                            "where c.client_code=:code_c   and rb.date < " + this.help.format(Date1) + "\n\n\nunion all \n" +
                            "select  "
                            + "code  as code,  " +
                            "f.`Raison`  as raison ,'E' as type ,ifnull(f.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Fourni_bl \n" +
                            ",ifnull(f.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_fourni_F \n" +
                            "from "+BD+". `fournisseur` as f  \n" +
                            "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                            "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                            "FROM "+BD+".`reglement_bon` \n" +
                            "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_f and `Type_Mvts`='E'   \n" +
                            "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                            "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                            "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_f and `Type_Mvts`='E' ) as t on t.code_fc= f.code \n" +
                            "left outer join  "+BD+".reglement  as rb on rb.fc_code = f.code \n" +
                            "where f.code=:code_f and rb.date < " + this.help.format(Date1) + " ";
                }

            } else {

                req = "select  "
                        + "client_code  as code,  " +
                        "c.`Raison`  as raison ,'S' as type ,ifnull(c.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Client_bl \n" +
                        ",ifnull(c.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_client_F \n" +
                        "from "+BD+". `client` as c   \n" +
                        "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                        "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) - sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                        "FROM "+BD+".`reglement_bon` \n" +
                        "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_c and `Type_Mvts`='S'   \n" +
                        "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                        "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                        "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_c and `Type_Mvts`='S' ) as t on t.code_fc= c.client_code \n" +
                        "left outer join  "+BD+".reglement  as rb on rb.fc_code = c.client_code \n" +
                        "where c.client_code=:code_c   and rb.date < " + this.help.format(Date1) + "\n\n\nunion all \n\n\n\n" +
                        "select  "
                        + "code  as code,  " +
                        "f.`Raison`  as raison ,'E' as type ,ifnull(f.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Fourni_bl \n" +
                        ",ifnull(f.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_fourni_F \n" +
                        "from "+BD+". `fournisseur` as f  \n" +
                        "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                        "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                        "FROM "+BD+".`reglement_bon` \n" +
                        "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_f and `Type_Mvts`='E'   \n" +
                        "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                        "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                        "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_f and `Type_Mvts`='E' ) as t on t.code_fc= f.code \n" +
                        "left outer join  "+BD+".reglement  as rb on rb.fc_code = f.code \n" +
                        "where f.code=:code_f and rb.date < " + this.help.format(Date1) + " ";

            }

            System.out.println("\n\n 1 ---> " + req+" \n\n");
            PreparedStatement ps1 = prepare(st.getConnection(), req, Code_C, Code_F);
            ResultSet set = ps1.executeQuery();
            while (set.next()) {
                if (set.getString("type").equals("S")) {
                    if (Code_C.equals("")) {
                        entet_Client.setCode(set.getString("code"));
                    }
                    entet_Client.setDesignation(set.getString("raison"));
                    entet_Client.setA_solde_F(set.getDouble("somme_client_F"));
                    entet_Client.setA_solde_BL(set.getDouble("somme_Client_bl"));
                } else if (set.getString("type").equals("E")) {
                    if (Code_F.equals("")) {
                        entet_fourni.setCode(set.getString("code"));
                    }
                    entet_fourni.setDesignation(set.getString("raison"));
                    entet_fourni.setA_solde_F(set.getDouble("somme_client_F"));
                    entet_fourni.setA_solde_BL(set.getDouble("somme_Client_bl"));
                }
            }
            ps1.close();
            String req_date = "";
            if (!Date2.equals("")) {
                if (!Date1.equals("")) {
                    req_date = " Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                } else {
                    req_date = " Date <= " + this.help.format(Date2) + " ";
                }
            } else if (!Date1.equals("")) {
                req_date = " Date >=" + this.help.format(Date1) + " ";
            }

            req = "select sum(facture_client) as facture_client ,\n" +
                    "sum(FA_client) as FA_client ,\n" +
                    "sum(BL_Client) as BL_Client ,\n" +
                    "sum(BA_client) as BA_client, \n" +
                    "sum(facture_Fourni) as facture_Fourni ,\n" +
                    "sum(FA_Fourni) as FA_Fourni ,\n" +
                    "sum(BL_Fourni) as BL_Fourni ,\n" +
                    "sum(BA_Fourni) as BA_Fourni  ,\n" +
                    "\n" +
                    "sum(reg_facture_client) as reg_facture_client ,\n" +
                    "sum(reg_FA_client) as reg_FA_client ,\n" +
                    "sum(reg_BL_client) as reg_BL_client ,\n" +
                    "sum(reg_BA_client) as reg_BA_client , \n" +
                    "sum(reg_facture_Fourni) as reg_facture_Fourni ,\n" +
                    "sum(reg_FA_Fourni) as reg_FA_Fourni ,\n" +
                    "sum(reg_BL_Fourni ) as reg_BL_Fourni ,\n" +
                    "sum(reg_BA_Fourni)  as reg_BA_Fourni , \n" +
                    "sum(avance_client_f) as avance_client_f , \n" +
                    "sum(avance_client_bl) as avance_client_bl , \n" +
                    "sum(avance_fourni_f) as avance_fourni_f , \n" +
                    "sum(avance_fourni_bL) as avance_fourni_bL  \n" +
                    "from ( select round(sum(if((b.type_mvt='S' and  b.`Type_bon`='F' and b.code_fc= :code_c)  ,b.`TTC`,0)),2) as facture_client ,\n" +
                    "round(sum(if((b.type_mvt='S' and b.`Type_bon`='FA'  and b.code_fc= :code_c ) ,b.`TTC`,0)),2) as FA_client ,\n" +
                    "round(sum(if((b.type_mvt='S' and  b.`Type_bon`='BL'  and b.code_fc= :code_c)  ,b.`TTC`,0)),2) as BL_Client ,\n" +
                    "round(sum(if((b.type_mvt='S' and  b.`Type_bon`='BA'  and b.code_fc= :code_c) ,b.`TTC`,0)),2) as BA_client, \n" +
                    "round(sum(if((b.type_mvt='E' and  b.`Type_bon`='F'  and b.code_fc= :code_f)  ,b.`TTC`,0)),2) as facture_Fourni ,\n" +
                    "round(sum(if((b.type_mvt='E' and b.`Type_bon`='FA'  and b.code_fc= :code_f) ,b.`TTC`,0)),2) as FA_Fourni ,\n" +
                    "round(sum(if((b.type_mvt='E' and  b.`Type_bon`='BL'  and b.code_fc= :code_f )  ,b.`TTC`,0)),2) as BL_Fourni ,\n" +
                    "round(sum(if((b.type_mvt='E' and  b.`Type_bon`='BA' and b.code_fc= :code_f) ,b.`TTC`,0)),2) as BA_Fourni  ,\n" +
                    "0 as reg_facture_client ,\n" +
                    "0 as reg_FA_client ,\n" +
                    "0 as reg_BL_client ,\n" +
                    "0 as reg_BA_client , \n" +
                    "0 as reg_facture_Fourni ,\n" +
                    "0 as reg_FA_Fourni ,\n" +
                    "0 as reg_BL_Fourni ,\n" +
                    "0 as reg_BA_Fourni , \n" +
                    "\n" +
                    "0 as avance_client_f , \n" +
                    "0 as avance_client_bl , \n" +
                    "0 as avance_fourni_f , \n" +
                    "0 as avance_fourni_bL \n" +
                    "\n" +
                    "FROM "+BD+".entete_mvts as b \n" +
                    "where  " + req_date + " \n\n" +
                    "union all \n" +
                    "\n" +
                    "SELECT 0 as facture_client ,\n" +
                    "0 as FA_client ,\n" +
                    "0 as BL_Client ,\n" +
                    "0 as BA_client, \n" +
                    "0 as facture_Fourni ,\n" +
                    "0 as FA_Fourni ,\n" +
                    "0 as BL_Fourni ,\n" +
                    "0 as BA_Fourni  , round(sum(if((a.Type_Bon='F' and a.type_mvts= 'S' and  a.code_fc=:code_c)  ,a.`Montant_Reg`,0)),2) as reg_facture_client ,\n" +
                    "round(sum(if((a.Type_Bon='FA' and a. type_mvts= 'S' and  a.code_fc=:code_c)  ,a.`Montant_Reg`,0)),2) as reg_FA_client ,\n" +
                    "round(sum(if((a.`Type_Bon`='BL' and a.type_mvts= 'S' and  a.code_fc=:code_c),a.`Montant_Reg`,0)),2) as reg_BL_client ,\n" +
                    "round(sum(if((a.`Type_Bon`='BA' and a.type_mvts= 'S' and  a.code_fc=:code_c )  ,a.`Montant_Reg`,0)),2) as reg_BA_client , \n" +
                    "round(sum(if((a.Type_Bon='F' and a.type_mvts= 'E' and  a.code_fc=:code_f)  ,a.`Montant_Reg`,0)),2) as reg_facture_Fourni ,\n" +
                    "round(sum(if((a.Type_Bon='FA' and a.type_mvts= 'E' and  a.code_fc=:code_f)  ,a.`Montant_Reg`,0)),2) as reg_FA_Fourni ,\n" +
                    "round(sum(if((a.`Type_Bon`='BL' and a.type_mvts= 'E' and  a.code_fc=:code_f),a.`Montant_Reg`,0)),2) as reg_BL_Fourni ,\n" +
                    "round(sum(if((a.`Type_Bon`='BA' and a.type_mvts= 'E' and  a.code_fc=:code_f)  ,a.`Montant_Reg`,0)),2) as reg_BA_Fourni ,\n" +
                    "0 as avance_client_f , \n" +
                    "0 as avance_client_bl , \n" +
                    "0 as avance_fourni_f , \n" +
                    "0 as avance_fourni_bL \n" +
                    "\n" +
                    "FROM "+BD+" .reglement_bon   as a \n" +
                    "where  " + req_date + " \n\n" +
                    "union all" +
                    "\n\n\n" +
                    "SELECT 0 as facture_client ,\n" +
                    "0 as FA_client ,\n" +
                    "0 as BL_Client ,\n" +
                    "0 as BA_client, \n" +
                    "0 as facture_Fourni ,\n" +
                    "0 as FA_Fourni ,\n" +
                    "0 as BL_Fourni ,\n" +
                    "0 as BA_Fourni  ,\n" +
                    "\n" +
                    "0 as reg_facture_client ,\n" +
                    "0 as reg_FA_client ,\n" +
                    "0 as reg_BL_client ,\n" +
                    "0 as reg_BA_client , \n" +
                    "0 as reg_facture_Fourni ,\n" +
                    "0 as reg_FA_Fourni ,\n" +
                    "0 as reg_BL_Fourni ,\n" +
                    "0 as reg_BA_Fourni , \n" +
                    "\n\n\n" +
                    "round(sum(if((rb.`Type_Bon`='F'  and rb.type_mvts= 'S' and  rb.fc_code=:code_c)  ,rb.`Montant`,0)),2) as avance_client_f , \n" +
                    "round(sum(if((rb.`Type_Bon`='BL' and rb.type_mvts= 'S' and  rb.fc_code=:code_c)  ,rb.`Montant`,0)),2) as avance_client_bl , \n" +
                    "round(sum(if((rb.`Type_Bon`='F'  and rb.type_mvts= 'E' and  rb.fc_code=:code_f)  ,rb.`Montant`,0)),2) as avance_fourni_f , \n" +
                    "round(sum(if((rb.`Type_Bon`='BL' and rb.type_mvts= 'E' and  rb.fc_code=:code_f)  ,rb.`Montant`,0)),2) as avance_fourni_bL \n" +
                    "FROM "+BD+".reglement  as rb\n" +
                    "WHERE  " + req_date + " \n\n\n" +
                    ")as t ";
            
            System.out.println("\n\n 2 ---> " + req+" \n\n");
            PreparedStatement ps2 = prepare(st.getConnection(), req, Code_C, Code_F);
            ResultSet set1 = ps2.executeQuery();
            if (set1.next()) {
                if (type_bon.equals("Tout")) {
                    entet_Client.setFacture(set1.getDouble("facture_client"));
                    entet_Client.setAvoir_facture_F(set1.getDouble("FA_client"));
                    entet_Client.setBL(set1.getDouble("BL_client"));
                    entet_Client.setAvoir_facture_BL(set1.getDouble("BA_client"));


                    entet_fourni.setFacture(set1.getDouble("facture_Fourni"));
                    entet_fourni.setAvoir_facture_F(set1.getDouble("FA_Fourni"));
                    entet_fourni.setBL(set1.getDouble("BL_Fourni"));
                    entet_fourni.setAvoir_facture_BL(set1.getDouble("BA_Fourni"));

                    entet_Client.setRegl_facture_F(set1.getDouble("reg_facture_client"));
                    entet_Client.setRegle_avoir_F(set1.getDouble("reg_FA_client"));
                    entet_Client.setRegl_facture_BL(set1.getDouble("reg_BL_client"));
                    entet_Client.setRegle_avoir_BL(set1.getDouble("reg_BA_client"));


                    entet_fourni.setRegl_facture_F(set1.getDouble("reg_facture_Fourni"));
                    entet_fourni.setRegle_avoir_F(set1.getDouble("reg_FA_Fourni"));
                    entet_fourni.setRegl_facture_BL(set1.getDouble("reg_BL_Fourni"));
                    entet_fourni.setRegle_avoir_BL(set1.getDouble("reg_BA_Fourni"));

                    //avance
                    entet_Client.setAvance_F(set1.getDouble("avance_client_f"));
                    entet_Client.setAvance_BL(set1.getDouble("avance_client_bl"));

                    entet_fourni.setAvance_F(set1.getDouble("avance_Fourni_f"));
                    entet_fourni.setAvance_BL(set1.getDouble("avance_Fourni_bl"));
                }
                if (type_bon.equals("F")) {
                    entet_Client.setFacture(set1.getDouble("facture_client"));
                    entet_Client.setAvoir_facture_F(set1.getDouble("FA_client"));
                    entet_Client.setBL(0.0);
                    entet_Client.setAvoir_facture_BL(0.0);


                    entet_fourni.setFacture(set1.getDouble("facture_Fourni"));
                    entet_fourni.setAvoir_facture_F(set1.getDouble("FA_Fourni"));
                    entet_fourni.setBL(0.0);
                    entet_fourni.setAvoir_facture_BL(0.0);

                    entet_Client.setRegl_facture_F(set1.getDouble("reg_facture_client"));
                    entet_Client.setRegle_avoir_F(set1.getDouble("reg_FA_client"));
                    entet_Client.setRegl_facture_BL(0.0);
                    entet_Client.setRegle_avoir_BL(0.0);

                    entet_fourni.setRegl_facture_F(set1.getDouble("reg_facture_Fourni"));
                    entet_fourni.setRegle_avoir_F(set1.getDouble("reg_FA_Fourni"));
                    entet_fourni.setRegl_facture_BL(0.0);
                    entet_fourni.setRegle_avoir_BL(0.0);

                    //avance

                    entet_Client.setAvance_F(set1.getDouble("avance_client_f"));
                    entet_Client.setAvance_BL(0.0);

                    entet_fourni.setAvance_F(set1.getDouble("avance_Fourni_f"));
                    entet_fourni.setAvance_BL(0.0);
                }
                if (type_bon.equals("BL")) {
                    entet_Client.setBL(set1.getDouble("BL_client"));
                    entet_Client.setAvoir_facture_BL(set1.getDouble("BA_client"));
                    entet_Client.setFacture(0.0);
                    entet_Client.setAvoir_facture_F(0.0);


                    entet_fourni.setFacture(0.0);
                    entet_fourni.setAvoir_facture_F(0.0);
                    entet_fourni.setBL(set1.getDouble("BL_Fourni"));
                    entet_fourni.setAvoir_facture_BL(set1.getDouble("BA_Fourni"));

                    entet_Client.setRegl_facture_BL(set1.getDouble("reg_BL_client"));
                    entet_Client.setRegle_avoir_BL(set1.getDouble("reg_BA_client"));
                    entet_Client.setRegl_facture_F(0.0);
                    entet_Client.setRegle_avoir_F(0.0);

                    entet_fourni.setRegl_facture_BL(set1.getDouble("reg_BL_Fourni"));
                    entet_fourni.setRegle_avoir_BL(set1.getDouble("reg_BA_Fourni"));
                    entet_fourni.setRegl_facture_F(0.0);
                    entet_fourni.setRegle_avoir_F(0.0);

                    //avance

                    entet_Client.setAvance_F(0.0);
                    entet_Client.setAvance_BL(set1.getDouble("avance_client_bl"));

                    entet_fourni.setAvance_F(0.0);
                    entet_fourni.setAvance_BL(set1.getDouble("avance_Fourni_bl"));
                }



            }

            ps2.close();

            String req1 = "";
            String req2 = "";
            if (type_bon.equals("Tout")) {
                req1 = " SELECT b.`Code` as code ,if(  (b.`Type_bon` ='FA' or   b.Type_bon='BA') and   b.Type_mvt = 'S' and  b.code_fc=:code_c  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_client, "
                        + " if(  (b.`Type_bon` ='FA' or   b.Type_bon='BA') and   b.Type_mvt = 'E' and  b.code_fc=:code_f  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_Fourni,"
                        + "b.`Date` as date ,if( (b.`Type_bon` ='FA' or  b.Type_bon='BA')  and   b.Type_mvt = 'S' and  b.code_fc=:code_c ,- b.`TTC`, b.`TTC` )as TTC_client ,"
                        + "if( (b.`Type_bon` ='FA' or  b.Type_bon='BA')  and   b.Type_mvt = 'E' and  b.code_fc=:code_f ,- b.`TTC`, b.`TTC` )as TTC_Fourni "
                        + ",b.`Type_bon` as type, 'bon' as bon , b.type_mvt  as type_mvt  FROM "+BD+".entete_mvts as b  "
                        + "left outer join "+BD+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code "
                        + " where  (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  )  and  (" + "(b.Code_fc=:code_c and b.Type_mvt='S') or (b.Code_fc=:code_f and b.Type_mvt='E'))   and  ( b.type_bon='BL' or b.type_bon='BA'  or   b.type_bon='F' or b.type_bon='FA') ";

                req2 = " group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  SELECT b.Id_Reg as code ,b.Montant as somme_client,0 as somme_fourni,b.date as date ,0 as TTC_client,0  as TTC_fourni , b.type_bon  as type ,'avance' as bon , b.type_mvts  as type_mvt  FROM "+BD+".reglement as b  "
                        + "where ( "
                        + "((b.FC_Code=:code_c and b.Type_mvts='S') or (b.FC_Code=:code_f and b.Type_mvts='E')) "
                        + " and ( b.type_bon='F'  OR  b.type_bon='BL' ) ) "
                        + "  ";
                if (!Date2.equals("")) {
                    if (!Date1.equals("")) {
                        req1 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                        req2 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                    } else {
                        req1 += "and b.Date <= " + this.help.format(Date2) + " ";
                        req2 += "and b.Date <= " + this.help.format(Date2) + " ";
                    }

                }
                req2 += " order by date ASC , type DESC, code ASC  ";
                req = req1 + req2;
            } else if (type_bon.equals("F")) {
                req1 = " SELECT b.`Code` as code ,if(  (b.`Type_bon` ='FA' ) and   b.Type_mvt = 'S' and  b.code_fc=:code_c  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_client, "
                        + " if(  (b.`Type_bon` ='FA' ) and   b.Type_mvt = 'E' and  b.code_fc=:code_f  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_Fourni,"
                        + "b.`Date` as date ,if( (b.`Type_bon` ='FA' )  and   b.Type_mvt = 'S' and  b.code_fc=:code_c ,- b.`TTC`, b.`TTC` )as TTC_client ,"
                        + "if( (b.`Type_bon` ='FA' )  and   b.Type_mvt = 'E' and  b.code_fc=:code_f ,- b.`TTC`, b.`TTC` )as TTC_Fourni "
                        + ",b.`Type_bon` as type, 'bon' as bon , b.type_mvt  as type_mvt  FROM "+BD+".entete_mvts as b  "
                        + "left outer join "+BD+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code "
                        + " where  ( b.Type_bon='F'  or b.Type_bon='FA' )  and  (" + "(b.Code_fc=:code_c and b.Type_mvt='S') or (b.Code_fc=:code_f and b.Type_mvt='E')) and  ( b.type_bon='F' or b.type_bon='FA' ) ";

                req2 = "group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  SELECT b.Id_Reg as code ,b.Montant as somme_client,0 as somme_fourni,b.date as date ,0 as TTC_client,0  as TTC_fourni , b.type_bon  as type ,'avance' as bon , b.type_mvts  as type_mvt  FROM "+BD+".reglement as b  "
                        + "where  ("
                        + "( b.FC_Code=:code_c and b.Type_mvts='S' ) "
                        + "  or (b.FC_Code=:code_f and b.Type_mvts='E'))"
                        + "and ( b.type_bon='F' ) "
                        + " ";
                if (!Date2.equals("")) {
                    if (!Date1.equals("")) {
                        req1 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                        req2 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                    } else {
                        req1 += "and b.Date <= " + this.help.format(Date2) + " ";
                        req2 += "and b.Date <= " + this.help.format(Date2) + " ";
                    }

                }
                req2 += " order by date ASC , type DESC, code ASC  ";
                req = req1 + req2;

            } else if (type_bon.equals("BL")) {
                req1 = " SELECT b.`Code` as code ,if(  (   b.Type_bon='BA') and   b.Type_mvt = 'S' and  b.code_fc=:code_c  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_client, "
                        + " if(  (   b.Type_bon='BA') and   b.Type_mvt = 'E' and  b.code_fc=:code_f  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_Fourni,"
                        + "b.`Date` as date ,if( (  b.Type_bon='BA')  and   b.Type_mvt = 'S' and  b.code_fc=:code_c ,- b.`TTC`, b.`TTC` )as TTC_client ,"
                        + "if( (  b.Type_bon='BA')  and   b.Type_mvt = 'E' and  b.code_fc=:code_f ,- b.`TTC`, b.`TTC` )as TTC_Fourni "
                        + ",b.`Type_bon` as type, 'bon' as bon , b.type_mvt  as type_mvt FROM "+BD+".entete_mvts as b "
                        + "left outer join "+BD+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code "
                        + " where (b.Type_bon='BL'  or b.Type_bon='BA' )  and  " + "((b.Code_fc=:code_c and b.Type_mvt='S') or (b.Code_fc=:code_f and b.Type_mvt='E'))"
                        + " and  ( b.type_bon='BL' or b.type_bon='BA' ) ";

                req2 = "group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  SELECT b.Id_Reg as code ,b.Montant as somme_client,0 as somme_fourni,b.date as date ,0 as TTC_client,0  as TTC_fourni , b.type_bon  as type ,'avance' as bon , b.type_mvts  as type_mvt  FROM "+BD+".reglement as b  "
                        + " where  (" + "(b.FC_Code=:code_c and b.Type_mvts='S')   or (b.FC_Code=:code_f and b.Type_mvts='E') )"
                        + " and " + " ( b.type_bon='BL' ) "
                        + " ";
                if (!Date2.equals("")) {
                    if (!Date1.equals("")) {
                        req1 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                        req2 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                    } else {
                        req1 += "and b.Date <= " + this.help.format(Date2) + " ";
                        req2 += "and b.Date <= " + this.help.format(Date2) + " ";
                    }

                }
                req2 += " order by date ASC , type DESC, code ASC  ";
                req = req1 + req2;

            }
            System.out.println("\n\n 3 ---> " + req+" \n\n");
            PreparedStatement ps3 = prepare(st.getConnection(), req, Code_C, Code_F);
            ResultSet rs3 = ps3.executeQuery();
            while (rs3.next()) {
                Detail_Achat_Vente obj2 = new Detail_Achat_Vente();
                obj2.setCode_facture(rs3.getString("code"));
                obj2.setDate(rs3.getDate("date") + "");
                obj2.setType_m(rs3.getString("type_mvt"));
                if (obj2.getType_m().equals("E")) {
                    obj2.setMontant(rs3.getDouble("TTC_Fourni"));
                    obj2.setMon_reg(rs3.getDouble("somme_Fourni"));
                } else if (obj2.getType_m().equals("S")) {
                    obj2.setMontant(rs3.getDouble("TTC_Client"));
                    obj2.setMon_reg(rs3.getDouble("somme_Client"));
                }
                if (rs3.getString("bon").equals("avance")) {
                    obj2.setAuto("Avance");
                    obj2.setType(rs3.getString("type"));
                } else {
                    obj2.setType(rs3.getString("type"));
                }
                list.add(obj2);
            }
            ps3.close();

            obj.setObj(entet_Client);
            obj.setObj_(entet_fourni);
            obj.setL(list);

        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();

                } catch (Exception ex) {
                    this.help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }


        }

        return obj;
    }
}
