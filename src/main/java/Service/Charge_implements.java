/*
 * Serves charge data over RMI from a SQL database picked per call by machine and database name.
 * Each method gets a connection with stub.getCnx2(machine), builds SQL with db_name spliced into
 * table names and binds values as parameters, then maps rows to QuaroRo objects. Movement headers
 * live in entete_charge, and their details live in det_charge, where IdDet_Charge equals the
 * header Code. The charge catalogue is in charge, and product links are in charge_produit. Every
 * public method except insertChargeProduit is synchronized and records its open statement in the
 * shared st field so the finally block can close it. Errors are reported through
 * outil.Rapport_Erreur and printed, and the method returns a sentinel instead of throwing.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_Charge;
import QuaroRo.Reglement;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Charge_implements extends UnicastRemoteObject implements Charge_Remote{
      /**
       * Connection provider; a connection is requested from it for each statement rather than held
       * by this object.
       */
      Connexion_Imp stub = new Connexion_Imp();
    /**
     * Holds the statement most recently opened by the running method. The synchronized methods
     * lock this instance, so no two of them can overwrite it at the same time. Each one reassigns
     * it whenever it opens a new statement so that its finally block closes the last one.
     */
    Statement st;
    /**
     * Helper for date formatting, special-character conversion of text columns and error
     * reporting.
     */
    Format outil = new Format();
        /**
         * The UnicastRemoteObject constructor exports the object, which is why this constructor
         * declares RemoteException.
         */
        public Charge_implements() throws RemoteException{};

    /**
     * Closes a statement and reports any failure instead of throwing, so finally blocks can call
     * it without a nested try.
     */
    private void fermer(Statement s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }
    
    
    /**
     * Deletes a movement header together with its details in one multi-table delete. The left
     * outer join lets a header with no details still be deleted. The result is the number of rows
     * removed across both tables, so a header with three details gives 4. It is 0 when the code
     * matches no header and -1 on error.
     */
    @Override
    public synchronized int Delete_Charge(String machine,String db_name, String code) throws  RemoteException{
        int rep = 0;
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("delete from " + db_name + ".entete_charge , " + db_name + ".det_charge  \n"
                    + " using " + db_name + ".entete_charge   left outer JOIN " + db_name + ".det_charge   \n"
                    + "ON entete_charge.`Code`= det_charge.IdDet_Charge \n"
                    + "where entete_charge.`Code`=? ");
            // Recorded in st so the finally block closes it.
            st = pst;
            pst.setString(1, code);
            rep = pst.executeUpdate();
          
        } catch (Exception e) {
         
            rep = -1;
            outil.Rapport_Erreur(e);
              e.printStackTrace();
        }

        finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                 e.printStackTrace();
               
            }
        }
        return rep;
    }
    
    /**
     * Saves a charge movement and returns its final code, or "ERROR" on any failure. A new header
     * is inserted, while an existing one is updated and its details are deleted. If Num is given,
     * the header is renamed to a generated code. Finally, every entry of the detail list is
     * inserted under that code.
     */
    @Override
    public synchronized String Save_Charge(String machine, String db_name, QuaroRo.Entete_Charge obj, QuaroRo.Numerotation Num,String Path) throws RemoteException {
        String res_f = "";
        int rep = 0;
        String code_mvt = "";
        try {
            // The SELECT of bound literals yields one row, and WHERE NOT EXISTS filters it out
            // when the Code already exists. The insert then affects 0 rows instead of failing on a
            // duplicate. The date is inlined through outil.format, so placeholders run from 1 to
            // 7, with the 7th being the code checked by NOT EXISTS.
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("INSERT INTO " + db_name + ".`entete_charge`(`Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Montant`, `Lib_Client`) \n"
                    + "SELECT * FROM(\n" +
"\n" +
"SELECT ? AS a, ? AS b, ? AS c, ? AS d, " + outil.format(obj.getDate()) + " AS e, ? AS f, ? AS g) AS tmp \n"
                    + "WHERE NOT EXISTS ( SELECT code FROM " + db_name + ".entete_charge WHERE code = ? ) ");
            st = pst;
            pst.setString(1, String.valueOf(obj.getCode()));
            pst.setString(2, String.valueOf(obj.getCode_FC()));
            pst.setString(3, String.valueOf(obj.getType_mvt()));
            pst.setString(4, String.valueOf(obj.getType_bon()));
            pst.setString(5, String.valueOf(obj.getMont()));
            pst.setString(6, String.valueOf(outil.getChaineWithoutCharSpecial(obj.getLib_Code_FC())));
            pst.setString(7, String.valueOf(obj.getCode()));
                   // rep is 1 when a new header was inserted and 0 when one with this code already
                   // existed.
                   rep = pst.executeUpdate();
                   //la requete d'ajout
                   code_mvt =obj.getCode() ;
                   //si la numerotation est n'est pas vide, je traite la numerotation
                   System.err.println("Num"+Num);
                    // With numbering, the header was first written under obj.getCode() and is now
                    // renamed to the code from CMP_Imp.get_Num.
                    if (Num !=null) {
                        code_mvt = new CMP_Imp().get_Num(machine, Num, db_name, obj.getType_mvt(), obj.getType_bon(), "Charge");
                        //ajout de la requete epour le upfdate
                        pst.close();
                        st = stub.getCnx2(machine).createStatement();
                        // Runs the update query that NumerotationAutomatique builds for Num.
                        st.executeUpdate(new NumerotationAutomatique().getRequete_update(machine, db_name, Num));
                        st.close();
                        pst = stub.getCnx2(machine).prepareStatement("UPDATE " + db_name + ".`entete_charge` SET `Code` = ? where `Code` = ? ");
                        st = pst;
                        pst.setString(1, String.valueOf(code_mvt));
                        pst.setString(2, String.valueOf(obj.getCode()));
                        pst.executeUpdate();
                         // The object takes the new code so that the update and detail delete
                         // below target the renamed row.
                         obj.setCode(code_mvt);
                    }
                    // A zero count from the conditional insert means the header already existed.
                    // Its fields are therefore overwritten, and its details are cleared so the
                    // list below fully replaces them.
                    if (rep == 0) {
                    
                    pst.close();
                    pst = stub.getCnx2(machine).prepareStatement("UPDATE " + db_name + ".entete_charge SET `Code_FC` = ? , `Type_mvt` = ? , `Type_bon` = ? , `Date` = " + outil.format(obj.getDate()) + " , `Montant` = ?, `Lib_Client` = ? WHERE code = ? ");
                    st = pst;
                    pst.setString(1, String.valueOf(obj.getCode_FC()));
                    pst.setString(2, String.valueOf(obj.getType_mvt()));
                    pst.setString(3, String.valueOf(obj.getType_bon()));
                    pst.setString(4, String.valueOf(obj.getMont()));
                    pst.setString(5, String.valueOf(outil.getChaineWithoutCharSpecial(obj.getLib_Code_FC())));
                    pst.setString(6, String.valueOf(obj.getCode()));
                    rep = pst.executeUpdate();
                    //et on supprime tout les details
                    pst.close();
                    pst = stub.getCnx2(machine).prepareStatement("DELETE FROM " + db_name + ".det_charge \n"
                            + "WHERE IdDet_Charge = ?");
                    st = pst;
                    pst.setString(1, String.valueOf(obj.getCode()));
                    pst.executeUpdate();
                 }
                // Closed here because each detail prepares its own statement in the loop.
                pst.close();
                //on parcours tout les details du mvt
                for (int i = 0; i < obj.getList_detail().size(); i++) {
                    //l'objet details
                    Detail_Charge detail = obj.getList_detail().get(i);
                    // Links the detail to its header through IdDet_Charge. Without numbering,
                    // code_mvt equals obj.getCode().
                    detail.setCode(code_mvt);
                    // The detail date is inlined by outil.format, leaving nine bound values. Regle
                    // is bound as a boolean and the others as strings.
                    pst = stub.getCnx2(machine).prepareStatement("INSERT INTO " + db_name + ".`det_charge`(`IdDet_Charge`, `Banques_Id_Banque`, `Charge_Id_Charge`, `Montant`, `Regle`, `Mode_Reglement`, `Code_FC`, `Date`, `libelle`, `type`) VALUES (?,?,?,?,?,?,?,"+outil.format(detail.getDate())+" ,?,?) ");
                    st = pst;
                    pst.setString(1, String.valueOf(detail.getCode()));
                    pst.setString(2, String.valueOf(detail.getBanque()));
                    pst.setString(3, String.valueOf(detail.getId_charge()));
                    pst.setString(4, String.valueOf(detail.getMont()));
                    pst.setBoolean(5, detail.isRegle());
                    pst.setString(6, String.valueOf(detail.getMode_regl()));
                    pst.setString(7, String.valueOf(detail.getCode_fc()));
                    pst.setString(8, String.valueOf(outil.getChaineWithoutCharSpecial(detail.getLibelle())));
                    pst.setString(9, String.valueOf(detail.getType_charge()));
                    pst.executeUpdate();
                    pst.close();
     
                }
                // Reached only when every statement above succeeded.
                res_f= code_mvt;

            } catch (Exception e) {
              // Callers detect failure by comparing the result with this sentinel rather than by
              // catching an exception.
              res_f = "ERROR";
             outil.Rapport_Erreur(e);
              e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
              
            }
        }
        return res_f;
    }
    
    /**
     * Returns every movement header without filtering and without details. On error, the rows
     * mapped before the failure remain in the returned list.
     */
    @Override
        public synchronized List<QuaroRo.Entete_Charge>  Get_List_Entete_Chrage(String machine, String db_name) throws RemoteException {
        List<QuaroRo.Entete_Charge>  list = new ArrayList<>();
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM " + db_name + ".`entete_charge`  ");
            while (rs.next()) {
                QuaroRo.Entete_Charge obj = new QuaroRo.Entete_Charge();
                obj.setCode(rs.getString("Code"));
                obj.setCode_FC(rs.getString("Code_FC"));
                obj.setType_mvt(rs.getString("Type_mvt"));
                obj.setType_bon(rs.getString("Type_bon"));
                // The stored date text is converted with outil.format_bd before it is set on the
                // object.
                obj.setDate(outil.format_bd(rs.getString("date")));
                obj.setMont(rs.getDouble("Montant"));
                // Lib_Client is written with getChaineWithoutCharSpecial in Save_Charge and read
                // back here with getChaineWithCharSpecial.
                obj.setLib_Code_FC( outil.getChaineWithCharSpecial(rs.getString("Lib_Client")));
                
                    list.add(obj);
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
              e.printStackTrace();

        }
        finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
               
            }
        }
        return list;
    }
    
    /**
     * Loads one header of type 'E' and bon 'charge' together with a payment summary and its detail
     * lines. It returns null when no such header exists or when the first query fails.
     */
    @Override
     public synchronized QuaroRo.Entete_Charge Get_Entete(String machine,String db_name, String code) throws RemoteException{
         
        QuaroRo.Entete_Charge obj = null;
        try {
            // The left join to reglement_bon matches on code, client code, movement type and bon
            // type. GROUP BY code sums Montant_Reg into somme, while the other b columns come from
            // one of the joined payment rows.
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT `Code`, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Montant`, `Lib_Client`, \n"
                    + "SUM(`Montant_Reg`) AS somme, b.Mode_Reg, b.Banques_Id_Banque, b.code_piece, b.date \n"
                    + "FROM " + db_name + ".`entete_charge` AS a \n"
                    + "left outer join " + db_name + ".`reglement_bon` as b \n"
                    + "on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` \n"
                    + "and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`  \n"
                    + "WHERE `Code` = ? AND a.type_mvt = 'E' AND a.type_bon = 'charge' \n"
                    + "GROUP BY code");
            st = pst;
            pst.setString(1, code);
            ResultSet rs = pst.executeQuery();
            // Equality on Code plus grouping by code leaves at most one row.
            if (rs.next()) {
                obj = new QuaroRo.Entete_Charge();
                obj.setCode(rs.getString("Code"));
                obj.setCode_FC(rs.getString("Code_FC"));
                obj.setType_mvt(rs.getString("Type_mvt"));
                obj.setType_bon(rs.getString("Type_bon"));
                obj.setDate(outil.format_bd(rs.getString("date")));
                obj.setMont(rs.getDouble("Montant"));
                obj.setLib_Code_FC(outil.getChaineWithCharSpecial(rs.getString("Lib_Client")));
                
                Reglement reg = new Reglement();
                // With no payment row, SUM yields SQL NULL, and getDouble returns 0 for it.
                reg.setMontant_reg(rs.getDouble("somme"));
                reg.setMod_reg(outil.Set_Mode_Saisie(rs.getString("b.Mode_Reg")));
                // A missing payment date or bank is stored as an empty string. The code_piece
                // column is copied as read, so it may be null.
                if (rs.getDate("b.date") == null) {
                    reg.setDate_reg("");
                } else {
                    reg.setDate_reg(outil.format_bd("" + rs.getDate("b.date")));
                }
                reg.setCode_piece((rs.getString("b.code_piece")));
                if (rs.getString("b.Banques_Id_Banque") == null) {
                    reg.setId_Bnk("");
                } else {
                    reg.setId_Bnk(rs.getString("b.Banques_Id_Banque"));
                }
                obj.setReg(reg);
            } 

            // Details are read only for a found header. If reading them fails, the header is still
            // returned without a detail list set.
            if (obj != null) {
                List<Detail_Charge> l = new ArrayList<>();
                // The first statement is closed here because the finally block only closes the one
                // left in st.
                st.close();
                // Details come back ordered by charge id.
                pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`det_charge` WHERE `IdDet_Charge` = ? ORDER BY Charge_Id_Charge ");
                st = pst;
                pst.setString(1, code);
                rs = pst.executeQuery();
                while (rs.next()) {
                    Detail_Charge obj_detail = new Detail_Charge();
                    obj_detail.setCode(rs.getString("IdDet_Charge"));
                    
                    obj_detail.setBanque(rs.getString("Banques_Id_Banque"));
                    obj_detail.setId_charge(rs.getString("Charge_Id_Charge"));
                    obj_detail.setMont(rs.getDouble("Montant"));
                    obj_detail.setRegle(rs.getBoolean("Regle"));
                    obj_detail.setMode_regl(rs.getString("Mode_Reglement"));
                    obj_detail.setCode_fc(rs.getString("Code_FC"));
                    obj_detail.setDate(outil.format_bd(rs.getString("date")));
                    obj_detail.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                    obj_detail.setType_charge(rs.getString("type"));
                    l.add(obj_detail);
                }
                obj.setList_detail(l);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
             e.printStackTrace();
           

        }
        finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
               
            }
        }
        return obj;
    }
    
    /**
     * Lists import charges (Type_charge 'I') whose id starts with code. Appending "%" makes it a
     * prefix match, so any % or _ inside code also acts as a wildcard.
     */
    @Override
     public synchronized List<QuaroRo.Charge_Obj> Get_List_Charge_Importation_Like(String machine,String db_name, String code) throws RemoteException {
        List<QuaroRo.Charge_Obj> list = new ArrayList<>();
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`charge` WHERE `Type_charge` = 'I' AND `Id_Chage` LIKE ? ");
            st = pst;
            pst.setString(1, code + "%");
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                QuaroRo.Charge_Obj obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                obj.setType_charge(outil.getChaineWithCharSpecial(rs.getString("Type_charge")));
                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
              e.printStackTrace();
        } finally {
            fermer(st);
            

        }
        return list;
    }
     
     /**
      * Returns the whole charge catalogue, or the rows read before a failure.
      */
     @Override
     public synchronized List<QuaroRo.Charge_Obj> Get_List_Charge(String machine,String db_name) throws RemoteException {
        List<QuaroRo.Charge_Obj> list = new ArrayList<>();
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM " + db_name + ".`charge` ");
            while (rs.next()) {
                QuaroRo.Charge_Obj obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                obj.setType_charge(outil.getChaineWithCharSpecial(rs.getString("Type_charge")));
                list.add(obj);
            }
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            fermer(st);
           

        }
        return list;
    }
          
     /**
      * Prefix search on the charge id across all charge types. An empty part_of_code matches every
      * row.
      */
     @Override
      public synchronized List<QuaroRo.Charge_Obj> Get_List_Charge_Like(String machine,String db_name, String part_of_code) throws RemoteException{
         List<QuaroRo.Charge_Obj> list = new ArrayList<>();
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`charge` WHERE Id_Chage LIKE ? ");
            st = pst;
            pst.setString(1, part_of_code + "%");
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                QuaroRo.Charge_Obj obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                obj.setType_charge(outil.getChaineWithCharSpecial(rs.getString("Type_charge")));
                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
              e.printStackTrace();
          

        } finally {
            fermer(st);
        }
        return list;
     }
     
      /**
       * Looks up a charge by both type and id. The loop keeps the last matching row, and the
       * result is null when none match or on error.
       */
      @Override
       public synchronized QuaroRo.Charge_Obj Get_Charge(String machine,String db_name, String IDCharge, String mode) throws RemoteException{
        QuaroRo.Charge_Obj obj = null;
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`charge` WHERE `Type_charge` = ? AND `Id_Chage` = ? ");
            st = pst;
            pst.setString(1, mode);
            pst.setString(2, IDCharge);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                obj.setType_charge(outil.getChaineWithCharSpecial(rs.getString("Type_charge")));
            }
        } catch (Exception e) {
             this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            

        } finally {
            fermer(st);
        }
        return obj;
       }
       
       /**
        * Lists charges of one type. Unlike the other catalogue reads, this one copies Libelle and
        * Type_charge without getChaineWithCharSpecial.
        */
       @Override
       public synchronized List<QuaroRo.Charge_Obj> Get_Type_Charge(String machine,String db_name, String type) throws RemoteException {
        List<QuaroRo.Charge_Obj> list = new ArrayList<>();
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`charge` where Type_charge = ?");
            st = pst;
            pst.setString(1, type);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                QuaroRo.Charge_Obj obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setType_charge(rs.getString("Type_charge"));
                list.add(obj);
            }
        } catch (Exception e) {
              outil.Rapport_Erreur(e);
              e.printStackTrace();
        } finally {
            fermer(st);
           

        }
        return list;
    }
       
       /**
        * Inserts the charge if its id is absent, otherwise updates its label and type. It returns
        * 1 for an insert, the update count otherwise, and -1 on error.
        */
       @Override
        public synchronized int update_charge(String machine,String db_name, QuaroRo.Charge_Obj obj) throws RemoteException{
            int res = 0;
        try {
           
           
                PreparedStatement pst = stub.getCnx2(machine).prepareStatement("INSERT INTO " + db_name + ".`charge`(`Id_Chage`, `Libelle`,Type_charge) "
                        + "select * from (select ? AS a, ? AS b, ? AS c )"
                        + "as tmp where not exists(select `Id_Chage` from " + db_name + ".charge where Id_Chage=? )");
                st = pst;
                pst.setString(1, obj.getId_charge());
                pst.setString(2, obj.getLibelle());
                pst.setString(3, obj.getType_charge());
                pst.setString(4, obj.getId_charge());
                res = pst.executeUpdate();

                // A zero count from the conditional insert means the id already exists, so the row
                // is updated instead.
                if (res == 0) {
                    pst.close();
                    pst = stub.getCnx2(machine).prepareStatement("UPDATE " + db_name + ".`charge` SET `Libelle`=? , Type_charge=? WHERE `Id_Chage`=?");
                    st = pst;
                    pst.setString(1, obj.getLibelle());
                    pst.setString(2, obj.getType_charge());
                    pst.setString(3, obj.getId_charge());
                    res = pst.executeUpdate();
                }

           
        } catch (Exception e) {
              res = -1;
              outil.Rapport_Erreur(e);
             
                e.printStackTrace();
            
        } finally {
            fermer(st);
        }
        return res;
        }
        
        /**
         * Looks up a charge by id alone and maps the first row, or returns null if there is none.
         * Label and type are copied without conversion.
         */
        @Override
         public synchronized QuaroRo.Charge_Obj Get_Charge(String machine,String db_name, String id) throws RemoteException{
        QuaroRo.Charge_Obj obj = null;
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`charge` where Id_Chage=? ");
            st = pst;
            pst.setString(1, id);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setType_charge(rs.getString("Type_charge"));
            }
        } catch (Exception e) {
             outil.Rapport_Erreur(e);
               e.printStackTrace();
        } finally {
            fermer(st);
           

        }
        return obj;
    }  
        
        /**
         * Deletes a charge by id and returns the row count. The result is 0 both when nothing
         * matched and on error, since res keeps its initial value in the catch.
         */
        @Override
         public synchronized int Supprimer(String machine,String db_name, String id) throws RemoteException{
       int res = 0;
        try {
           
         
                PreparedStatement pst = stub.getCnx2(machine).prepareStatement("DELETE FROM " + db_name + ".`charge` WHERE `Id_Chage`=?");
                st = pst;
                pst.setString(1, id);
                res = pst.executeUpdate();
          

        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
           

        } finally {
            fermer(st);
        }
        return res;
    }
         
         /**
          * Joins charge with charge_produit to list the charges linked to one product, including
          * each link's montant and taux.
          */
         @Override
          public synchronized List<QuaroRo.Charge_Obj> get_List_Produit(String machine,String db_name ,String code_prod) throws RemoteException {
        List<QuaroRo.Charge_Obj> list = new ArrayList<>();
        try {
            PreparedStatement pst = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`charge` as a, " + db_name + ".charge_produit as b "
                    + "  where a.`Id_Chage`=b.id_charge and Code_produit=?");
            st = pst;
            pst.setString(1, code_prod);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                QuaroRo.Charge_Obj obj = new QuaroRo.Charge_Obj();
                obj.setId_charge(rs.getString("Id_Chage"));
                obj.setLibelle(rs.getString("libelle"));
                obj.setType_charge(rs.getString("Type_charge"));
                obj.setCode_prod(rs.getString("Code_produit"));
                obj.setMon(rs.getDouble("montant"));
                obj.setTaux(rs.getDouble("taux"));
                list.add(obj);
            }

        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            fermer(st);
            

        }
        return list;
    }    
          
          /**
           * Replaces all charge links of a product. All rows for the product code of the first
           * list entry are deleted, and then the valid entries are inserted in one batch. An empty
           * list makes get(0) throw, which is caught, so the method returns false. This method is
           * not synchronized and uses its own local statement instead of st.
           */
          @Override
          public boolean insertChargeProduit(String machine, String dbName, List<QuaroRo.Charge_Obj> listCharge) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("DELETE FROM " + dbName + ".charge_produit WHERE Code_produit = ? ");
                    pstm.setString(1,listCharge.get(0).getCode_prod());
                    pstm.executeUpdate();
                    pstm.close();
            
            pstm =stub.getCnx2(machine).prepareStatement("INSERT INTO " + dbName + ".`charge_produit` (`id_charge`, `Code_produit`,`montant`, taux) VALUES(?, ?, ?, ?) ");
            QuaroRo.Charge_Obj charge_Obj = null;
            for (int i = 0; i < listCharge.size(); i++) {
                charge_Obj = listCharge.get(i);
                // Entries whose charge id or product code is blank after trimming, such as "  ",
                // are skipped rather than inserted.
                if (!outil.getString(charge_Obj.getId_charge()).trim().equals("") && !outil.getString(charge_Obj.getCode_prod()).trim().equals("")) {
                    pstm.setString(1, charge_Obj.getId_charge());
                    pstm.setString(2, charge_Obj.getCode_prod());
                    pstm.setDouble(3,charge_Obj.getMon());
                    pstm.setDouble(4, charge_Obj.getTaux());
                    pstm.addBatch();
                }
            }
            // If every entry was skipped, the batch is empty and the product is left with no
            // links, because the delete has already run.
            pstm.executeBatch();

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
             e.printStackTrace();
            return false;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                 outil.Rapport_Erreur(e);
                e.printStackTrace();

                
            }
        }
        return true;
    }
          
}
