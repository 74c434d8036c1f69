package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Transfert;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote service for stock checks and transfer lookups. Every method is synchronized, so only one
 * remote call runs on this instance at a time. Errors are reported and swallowed, so callers get
 * an empty list or false instead of an exception.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    @Override
    public synchronized List<Transfert> list_Produit_transfert(String machine, String NB, Transfert obj) throws RemoteException {
        List<Transfert> lis = new ArrayList<>();
        PreparedStatement st = null;
        ResultSet res;
        String sql = "";

        try {
            String lot = outil.getString(obj.getLot());

            boolean avecDate = !outil.getString(obj.getDate()).equals("");
            if (avecDate) {
                sql = "and Date >= ?";
            }

            // The date filter is optional. The counter i shifts every later placeholder when the
            // date is bound. The given store is matched as either source or destination. The
            // movement given by id, type and bon is excluded.
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + nomBase(NB) + ".`trensfert` WHERE  `Produit_Code`=? and `lot`=? "
                    + sql + " and (`Magasin_Source` = ? " + "or `Magasin_dest` = ?)"
                    + "and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?)"
                    + "order by date");
            int i = 1;
            st.setString(i++, obj.getCode_pro());
            st.setString(i++, lot);
            if (avecDate) {
                st.setString(i++, valeurDate(outil.format(obj.getDate())));
            }
            st.setString(i++, obj.getMagasin_Dest());
            st.setString(i++, obj.getMagasin_Dest());
            st.setString(i++, obj.getId());
            st.setString(i++, obj.getTypeM());
            st.setString(i++, obj.getTypeB());
            res = st.executeQuery();
            Transfert transfert;
            while (res.next()) {
                transfert = new Transfert(res.getString("Id_Trensfert"),
                        res.getString("Produit_Code"), res.getString("Magasin_Source"),
                        res.getString("Magasin_dest"), res.getDouble("Quantite"),
                        res.getDouble("CMP"), res.getString("Date"));
                transfert.setTypeM(res.getString("Type_mouv"));
                transfert.setTypeB(res.getString("Type_bon"));
                transfert.setQte_dest(res.getDouble("Quantite_Dest"));
                transfert.setQte_s(res.getDouble("Quantite_Source"));
                lis.add(transfert);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            // Closing the statement also closes its result set.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return lis;
    }

    @Override
    public synchronized boolean Existe_Transfert(String machine, String Code, String NB) throws RemoteException {
        boolean Existe = false;
        PreparedStatement st = null;
        ResultSet res;
        String sql = "";
        try {
            sql = "SELECT * FROM " + nomBase(NB) + ".`trensfert` WHERE `Id_Trensfert`= ?  and  `Type_mouv`='T' ";
            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, Code);

            res = st.executeQuery();

            // Any row of type T with this id counts. An error leaves the result false.
            if (res.next()) {
                Existe = true;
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
        return Existe;
    }

    @Override
    public synchronized List<Transfert> getTransfert(String machine, String Code, String NB, String path) throws RemoteException {
        List<Transfert> lis = new ArrayList<>();
        Transfert transfert = null;
        PreparedStatement st = null;
        ResultSet res;
        String sql = "";

        try {

            // The left joins keep transfer rows that have no product, lot or packaging. A product
            // with several packaging rows yields the transfer once per row.
            sql = "SELECT `Id_Trensfert`, `Type_mouv`, `Type_bon`, t.`Produit_Code`, t.`lot`, "
                    + " `Magasin_Source`, `Magasin_dest`, `Quantite`, t.`CMP`, `Date`,"
                    + " `Quantite_Source`, `Quantite_Dest`,p.`Libelle` , Date_Per , Facture, facteur\n"
                    + "FROM " + nomBase(NB) + ".`trensfert` as t\n"
                    + "left outer JOIN " + nomBase(NB) + ".`produit` as p on t.`Produit_Code`=`Code` \n"
                    + "left outer join " + nomBase(NB) + ".lots as l on l.`Produit_Code` = t.Produit_Code and l.`Lot`=t.lot\n"
                    + "left outer join " + nomBase(NB) + ".`produit_conditionnement` as pc on pc.`Produit_Code`=t.Produit_Code\n"
                    + "left outer join " + nomBase(NB) + ".`conditionnement` as c on c.`Code`=pc.`Connditionnement_Code`\n"
                    + "WHERE   `Id_Trensfert`= ?  and  `Type_mouv`='T' ";

            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, Code);

            res = st.executeQuery();

            // Settings are read once, before the loop, and supply the decimal counts.
            Objet_Parametrage objet_Parametrage = para_Coms_Imp.Read_File_Para(path);

            while (res.next()) {
                transfert = new Transfert(res.getString("Id_Trensfert"),
                        res.getString("Produit_Code"), res.getString("Magasin_Source"),
                        res.getString("Magasin_dest"), res.getDouble("Quantite"),
                        res.getDouble("CMP"), outil.format_bd(res.getString("Date")));
                transfert.setTypeM(res.getString("Type_mouv"));
                transfert.setTypeB(res.getString("Type_bon"));
                transfert.setQte_dest(res.getDouble("Quantite_Dest"));
                transfert.setQte_s(res.getDouble("Quantite_Source"));
                transfert.setLibelle(Format.getChaineWithCharSpecial(res.getString("Libelle")));
                transfert.setLot(res.getString("t.lot"));

                // Ref holds the lot's expiry date, or "" when it is null.
                if (res.getDate("Date_Per") != null) {
                    transfert.setRef(outil.format_bd("" + res.getDate("Date_Per")));
                } else {
                    transfert.setRef("");
                }

                int uc = 1;
                int fac = 1;
                // Empty or zero Facteur stays 1, so the quantity is never divided by zero.
                if (!outil.getString(res.getString("Facteur")).equals("") && res.getInt("Facteur") != 0) {
                    fac = res.getInt("Facteur");
                }

                if (!outil.getString(res.getString("Facture")).equals("")) {
                    uc = res.getInt("Facture");
                }

                transfert.setMAJ(String.valueOf(uc));
                // Machine is computed from the undivided quantity before Qte is scaled. Quantite
                // 25 with Facture 12 gives "2", and with Facteur 5 Qte becomes 5.0.
                transfert.setMachine(String.valueOf(((int) transfert.getQte() / uc)));

                transfert.setQte(transfert.getQte() / fac);

                transfert.setQteFormatDecimal(outil.formatNombreSelonPara(transfert.getQte(), objet_Parametrage.getParametrage().getNbreDecimalAchat()));

                transfert.setPrixFormatDecimal(outil.formatNombreSelonPara(transfert.getCMP(), objet_Parametrage.getParametrage().getNbr_decimal_prix_fact()));

                // Value uses the scaled quantity, so 5.0 at CMP 4 gives 20.
                double valeur = transfert.getQte() * transfert.getCMP();

                transfert.setValeurFormatDecimal(outil.formatNombreSelonPara(valeur, objet_Parametrage.getParametrage().getNbr_decimal_prix_fact()));

                lis.add(transfert);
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

        return lis;
    }

    @Override
    public synchronized boolean isDisponibleTransfert(String machine, String id, String CodeMagasin, String code,
            String lot, String date, double Qte, String db_name) throws RemoteException {
        boolean isDisponible = false;
        String req = "";
        double stock = 0;
        PreparedStatement st = null;
        ResultSet rs;

        try {
            Connection cnx = stub.getCnx2(machine);
            /*stock du magasin source du transfert*/

            req = "SELECT  \n"
                    + "ABS(( sum( IF ((`Magasin_Source`= ?),`Quantite`,0)))  -\n"
                    + "( sum(IF ((`Magasin_dest`= ?),`Quantite`,0)))) as qte\n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "where  `Produit_Code`=?  and (`Magasin_Source` =? or `Magasin_dest` =?) and lot= ? and\n"
                    + " \n"
                    + "`Date`=(select Max(`Date`) from " + nomBase(db_name) + ".`trensfert` \n"
                    + "where `Produit_Code`=?  and( `Magasin_Source` =? or `Magasin_dest` =?)and lot= ? and  `Date`<= ?)"
                    + "\n\n"
                    /*sans le transfert lui-meme*/
                    + "and !(`Id_Trensfert`=? and `Type_mouv`='T' and type_bon = '' "
                    + "and `Produit_Code` = ? and lot = ?)";

            st = cnx.prepareStatement(req);
            st.setString(1, CodeMagasin);
            st.setString(2, CodeMagasin);
            st.setString(3, code);
            st.setString(4, CodeMagasin);
            st.setString(5, CodeMagasin);
            st.setString(6, outil.getString(lot));
            st.setString(7, code);
            st.setString(8, CodeMagasin);
            st.setString(9, CodeMagasin);
            st.setString(10, outil.getString(lot));
            st.setString(11, valeurDate(date));
            st.setString(12, id);
            st.setString(13, code);
            st.setString(14, outil.getString(lot));

            rs = st.executeQuery();

            if (rs.next()) {
                stock = rs.getDouble("qte");
            }

            // The first statement is closed here because st is reassigned, and the finally block
            // only closes the last one.
            st.close();
            st = cnx.prepareStatement("SELECT Sum(qte) as qte FROM " + nomBase(db_name) + ".`inventaire_debut` WHERE Magasin_Code=? and `Produit_Code`=?  and  `Lot`=? ");
            st.setString(1, CodeMagasin);
            st.setString(2, code);
            st.setString(3, lot);

            rs = st.executeQuery();

            // Opening inventory is added. 6 plus 3 gives 9, so Qte 9 is available and 9.5 is not.
            if (rs.next()) {
                stock = stock + rs.getDouble("qte");
            }

            // Equality counts as available.
            if (stock - Qte >= 0) {
                isDisponible = true;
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
        return isDisponible;
    }

    @Override
    public synchronized boolean isNegative_Stock(Objet_Parametrage para, String machine, String db_name, String code, double qte, String code_mag, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        boolean bol = false;

        ResultSet rs;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);

            // An entry is negated so that subtracting qte below adds it to stock. An E of 14
            // against 13 gives 27, which is not negative.
            if (type_m.equals("E")) {
                qte = -qte;
            }

            lot = outil.getString(lot);

            int nbreDecimal = 2;
            // Rounding follows the sale decimals for S and V, and the purchase decimals otherwise.
            // The default of 2 is always overwritten.
            if (type_m.equals("S") || type_m.equals("V")) {
                nbreDecimal = para.getParametrage().getNbreDecimalVente();
            } else {
                nbreDecimal = para.getParametrage().getNbreDecimalAchat();
            }

            // The sum has five parts: direct entries minus exits (empty source, this store as
            // destination), incoming transfers, outgoing transfers as negatives, opening
            // inventory, and reservations as negatives. Reservations are matched on product and
            // lot only, not on store. The first three parts skip the movement being checked. For
            // example, entries 10, exits 2, in 5, out 3, opening 4 and reserved 1 give 13. An S of
            // 14 leaves -1, so the result is true.
            st = cnx.prepareStatement("SELECT ROUND(SUM(tmp.qte), " + nbreDecimal + ") - '" + qte + "' AS qte FROM\n"
                    + "(SELECT \n"
                    + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "WHERE Magasin_source = '' AND Magasin_dest = ? \n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n\n"
                    + "UNION All\n\n"
                    + "\n"
                    + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "WHERE Magasin_source !='' AND Magasin_dest = ?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n\n"
                    + "union all \n\n"
                    + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "WHERE Magasin_source =?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n\n"
                    + "\nUNION ALL\n\n"
                    /*recuperation des quantite du debut*/
                    + "SELECT ifnull(Sum(qte),0) as qte \n"
                    + "FROM " + nomBase(db_name) + ".`inventaire_debut` \n"
                    + "WHERE Magasin_Code=? \n"
                    + "and `Produit_Code`=? "
                    + "AND lot = ? "
                    + "\n\nUNION ALL\n\n"
                    /*Recuperation du reserver*/
                    + "SELECT -ifnull(sum(`qte`),0) as qte \n"
                    + "FROM " + nomBase(db_name) + ".`reservation` \n"
                    + "WHERE `code_produit`=? "
                    + "AND lot = ? \n\n"
                    + ") AS tmp");
            // The 23 values must follow placeholder order: three blocks of store, product, lot,
            // id, type and bon, then opening (store, product, lot), then reservation (product,
            // lot).
            st.setString(1, code_mag);
            st.setString(2, code);
            st.setString(3, lot);
            st.setString(4, id);
            st.setString(5, type_m);
            st.setString(6, type_b);
            st.setString(7, code_mag);
            st.setString(8, code);
            st.setString(9, lot);
            st.setString(10, id);
            st.setString(11, type_m);
            st.setString(12, type_b);
            st.setString(13, code_mag);
            st.setString(14, code);
            st.setString(15, lot);
            st.setString(16, id);
            st.setString(17, type_m);
            st.setString(18, type_b);
            st.setString(19, code_mag);
            st.setString(20, code);
            st.setString(21, lot);
            st.setString(22, code);
            st.setString(23, lot);

            rs = st.executeQuery();

            if (rs.next()) {
                if (rs.getDouble("qte") < 0) {
                    bol = true;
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
        return bol;
    }

    private static String nomBase(String nom) {
        // Quotes the schema name as an identifier and doubles any backtick so the name cannot end
        // the quoting. A null name becomes `null`.
        return "`" + String.valueOf(nom).replace("`", "``") + "`";
    }

    /**
     * Null becomes "". Surrounding spaces and one enclosing pair of single quotes are removed, so
     * " 'abc' " gives "abc". A lone "'" is kept.
     */
    private static String valeurDate(String valeur) {
        String v = valeur == null ? "" : valeur.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1);
        }
        return v;
    }
}
