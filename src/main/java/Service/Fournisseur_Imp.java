/*
 * Serves supplier records over RMI. Each remote method takes a machine name, used to get a JDBC
 * connection from stub.getCnx2, and a database name NB. quoteIdentifier turns NB into a backquoted
 * schema prefix for the fournisseur, client, entete_mvts and detail_mvts tables. Reads map rows
 * into Client or Famille objects and pass text through outil.getChaineWithCharSpecial, while
 * writes and search words pass text through outil.getChaineWithoutCharSpecial first. Every remote
 * method is synchronized on the one instance, so calls run one at a time. Failures are caught,
 * reported through outil.Rapport_Erreur and turned into an empty or partial list, a null or partly
 * filled Client, or -1.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Client;
import QuaroRo.Famille;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances are exported by the UnicastRemoteObject constructor, which is why creating one can
 * throw RemoteException.
 */
public class Fournisseur_Imp extends UnicastRemoteObject  implements  Fournisseur_Remote{

    /**
     * Gives a JDBC connection per call, looked up by machine name; methods here close only their
     * statements and leave the connection to this object.
     */
    Connexion_Imp stub ;
    /**
     * Converts text to and from storage form and reports caught exceptions; all methods share this
     * one instance.
     */
    Format outil;
    public Fournisseur_Imp() throws java.rmi.RemoteException {
        this.stub = new Connexion_Imp();
        this.outil = new Format();
    }

    /**
     * Wraps the name in backquotes and doubles any backquote inside it, so the whole name stays
     * one identifier: my`db becomes `my``db`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
    
    @Override
    public synchronized List<Famille> Get_ListFourni_Distinct(String machine, String NB, String TYPE)throws java.rmi.RemoteException{
        List<Famille> l = new ArrayList<Famille>();
        // Kept outside the try so the finally block can close it; closing a statement also closes
        // its result set under JDBC.
        Statement st = null;
        ResultSet res;
        try {
            NB = quoteIdentifier(NB);
            st = stub.getCnx2(machine).createStatement();
            // Any TYPE other than "V" keeps purchases; a null TYPE throws inside the try and the
            // method returns an empty list.
            String type = " d.`Type_mvt`='A' "; //Achats
            if (TYPE.equals("V")) {
                type = " d.`Type_mvt`='V' ";  //Ventes
            }
            // Rows come from purchase or sales lines of type BCM, or from type 'E' lines whose ref
            // is not blank, not the text null and not SQL NULL. DISTINCT applies to both selected
            // columns, so one code with two different libelles gives two rows.
            res = st.executeQuery("SELECT distinct(e.code_fc), e.Libelle_Client FROM "+ NB +".`detail_mvts` as d\n"
                    + "inner join "+ NB +".entete_mvts as e\n"
                    + "ON d.`Entete_mvts_Code`=e.code and d.`Type_mvt`= e.type_mvt and d.`Type_bon`=e.type_bon\n"
                    + "where (" + type + " AND d.type_bon ='BCM') or (d.`Type_mvt` = 'E' AND (trim(d.`Ref`) != '' and trim(d.ref) != 'null' and d.ref is not null ) )\n"
                    + "order by e.code_fc");
            while (res.next()) {
                Famille obj = new Famille();
                obj.setCode(res.getString("e.code_fc"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("e.Libelle_Client")));
                l.add(obj);
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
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
        return l;
    }
    
    @Override
    public synchronized Client Get_Fournisseur(String machine, String NB, String Code) throws java.rmi.RemoteException {
        // Stays null when no supplier has this code or the lookup fails before a row is read.
        Client obj = null;
        PreparedStatement st = null;
        ResultSet res;
        try {
            NB = quoteIdentifier(NB);
            // Only the quoted schema name is concatenated; the code itself goes in as a bound
            // parameter.
            st = stub.getCnx2(machine).prepareStatement("SELECT\n"
                    + "code,\n"
                    + "Raison,\n"
                    + "Description,\n"
                    + "Adresse,\n"
                    + "Telephone,\n"
                    + "Fax,\n"
                    + "Email,\n"
                    + "Wilaya,\n"
                    + "Iden_Fic,\n"
                    + "Art_imp,\n"
                    + "Reg_Com,\n"
                    + "Nis,\n"
                    + "An_Solde_Bl,\n"
                    + "An_Solde_F,\n"
                    + "TVA,\n"
                    + "Plafond_Credit_F,\n"
                    + "Plafond_Credit_BL,\n"
                    + "Delais,"
                    + "Solde_BL,\n"
                    + "Solde_FC ,"
                    + "Code_tiers "
                    + "FROM  " + NB + ".`fournisseur`  "
                    + "WHERE `Code` = ?");
            st.setString(1, String.valueOf(Code));
            res = st.executeQuery();
            // Only the first matching row is mapped; any later rows are ignored.
            if (res.next()) {
                obj = new Client();
                obj.setCode(res.getString("code"));
                obj.setRaison(outil.getChaineWithCharSpecial(res.getString("Raison")));
                obj.setDesc(outil.getChaineWithCharSpecial(res.getString("Description")));
                obj.setAdress(outil.getChaineWithCharSpecial(res.getString("Adresse")));
                obj.setTel(res.getString("Telephone"));
                obj.setFax(res.getString("Fax"));
                obj.setEmail(outil.getChaineWithCharSpecial(res.getString("Email")));
                obj.setWillaya(outil.getChaineWithCharSpecial(res.getString("Wilaya")));
                obj.setIden(res.getString("Iden_Fic"));
                obj.setArt(res.getString("Art_imp"));
                obj.setReg(res.getString("Reg_Com"));
                obj.setNis(res.getString("Nis"));
                obj.setAsb(res.getDouble("An_Solde_Bl"));
                obj.setAsf(res.getDouble("An_Solde_F"));
                // TVA is read as a boolean flag and written back with setBoolean in Ajouter.
                obj.setTva(res.getBoolean("TVA"));
                obj.setPCF(res.getDouble("Plafond_Credit_F"));
                obj.setPCB(res.getDouble("Plafond_Credit_BL"));
                obj.setDl(res.getDouble("Delais"));
                obj.setSB(res.getDouble("Solde_BL"));
                obj.setSF(res.getDouble("Solde_FC"));
                obj.setCode_tiers(res.getString("Code_tiers"));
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
        return obj;
    }
    
    @Override
    public synchronized List<Client> Affichage_Liste_Fournisseur(String machine, String NB) throws java.rmi.RemoteException {
        List<Client> res = new ArrayList<>();
        // Reassigned for each row, so every list entry is a separate Client.
        Client forni = null;
        Statement st = null;
        ResultSet res1;
        try {
            NB = quoteIdentifier(NB);
            st = stub.getCnx2(machine).createStatement();
            // No ORDER BY, so suppliers come back in whatever order the database returns them.
            res1 = st.executeQuery("SELECT * FROM " + NB + ".`fournisseur`");
            while (res1.next()) {
                forni = new Client();
                forni.setCode(res1.getString("Code"));
                forni.setRaison(outil.getChaineWithCharSpecial(res1.getString("Raison")));
                forni.setDesc(outil.getChaineWithCharSpecial(res1.getString("Description")));
                forni.setAdress(outil.getChaineWithCharSpecial(res1.getString("Adresse")));
                forni.setTel(res1.getString("Telephone"));
                forni.setEmail(outil.getChaineWithCharSpecial(res1.getString("Email")));
                forni.setFax(res1.getString("Fax"));
                forni.setWillaya(res1.getString("Wilaya"));
                forni.setIden(res1.getString("Iden_Fic"));
                forni.setArt(res1.getString("Art_imp"));
                forni.setReg(res1.getString("Reg_Com"));
                forni.setNis(res1.getString("Nis"));
                forni.setAsb(res1.getDouble("An_Solde_BL"));
                forni.setAsf(res1.getDouble("An_Solde_F"));
                forni.setTva(res1.getBoolean("TVA"));
                forni.setPCF(res1.getDouble("Plafond_Credit_F"));
                forni.setPCB(res1.getDouble("Plafond_Credit_BL"));
                forni.setDl(res1.getDouble("Delais"));
                forni.setSB(res1.getDouble("Solde_BL"));
                forni.setSF(res1.getDouble("Solde_FC"));
                forni.setCode_tiers(res1.getString("Code_tiers"));
                res.add(forni);               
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
        return res;
    }
    
    @Override
    public synchronized int Ajouter(String machine, Client f, String NB) throws java.rmi.RemoteException {
        // Ends as the row count of the last statement run, or -1 when any step throws.
        int rs = 0;
         PreparedStatement st = null;
        try {
            NB = quoteIdentifier(NB);
            Connection cnx = stub.getCnx2(machine);
            // Inserts through a one-row derived table filtered by NOT EXISTS, so the insert adds a
            // row only when no supplier with this code exists yet and otherwise changes nothing.
            String sql = "INSERT INTO "
                    + " " + NB + ".`fournisseur`"
                    + "(`Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`,  `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`,`Solde_BL`,`Solde_FC` ,Code_tiers)"
                    + " select "
                    + " * from "
                    + "( "
                    + "select ? as code ,"
                    + "?  as raison,"
                    + "? as des ,"
                    + "? as adress ,"
                    + "? as tele ,"
                    + "? as fax ,"
                    + "? as email,"
                    + "?  as willaya ,"
                    + "? as id ,"
                    + "? as art ,"
                    + "?  as reg ,"
                    + "? as nis ,"
                    + "? as an_Bl,"
                    + "? as an_F,"
                    + "? as Tva ,"
                    + "? as cri_f,"
                    + "? as cri_b,"
                    + "? as delais ,"
                    + "? as sol_bl,"
                    + "? as sol_F ,"
                    + " ?  as code_t "
                    + ") "
                    + " as temp where not exists (select * from "+ NB +".`fournisseur`"
                    + "  where  Code = ?  )";
            st = cnx.prepareStatement(sql);
            // Numeric fields are bound as their String.valueOf text, for example 150.0, and TVA as
            // a boolean.
            st.setString(1, String.valueOf(f.getCode()));
            st.setString(2, String.valueOf(outil.getChaineWithoutCharSpecial(f.getRaison())));
            st.setString(3, String.valueOf(outil.getChaineWithoutCharSpecial(f.getDesc())));
            st.setString(4, String.valueOf(outil.getChaineWithoutCharSpecial(f.getAdress())));
            st.setString(5, String.valueOf(f.getTel()));
            st.setString(6, String.valueOf(f.getFax()));
            st.setString(7, String.valueOf(outil.getChaineWithoutCharSpecial(f.getEmail())));
            st.setString(8, String.valueOf(f.getWillaya()));
            st.setString(9, String.valueOf(f.getIden()));
            st.setString(10, String.valueOf(f.getArt()));
            st.setString(11, String.valueOf(outil.getChaineWithoutCharSpecial(f.getReg())));
            st.setString(12, String.valueOf(f.getNis()));
            st.setString(13, String.valueOf(f.getAsb()));
            st.setString(14, String.valueOf(f.getAsf()));
            st.setBoolean(15, f.isTva());
            st.setString(16, String.valueOf(f.getPCF()));
            st.setString(17, String.valueOf(f.getPCB()));
            st.setString(18, String.valueOf(f.getDl()));
            st.setString(19, String.valueOf(f.getSB()));
            st.setString(20, String.valueOf(f.getSF()));
            st.setString(21, String.valueOf(f.getCode_tiers()));
            // Parameter 22 repeats the code for the NOT EXISTS check against the existing rows.
            st.setString(22, String.valueOf(f.getCode()));
            rs = st.executeUpdate();
            // Zero inserted rows means the code already exists, so the same data is applied as an
            // update. The insert statement is closed first because the finally block only closes
            // the last statement held in st.
            if (rs == 0) {
                st.close();
                // The running balances drop the old opening balances before the new ones are set, then add them back
                sql = "UPDATE "+ NB +".`fournisseur` SET `Raison`= ?"
                        + ",`Description`= ?,`Adresse`= ?"
                        + ",`Telephone`= ?,`Fax`= ?,`Email`= ?"
                        + ",`Wilaya`= ?,`Iden_Fic`= ?,`Art_imp`= ?,`Reg_Com`= ?"
                        + ",`Nis`= ? "
                        + ",  `Solde_BL` = `Solde_BL` - `An_Solde_Bl` , "
                        + "`Solde_FC` = `Solde_FC` - `An_Solde_F` "
                        + ",   `An_Solde_Bl`= ?, `An_Solde_F`= ?,`TVA`= ?,`Plafond_Credit_F`= ?,`Plafond_Credit_BL`= ?,`Delais`= ?,"
                        + "`Solde_BL`= `Solde_BL` + `An_Solde_Bl` , `Solde_FC`= `Solde_FC` +  `An_Solde_F` , Code_tiers = ?  WHERE`Code`= ?";
                // The balance arithmetic relies on MySQL applying SET assignments left to right,
                // each seeing the values set before it. With Solde_BL 500, old An_Solde_Bl 100 and
                // new 150, Solde_BL goes from 500 to 400 to 550.
                st = cnx.prepareStatement(sql);
                st.setString(1, String.valueOf(outil.getChaineWithoutCharSpecial(f.getRaison())));
                st.setString(2, String.valueOf(outil.getChaineWithoutCharSpecial(f.getDesc())));
                st.setString(3, String.valueOf(outil.getChaineWithoutCharSpecial(f.getAdress())));
                st.setString(4, String.valueOf(f.getTel()));
                st.setString(5, String.valueOf(f.getFax()));
                st.setString(6, String.valueOf(outil.getChaineWithoutCharSpecial(f.getEmail())));
                st.setString(7, String.valueOf(f.getWillaya()));
                st.setString(8, String.valueOf(f.getIden()));
                st.setString(9, String.valueOf(f.getArt()));
                st.setString(10, String.valueOf(outil.getChaineWithoutCharSpecial(f.getReg())));
                st.setString(11, String.valueOf(f.getNis()));
                st.setString(12, String.valueOf(f.getAsb()));
                st.setString(13, String.valueOf(f.getAsf()));
                st.setBoolean(14, f.isTva());
                st.setString(15, String.valueOf(f.getPCF()));
                st.setString(16, String.valueOf(f.getPCB()));
                st.setString(17, String.valueOf(f.getDl()));
                st.setString(18, String.valueOf(f.getCode_tiers()));
                // Parameter 19 only selects the row; the code itself is never changed by this
                // update.
                st.setString(19, String.valueOf(f.getCode()));
                rs = st.executeUpdate();
            }          
            // rs holds a non-negative row count from the insert or update here, so this step runs
            // whenever neither of them threw. Its count on entete_mvts then replaces rs as the
            // return value, so a new supplier with no type 'E' headers returns 0.
            if( rs >= 0 ){
                st.close();
                // Copies the supplier's Code_tiers onto every type 'E' movement header that refers
                // to its code.
                sql = "update "+ NB + ". entete_mvts  set  code_tiers = ? where code_fc = ? and  Type_mvt ='E'";
                st = cnx.prepareStatement(sql);
                st.setString(1, String.valueOf(f.getCode_tiers()));
                st.setString(2, String.valueOf(f.getCode()));
                rs = st.executeUpdate();
            }
        } catch (Exception ex) {
            // -1 marks any failure, including one in the last update after the supplier row was
            // already written.
            rs = -1;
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
        return rs;
    }
       
    @Override
    public synchronized int Supprimer(String machine, String Code, String NB) throws java.rmi.RemoteException {
        // Returns the deleted row count (0 for an unknown code), -2 when movements still refer to
        // the supplier, or -1 on error.
        int rs = 0;
        PreparedStatement st = null;
        ResultSet res;
        try {
            NB = quoteIdentifier(NB);
            Connection cnx = stub.getCnx2(machine);
            // A supplier referred to by any type 'E' movement header is kept; checking before
            // deleting leaves no such header pointing at a missing supplier.
            st = cnx.prepareStatement("SELECT Code_FC "
                    + "FROM " + NB + ".`entete_mvts` "
                    + "WHERE `Code_FC` = ? AND `Type_mvt` = 'E' ");
            st.setString(1, String.valueOf(Code));
            res = st.executeQuery();
            if (!res.next()) {
                // Closed before st is pointed at the delete, since the finally block only closes
                // the last statement.
                st.close();
                st = cnx.prepareStatement("DELETE FROM "+ NB +".`fournisseur` WHERE `Code`= ?");
                st.setString(1, String.valueOf(Code));
                rs = st.executeUpdate();
            } else {
                rs = -2;
            }
        } catch (Exception ex) {
            rs = -1;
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
        return rs;
    }
    
    @Override
    public synchronized List<Famille> SearchCode_Or_Raison(String machine, String Mot, String NB, boolean bol, boolean bol1) throws java.rmi.RemoteException {
        List<Famille> ResultaList = new ArrayList<Famille>();
        Famille founi = null;
        PreparedStatement st = null;
        ResultSet res1;
        try {
            NB = quoteIdentifier(NB);
            String sql;
            String codePattern;
            String raisonPattern;
            String addCl = "";
            // Without a join this stays blank, so the FROM clause is just the supplier table.
            String addme = "  ";
            // bol adds the linked client's Client_code through a left outer join, so suppliers
            // with no matching client still appear, with a null code.
            if(bol){
                addCl+= " ,Client_code  ";
                addme =" left outer join "+ NB +". client as c on code_f = f.code";
            }
            // bol1 chooses contains matching, otherwise prefix matching. For Mot "AB", the code
            // pattern is %AB% or AB%.
            if (bol1) {
                sql = "SELECT `Code`,f.`Raison`"+addCl+"  FROM "
                        + ""+ NB +".`fournisseur` as f   "+addme+"  "
                        + "where f.`Raison` LIKE ? "
                        + "OR `Code` LIKE ? LIMIT 0 , 50";
                // The search word is converted like stored Raison values so that it can match
                // them; the code pattern uses Mot unchanged.
                raisonPattern = "%" + outil.getChaineWithoutCharSpecial(Mot) + "%";
                codePattern = "%" + Mot + "%";
            } else {
                sql = "SELECT `Code`,f.`Raison`"+addCl+" FROM "
                        + "" + NB + ".`fournisseur` as f   "+addme+" "
                        + " where f.`Raison` LIKE ? "
                        + "OR `Code` LIKE ? LIMIT 0 , 50";
                raisonPattern = outil.getChaineWithoutCharSpecial(Mot) + "%";
                codePattern = Mot + "%";
            }
            // LIMIT 0, 50 caps the result at 50 suppliers, whichever branch built the query.
            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, raisonPattern);
            st.setString(2, codePattern);
            res1 = st.executeQuery();
            while (res1.next()) {
                founi = new Famille();
                founi.setCode(res1.getString("Code"));
                founi.setLibelle(outil.getChaineWithCharSpecial(res1.getString("f.Raison")));
                // The SQL holds Client_code only when bol was set, so this read never asks for a
                // column that is absent.
                if(sql.contains("Client_code") )
                    founi.setMagasin_code(res1.getString("Client_code"));
                ResultaList.add(founi);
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
        return ResultaList;
    }
    
    @Override
    public synchronized List<Famille> Get_ListFourni_Famille(String machine, String NB) {
        List<Famille> list = new ArrayList<Famille>();
        Statement st = null;
        ResultSet res;
        try {
            NB = quoteIdentifier(NB);
            st = stub.getCnx2(machine).createStatement();
            // Every supplier row becomes one Famille holding only its code and Raison.
            res = st.executeQuery("SELECT * FROM " + NB + ".`fournisseur` ");
            while (res.next()) {
                Famille obj = new Famille();
                obj.setCode(res.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Raison")));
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
}
