/*
 * Serves bill-of-materials and production queries over RMI. Each query method quotes the schema
 * name, prepares SQL on the connection that stub.getCnx2 returns for the machine, binds its
 * parameters and maps rows into Produit, Production_Obj or Production_sub objects. Stock figures
 * come from one of two places: the SQL itself, which nets entry and exit movements up to a date
 * and adds the opening inventory, or VerificationStockImpl.getStockByDate. The only shared state
 * is the stub and outil fields, and most methods are synchronized on this instance. Within this
 * class only insertIntoNomenClatureTmp writes the nomenclature_tmp rows that
 * Get_List_ProductionAuto_JpanelCmp reads, filtered by the same production code.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_mouvement;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Objet_Parametrage;
import QuaroRo.ProductionParametre;
import QuaroRo.Production_Obj;
import QuaroRo.Production_sub;
import QuaroRo.Produit;

import Outils.Format;

import Service.Bon.VerificationStockImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Production_Impl extends UnicastRemoteObject implements Production_Remote {

    /**
     * Supplies the JDBC connection for a machine name; every query here is prepared on the
     * connection it returns.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Used only for its instance method Rapport_Erreur, which every catch block calls; the
     * formatting helpers are called statically on Format.
     */
    Format outil = new Format();

    public Production_Impl() throws RemoteException {
        // The UnicastRemoteObject no-argument constructor exports this object on an anonymous
        // port, so it can receive remote calls as soon as construction ends.
        super();
    }

    @Override
    synchronized public List<Produit> Get_List_nome(String machine, String db_name, String code) throws RemoteException {

        // Stays empty when nothing matches or the query fails, because errors are caught below and
        // the list is still returned.
        List<Produit> list = new ArrayList<>();
        Produit obj = null;

        PreparedStatement st = null;
        try {
            // Wraps the schema name in backticks so it can be concatenated into the SQL, since
            // identifiers cannot be bound as parameters; a null name throws here and ends in the
            // catch with an empty list.
            db_name = quoteIdentifier(db_name);
            // Lists each parent product of the nomenclature once, with its label, when its code or
            // label starts with the given text; with code "AB", both "AB12" and a label "ABC..."
            // match.
            st = stub.getCnx2(machine).prepareStatement("SELECT distinct(a.`Produit_mere`),b.libelle "
                    + " FROM " + db_name + ".`nomenclature` as a , " + db_name + ".produit as b "
                    + " WHERE a.`Produit_mere`= b.Code and (a.`Produit_mere` like ? or b.`libelle` like ?  ) ");
            // Appending % makes it a prefix match, and a null code becomes the text "null%"
            // through string concatenation, so it matches only values starting with that text.
            st.setString(1, code + "%");
            st.setString(2, code + "%");
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                obj = new Produit();
                obj.setCode(rs.getString("Produit_mere"));
                obj.setLibelle(rs.getString("libelle"));
                list.add(obj);
            }
        } catch (Exception e) {
            // On any failure the error is reported and printed, and whatever rows were already
            // added are still returned.
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    // Closing the statement also closes the ResultSet it produced, so rs needs no
                    // separate close.
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }
        return list;
    }

    @Override
    synchronized public List<Production_Obj> getlistProductionWithLot(String machine, String db_name, ProductionParametre productionParametre) {

        // Holds one row per component and lot that still has stock on the given date, ordered by
        // component and then by expiry date.
        List<Production_Obj> list = new ArrayList<>();

        PreparedStatement st = null;
        try {
            String where = "";
            // In pharmaceutical mode, adds a typeProduit filter with one placeholder; it shifts
            // every later parameter index by one, which is why the binding below counts with i.
            if (productionParametre.isProductionPharmaceutique()) {
                where = where + " where typeProduit = ? ";
            }
            db_name = quoteIdentifier(db_name);
            // For each component of the parent product, t joins the latest transfer row per
            // product and lot up to the date (price, cmp, transfer code) with the net stock from
            // detail_mvts up to the same date. It then appends the opening inventory rows of the
            // warehouse and sums per product and lot. Blocked lots are dropped, and HAVING
            // Round(stock, 2) > 0 removes lots whose stock rounds to zero.
            st = stub.getCnx2(machine).prepareStatement("select nomenclature.*,t.Entete_mvts_Code,d.lot, t.lot as nlot, t.produit_code, (if(t.cmp=0,t.`Prix`, t.cmp)) as cmp1,(IFNULL(t.stock, 0) ) as stock, t.date, d.libelle ,l.Date_Per from\n"
                    + " (select * from  " + db_name + ".nomenclature " + where + " ) as  nomenclature \n"
                    + "left outer join  (select  tmp.Entete_mvts_Code, tmp.lot, tmp.produit_code ,tmp.`Prix`, tmp.cmp,\n"
                    + "tmp.date, sum(ifnull(tmp.stock,0)) as stock  from  (SELECT tmp1.Entete_mvts_Code, tmp1.lot, tmp1.produit_code ,tmp1.`Prix`, tmp1.cmp,\n"
                    + "tmp1.date, tmp2.stock FROM\n"
                    + "(select f.id_trensfert AS Entete_mvts_Code,f.lot, f.produit_code ,f.`Prix`, f.cmp,\n"
                    + "x.minprice AS date \n"
                    + "from (\n"
                    + "   select produit_code, lot, max(date) as minprice\n"
                    + "   from " + db_name + ". trensfert \n"
                    + "   where date <= ? \n"
                    + "   group by produit_code , lot\n"
                    + ") as x inner join  " + db_name + ".trensfert as f \n"
                    + "on f.produit_code = x.produit_code and f.lot=x.lot and f.date = x.minprice\n"
                    + "GROUP BY f.produit_code, f.lot ) AS tmp1\n"
                    + "\n"
                    + "INNER JOIN ( SELECT produit_code, lot, SUM(if(type_mvt='E' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'A' ), quantite, 0) \n"
                    + "- if(type_mvt='S' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'V' ), quantite, 0) ) AS stock\n"
                    + "FROM " + db_name + ".detail_mvts\n"
                    + "WHERE date <= ? \n"
                    + "GROUP BY produit_code, lot \n"
                    + " ) AS tmp2\n"
                    + "\n"
                    + "ON tmp1.produit_code=tmp2.produit_code and tmp1.lot = tmp2.lot \n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "select '', lot, produit_code ,`Prix`, `Prix`,\n"
                    + "'1200-01-01', qte as stock  from  " + db_name + ". inventaire_debut  where Magasin_code =?\n"
                    + "GROUP BY produit_code, lot ) as tmp\n"
                    + "GROUP BY produit_code, lot) as t on Produit_Fils= t.produit_code\n"
                    + "left outer join " + db_name + ".`entete_mvts` as a on a.Code= t.`Entete_mvts_Code` and a.Magasin_Code=?\n"
                    + "left outer join " + db_name + ".produit as d on Produit_Fils= d.Code \n"
                    + "left outer join " + db_name + ".lots as l on Produit_Fils= l.Produit_Code and t.lot= l.Lot \n"
                    + " where Produit_mere=? AND (l.bloquer = '0' OR l.bloquer is null ) \n"
                    + "group by Produit_Fils ,d.lot , t.lot having Round(stock, 2) > 0 order by Produit_Fils,  l.Date_Per asc");
            // Parameter order is typeProduit (pharmaceutical mode only), date, date, warehouse,
            // warehouse, parent code: in pharmaceutical mode the date goes to 2 and 3 and the
            // parent code to 6, otherwise the date goes to 1 and 2 and the parent code to 5.
            int i = 1;
            if (productionParametre.isProductionPharmaceutique()) {
                // Picks the matière première type when isBonConsommation is true, otherwise the
                // produit conditionnement type, both passed through getChaineWithoutCharSpecial
                // before binding.
                if (productionParametre.isBonConsommation()) {
                    st.setString(i, Format.getChaineWithoutCharSpecial("mati\u00e8re premi\u00e8re"));
                } else {
                    st.setString(i, Format.getChaineWithoutCharSpecial("produit conditionnement"));
                }
                i++;
            }
            // The same date is bound twice: first for the latest-transfer lookup, then for the
            // detail_mvts stock cut-off. Quote characters are stripped from the formatted value
            // before binding.
            st.setString(i, Format.format(productionParametre.getDate()).replaceAll("'", ""));
            i++;
            st.setString(i, Format.format(productionParametre.getDate()).replaceAll("'", ""));
            i++;
            // The warehouse code is also bound twice: first for the opening inventory rows, then
            // for the entete_mvts join.
            st.setString(i, productionParametre.getCodeMagasin());
            i++;
            st.setString(i, productionParametre.getCodeMagasin());
            i++;
            st.setString(i, productionParametre.getCode());
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Production_Obj obj = new Production_Obj();
                obj.setCode(rs.getString("Produit_Fils"));
                obj.setLibelle(rs.getString("Libelle"));
                // nlot is the lot number from the stock subquery, while the flag read from d.lot
                // comes from the product table.
                obj.setN_Lot(rs.getString("nlot"));
                obj.setLot(rs.getBoolean("d.lot"));
                // quantite is the per-unit quantity of the component, read from nomenclature.* of
                // the outer query.
                obj.setQte_A(rs.getDouble("quantite"));
                obj.setPrix_unitaire(rs.getDouble("cmp1"));
                obj.setQte_D(rs.getDouble("stock"));

                // Disponible is stock divided by required quantity, for example 30 / 4 = 7.5
                // units; if either value is zero it is set to 0.0, which keeps a zero quantity
                // from giving Infinity or NaN.
                if (obj.getQte_A() != 0.0 && obj.getQte_D() != 0.0) {
                    obj.setDisponible(obj.getQte_D() / obj.getQte_A());
                } else {
                    obj.setDisponible(0.0);
                }

                // A null expiry date becomes an empty string; otherwise the SQL date text is
                // passed through Format.format_bd.
                if (rs.getDate("Date_Per") == null) {
                    obj.setDate_per("");
                } else {
                    obj.setDate_per(Format.format_bd("" + rs.getDate("Date_Per")));
                }

                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }

        return list;
    }

    @Override
    synchronized public List<Production_sub> Get_List_Sub(String machine, String db_name, Objet_Parametrage parametrage, ProductionParametre productionParametre, double qte) throws RemoteException {

        // Holds one Production_sub per component and lot returned by the grouping below; here the
        // available stock comes from getStockByDate, not from the SQL.
        List<Production_sub> list = new ArrayList<>();
        Production_sub obj = null;

        PreparedStatement st = null;
        try {

            String where = "";
            if (productionParametre.isProductionPharmaceutique()) {
                where = where + " where typeProduit = ? ";
            }

            VerificationStockImpl verificationStockImpl = new VerificationStockImpl();
            // Only schema is quoted for this SQL; db_name itself stays as received and is passed
            // on to getStockByDate.
            String schema = quoteIdentifier(db_name);
            // Joins each component with its latest transfer row per lot up to the date, the
            // warehouse's movement header, the product record and the warehouse's opening
            // inventory. cmp1 falls back to the opening inventory price when cmp is 0 or null.
            // Rows are grouped per component and transfer lot.
            st = stub.getCnx2(machine).prepareStatement("select nomenclature.*,b.qte,t.id_trensfert,d.lot, t.produit_code, (if(t.cmp=0 OR t.cmp is null,b.`Prix`, t.cmp)) as cmp1 , t.date, d.libelle, t.lot , d.Gestion_Stock from\n"
                    + " (select * from  " + schema + ".nomenclature " + where + ") as nomenclature \n"
                    + "left outer join   (select f.id_trensfert,f.type_mouv, f.type_bon, f.lot , f.produit_code,f.`Prix`, f.cmp, f.date\n"
                    + "from (\n"
                    + "   select produit_code, lot, max(date) as minprice\n"
                    + "   from " + schema + ". trensfert where date <= ? group by produit_code , lot\n"
                    + ") as x inner join  " + schema + ".trensfert as f on f.produit_code = x.produit_code and f.lot=x.lot and f.date = x.minprice ) as t on Produit_Fils= t.produit_code\n"
                    + "left outer join " + schema + ".`entete_mvts` as a on a.Code= t.`id_trensfert` and t.type_mouv=a.type_mvt and t.type_bon=a.type_bon and a.Magasin_Code=?\n"
                    + "left outer join " + schema + ".produit as d on Produit_Fils= d.Code \n"
                    + "left outer join " + schema + ". inventaire_debut as b on Produit_Fils=b.produit_code and b.Magasin_code=? where Produit_mere=? \n"
                    + "group by Produit_Fils, t.lot");
            // Parameter order is typeProduit (pharmaceutical mode only), date, warehouse for
            // entete_mvts, warehouse for inventaire_debut, parent code, so this query binds one
            // date where the stock queries bind two.
            int i = 1;
            if (productionParametre.isProductionPharmaceutique()) {
                if (productionParametre.isBonConsommation()) {
                    st.setString(i, Format.getChaineWithoutCharSpecial("mati\u00e8re premi\u00e8re"));
                } else {
                    st.setString(i, Format.getChaineWithoutCharSpecial("produit conditionnement"));
                }
                i++;
            }
            st.setString(i, Format.format(productionParametre.getDate()).replaceAll("'", ""));
            i++;
            st.setString(i, productionParametre.getCodeMagasin());
            i++;
            st.setString(i, productionParametre.getCodeMagasin());
            i++;
            st.setString(i, productionParametre.getCode());
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                obj = new Production_sub();
                obj.setCode(rs.getString("Produit_Fils"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setLot(rs.getBoolean("lot"));
                obj.setQte_A(rs.getDouble("quantite"));
                obj.setOblig(rs.getBoolean("obligatoire"));
                obj.setPrix_unitaire(rs.getDouble("cmp1"));
                // Each row triggers a separate getStockByDate call, made with the warehouse,
                // parent code, "S" and "BPR", the date, the component code and the lot of this
                // row.
                obj.setQte_D(verificationStockImpl.getStockByDate(machine, db_name, parametrage, productionParametre.getCodeMagasin(), productionParametre.getCode(), "S", "BPR", productionParametre.getDate(), obj.getCode(), rs.getString("t.lot")));
                // Stock_t is always 0.0 here, unlike getListProduction, where it carries the SQL
                // stock.
                obj.setStock_t(0.0);
                // Valeur is unit price times required quantity; for example 2.5 × 4 gives 10.0.
                obj.setValeur(obj.getPrix_unitaire() * obj.getQte_A());

                // Same availability ratio as in the other lists: stock over required quantity, or
                // 0.0 when either is zero.
                if (obj.getQte_A() != 0.0 && obj.getQte_D() != 0.0) {
                    obj.setDisponible(obj.getQte_D() / obj.getQte_A());
                } else {
                    obj.setDisponible(0.0);
                }

                obj.setGestionParStock(rs.getBoolean("Gestion_Stock"));
                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }

        return list;
    }

    @Override
    synchronized public List<Production_Obj> getListProduction(String machine, String db_name, ProductionParametre productionParametre) throws RemoteException {

        // Returns one row per component, with its stock summed over all unblocked lots.
        List<Production_Obj> list = new ArrayList<>();
        Production_Obj obj = null;
        PreparedStatement pstm = null;
        // Prints trace text to standard output on each call; it has no effect on the result.
        System.out.println(" je suis la ");
        try {
            System.out.println("productionParametre " + productionParametre.isBonConsommation());
            String where = "";
            // Adds the pharmaceutical typeProduit filter and its extra leading placeholder, as in
            // the other queries.
            if (productionParametre.isProductionPharmaceutique()) {
                where = where + " where typeProduit =?  ";
            }
            db_name = quoteIdentifier(db_name);
            // The inner query is the same per-lot stock computation as getlistProductionWithLot,
            // but with no HAVING on stock. The outer query regroups by Produit_Fils and adds up
            // the lots, so lots with 4 and 6 give one row with stock 10. Within the inner query,
            // net stock adds quantities of E movements whose reference is null, empty or 'A' and
            // subtracts S movements whose reference is null, empty or 'V'; for example E 10 and S
            // 3 give 7.
            String sql = "SELECT tmp.Produit_Fils, tmp.Libelle, tmp.lot,  tmp.quantite, tmp.obligatoire, \n"
                    + "tmp.cmp1, SUM(stock) As stock , tmp.Gestion_Stock \n"
                    + "\n"
                    + "FROM \n"
                    + "(select Gestion_Stock, nomenclature.`Produit_mere`, nomenclature.`Produit_Fils`, nomenclature.`quantite`, nomenclature.`obligatoire`,t.Entete_mvts_Code,d.lot AS lot, t.lot as nlot, t.produit_code, \n"
                    + "(if(t.cmp=0,t.`Prix`, t.cmp)) as cmp1,\n"
                    + "(IFNULL(t.stock, 0) ) as stock, t.date, d.libelle ,l.Date_Per \n"
                    + "from\n"
                    + " (select * from " + db_name + ".nomenclature " + where + ") as nomenclature \n"
                    + "left outer join ( select  tmp.Entete_mvts_Code, tmp.lot, tmp.produit_code ,tmp.`Prix`, tmp.cmp,\n"
                    + "tmp.date, sum(ifnull(tmp.stock,0)) as stock from  (SELECT tmp1.Entete_mvts_Code, tmp1.lot, tmp1.produit_code ,tmp1.`Prix`, tmp1.cmp,\n"
                    + "tmp1.date, tmp2.stock FROM\n"
                    + "(select f.id_trensfert AS Entete_mvts_Code,f.lot, f.produit_code ,f.`Prix`, f.cmp,\n"
                    + "x.minprice AS date \n"
                    + "from (\n"
                    + "   select produit_code, lot, max(date) as minprice\n"
                    + "   from " + db_name + ". trensfert \n"
                    + "   where date <= ? \n"
                    + "   group by produit_code , lot\n"
                    + ") as x inner join  " + db_name + ".trensfert as f \n"
                    + "on f.produit_code = x.produit_code and f.lot=x.lot and f.date = x.minprice\n"
                    + "GROUP BY f.produit_code, f.lot ) AS tmp1\n"
                    + "\n"
                    + "INNER JOIN ( SELECT produit_code, lot, SUM(if(type_mvt='E' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'A' ), quantite, 0) \n"
                    + "- if(type_mvt='S' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'V' ), quantite, 0) ) AS stock\n"
                    + "FROM " + db_name + ".detail_mvts\n"
                    + "WHERE date <= ? \n"
                    + "GROUP BY produit_code, lot \n"
                    + " ) AS tmp2\n"
                    + "\n"
                    + "ON tmp1.produit_code=tmp2.produit_code and tmp1.lot = tmp2.lot \n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "select '', lot, produit_code ,`Prix`, `Prix`,\n"
                    + "'1200-01-01', qte as stock from  " + db_name + ". inventaire_debut  where Magasin_code =?\n"
                    + "GROUP BY produit_code, lot ) as tmp\n"
                    + "GROUP BY produit_code, lot ) as t on Produit_Fils= t.produit_code\n"
                    + "left outer join " + db_name + ".`entete_mvts` as a on a.Code= t.`Entete_mvts_Code` and a.Magasin_Code=?\n"
                    + "left outer join " + db_name + ".produit as d on Produit_Fils= d.Code \n"
                    + "left outer join " + db_name + ".lots as l on Produit_Fils= l.Produit_Code and t.lot= l.Lot \n"
                    + "where Produit_mere=? AND (l.bloquer = '0' OR l.bloquer is null ) \n"
                    + "group by Produit_Fils ,d.lot , t.lot \n"
                    + " ) AS tmp\n"
                    + "\n"
                    + "GROUP BY Produit_Fils  \n"
                    + "order by Produit_Fils ";
            pstm = stub.getCnx2(machine).prepareStatement(sql);
            // Binding follows the same order as getlistProductionWithLot: optional type, date
            // twice, warehouse twice, parent code.
            int i = 1;

            if (productionParametre.isProductionPharmaceutique()) {
                if (productionParametre.isBonConsommation()) {
                    pstm.setString(i, Format.getChaineWithoutCharSpecial("mati\u00e8re premi\u00e8re"));
                } else {
                    pstm.setString(i, Format.getChaineWithoutCharSpecial("produit conditionnement"));
                }
                i++;
            }
            pstm.setString(i, Format.format(productionParametre.getDate()).replaceAll("'", ""));
            i++;
            pstm.setString(i, Format.format(productionParametre.getDate()).replaceAll("'", ""));
            i++;
            pstm.setString(i, productionParametre.getCodeMagasin());
            i++;
            pstm.setString(i, productionParametre.getCodeMagasin());
            i++;
            pstm.setString(i, productionParametre.getCode());
            // This increment is never used, since no parameter follows the parent code.
            i++;
            // Prints the prepared statement text to standard output on each call.
            System.out.println("pstm " + pstm.toString());
            ResultSet rs = pstm.executeQuery();
            while (rs.next()) {
                obj = new Production_Obj();
                obj.setCode(rs.getString("Produit_Fils"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setLot(rs.getBoolean("lot"));
                obj.setQte_A(rs.getDouble("quantite"));
                obj.setOblig(rs.getBoolean("obligatoire"));
                obj.setPrix_unitaire(rs.getDouble("cmp1"));
                // Both Qte_D and Stock_t take the summed stock of all lots.
                obj.setQte_D(rs.getDouble("stock"));
                obj.setStock_t(rs.getDouble("stock"));
                obj.setValeur(obj.getPrix_unitaire() * obj.getQte_A());

                if (obj.getQte_A() != 0.0 && obj.getQte_D() != 0.0) {
                    obj.setDisponible(obj.getQte_D() / obj.getQte_A());
                } else {
                    obj.setDisponible(0.0);
                }

                // Gestion_Stock comes from the component's product row and is passed on as a
                // boolean flag.
                obj.setGestionParStock(rs.getBoolean("Gestion_Stock"));
                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }

        return list;
    }

    @Override
    synchronized public boolean Tester_Existance_Bon(String machine, String db_name, String code) {

        boolean bol = false;
        PreparedStatement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`entete_mvts` WHERE `Code`=?  "
                    + " and `Type_mvt`='E' and `Type_bon`='BPR' ");
            st.setString(1, code);
            ResultSet rs = st.executeQuery();
            // Only the presence of a first row matters; no column is read.
            if (rs.next()) {
                bol = true;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }
        return bol;

    }

    @Override
    synchronized public List<Production_Obj> Get_List_Consultation(String machine, String db_name, Objet_Parametrage parametrage, Detail_mouvement obj, String code_mere) {
        List<Production_Obj> list = new ArrayList<>();
        PreparedStatement st = null;
        try {
            VerificationStockImpl verificationStockImpl = new VerificationStockImpl();
            String schema = quoteIdentifier(db_name);
            // tmp1 groups the movement's detail lines by product, with prix as the average line
            // price (lines at 10 and 12 give 11) and summed quantity and value. tmp2 adds the
            // header's warehouse and date, and tmp3 adds the nomenclature quantity of each product
            // under code_mere.
            st = stub.getCnx2(machine).prepareStatement("SELECT tmp2.Magasin_Code, tmp2.date, tmp3.quantite as qte_sub, tmp1.* FROM \n"
                    + "(SELECT Entete_mvts_Code, type_mvt, type_bon, a.`Produit_Code`,a.libelle, sum(`Prix`)/ count(`Produit_Code`) as prix,sum(a.`Quantite`) as qte,sum(`Valeur`) as valeur, b.lot, a.lot as Nlot FROM "
                    + schema + ".`detail_mvts` as a\n"
                    + "left outer join " + schema + ".produit as b on a.`Produit_Code`= b.Code\n"
                    + "WHERE `Entete_mvts_Code`=?  and  `Type_mvt`=?  and `Type_bon`=?\n"
                    + "group by a.`Produit_Code`) AS tmp1 \n"
                    + "LEFT OUTER JOIN (SELECT code, Magasin_Code, date, type_mvt, type_bon FROM " + schema + ".entete_mvts WHERE code = ?  and  `Type_mvt`=?  and `Type_bon`=?) "
                    + "As tmp2 \n"
                    + "ON tmp1.Entete_mvts_Code = tmp2.code and tmp1.type_mvt = tmp2.type_mvt and tmp1.type_bon = tmp2.type_bon left outer join (SELECT * FROM " + schema + ".nomenclature WHERE produit_mere = ?)"
                    + "as tmp3 on tmp1.produit_code = tmp3.produit_fils  ");
            // Placeholders 1 to 3 and 4 to 6 take the same movement code, movement type and
            // voucher type: first for the detail lines, then for the header.
            st.setString(1, obj.getCode_mouv());
            st.setString(2, String.valueOf(obj.getType_M()));
            st.setString(3, String.valueOf(obj.getType_B()));
            st.setString(4, obj.getCode_mouv());
            st.setString(5, String.valueOf(obj.getType_M()));
            st.setString(6, String.valueOf(obj.getType_B()));
            st.setString(7, code_mere);
            // Prints the statement text to standard output before running it.
            System.out.println(st.toString());
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Production_Obj obj1 = new Production_Obj();
                obj1.setCode(rs.getString("Produit_Code"));
                obj1.setLibelle(rs.getString("libelle"));
                obj1.setQte_A(rs.getDouble("qte_sub"));
                obj1.setPrix_unitaire(rs.getDouble("prix"));

                // The stock check uses the warehouse and date read from the movement header row,
                // and passes "#" as the lot argument rather than the row's own lot.
                obj1.setQte_D(verificationStockImpl.getStockByDate(machine, db_name, parametrage, rs.getString("magasin_code"), obj.getCode_mouv(), "S", "BPR", rs.getString("date"), obj1.getCode(), "#"));
                // Valeur multiplies the average price by the nomenclature quantity, not by the
                // moved quantity.
                obj1.setValeur(obj1.getPrix_unitaire() * obj1.getQte_A());

                if (obj1.getQte_A() != 0.0 && obj1.getQte_D() != 0.0) {
                    obj1.setDisponible(obj1.getQte_D() / obj1.getQte_A());
                } else {
                    obj1.setDisponible(0.0);
                }

                obj1.setLot(rs.getBoolean("lot"));

                obj1.setN_Lot(rs.getString("Nlot"));

                list.add(obj1);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return list;
    }

    @Override
    synchronized public double Get_Stock(String machine, String db_name, String date, String code, String lot) {
        double stock = 0;
        PreparedStatement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            // Only rows strictly earlier than the latest trensfert date at or before the given
            // date are counted, and only for lots other than the given one; for example E 5 and S
            // 2 give 3.
            st = stub.getCnx2(machine).prepareStatement("SELECT sum( IF(type_mouv = 'E' , quantite, IF(type_mouv = 'S', - quantite, 0)) )as stock FROM " + db_name + ".`trensfert`"
                    + " where `Date`< ( select  max(date) as minprice\n"
                    + "from " + db_name + ".trensfert where date <= ?)"
                    + " and `Produit_Code`=? and lot!=?");
            st.setString(1, Format.format(date).replaceAll("'", ""));
            st.setString(2, code);
            st.setString(3, lot);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                // With no matching rows SUM yields SQL NULL, which getDouble returns as 0, so the
                // result is 0 in that case just as on failure.
                stock = rs.getDouble("stock");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }
        return stock;
    }

    @Override
    public List<Production_Obj> Get_List_ProductionAuto_JpanelCmp(String machine, String db_name, String codeEnteteProduction, String code, String date, String code_magasin) throws RemoteException {

        List<Production_Obj> list = new ArrayList<>();
        Production_Obj obj = null;

        PreparedStatement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            // There is no typeProduit filter here, so the six placeholders have fixed positions.
            // Stock is netted by the same E and S rules, opening inventory is added, blocked lots
            // are excluded, and the outer GROUP BY sums the lots per component.
            st = stub.getCnx2(machine).prepareStatement("SELECT tmp.Produit_Fils, tmp.Libelle, tmp.lot,  tmp.quantite, tmp.obligatoire, \n"
                    + "tmp.cmp1, SUM(stock) As stock\n"
                    + "\n"
                    + "FROM \n"
                    + "(select nomenclature_tmp.`Produit_mere`, nomenclature_tmp.`Produit_Fils`, nomenclature_tmp.`quantite`, nomenclature_tmp.`obligatoire`,t.Entete_mvts_Code,d.lot AS lot, t.lot as nlot, t.produit_code, \n"
                    + "(if(t.cmp=0,t.`Prix`, t.cmp)) as cmp1,\n"
                    + "(IFNULL(t.stock, 0) ) as stock, t.date, d.libelle ,l.Date_Per \n"
                    + "FROM\n"
                    + "(SELECT * from\n "
                    + db_name + ".nomenclature_tmp \n"
                    + " where codeEntetetProduction = ?) as nomenclature_tmp \n"
                    + "left outer join ( select  tmp.Entete_mvts_Code, tmp.lot, tmp.produit_code ,tmp.`Prix`, tmp.cmp,\n"
                    + "tmp.date, sum(ifnull(tmp.stock,0)) as stock from  (SELECT tmp1.Entete_mvts_Code, tmp1.lot, tmp1.produit_code ,tmp1.`Prix`, tmp1.cmp,\n"
                    + "tmp1.date, tmp2.stock FROM\n"
                    + "(select f.Entete_mvts_Code,f.lot, f.produit_code ,f.`Prix`, f.cmp,\n"
                    + "x.minprice AS date \n"
                    + "from (\n"
                    + "   select produit_code, lot, max(date) as minprice\n"
                    + "   from " + db_name + ". detail_mvts \n"
                    + "   where date <= ? \n"
                    + "   group by produit_code , lot\n"
                    + ") as x inner join  " + db_name + ".detail_mvts as f \n"
                    + "on f.produit_code = x.produit_code and f.lot=x.lot and f.date = x.minprice\n"
                    + "GROUP BY f.produit_code, f.lot ) AS tmp1\n"
                    + "\n"
                    + "INNER JOIN ( SELECT produit_code, lot, SUM(if(type_mvt='E' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'A' ), quantite, 0) \n"
                    + "- if(type_mvt='S' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'V' ), quantite, 0) ) AS stock\n"
                    + "FROM " + db_name + ".detail_mvts\n"
                    + "WHERE date <= ? \n"
                    + "GROUP BY produit_code, lot \n"
                    + " ) AS tmp2\n"
                    + "\n"
                    + "ON tmp1.produit_code=tmp2.produit_code and tmp1.lot = tmp2.lot \n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "select '', lot, produit_code ,`Prix`, `Prix`,\n"
                    + "'1200-01-01', qte as stock from  " + db_name + ". inventaire_debut  where Magasin_code =?\n"
                    + "GROUP BY produit_code, lot ) as tmp\n"
                    + "GROUP BY produit_code, lot ) as t on Produit_Fils= t.produit_code\n"
                    + "left outer join " + db_name + ".`entete_mvts` as a on a.Code= t.`Entete_mvts_Code` and a.Magasin_Code=?\n"
                    + "left outer join " + db_name + ".produit as d on Produit_Fils= d.Code \n"
                    + "left outer join " + db_name + ".lots as l on Produit_Fils= l.Produit_Code and t.lot= l.Lot \n"
                    + "where Produit_mere=? AND (l.bloquer = '0' OR l.bloquer is null ) \n"
                    + "group by Produit_Fils ,d.lot , t.lot \n"
                    + " ) AS tmp\n"
                    + "\n"
                    + "GROUP BY Produit_Fils  \n"
                    + "order by Produit_Fils ");
            // Order: production code, date twice, warehouse twice, parent code.
            st.setString(1, codeEnteteProduction);
            st.setString(2, Format.format(date).replaceAll("'", ""));
            st.setString(3, Format.format(date).replaceAll("'", ""));
            st.setString(4, code_magasin);
            st.setString(5, code_magasin);
            st.setString(6, code);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                obj = new Production_Obj();
                obj.setCode(rs.getString("Produit_Fils"));
                obj.setLibelle(rs.getString("Libelle"));
                obj.setLot(rs.getBoolean("lot"));
                obj.setQte_A(rs.getDouble("quantite"));
                obj.setOblig(rs.getBoolean("obligatoire"));
                obj.setPrix_unitaire(rs.getDouble("cmp1"));
                obj.setQte_D(rs.getDouble("stock"));
                obj.setStock_t(rs.getDouble("stock"));
                // Qte_D, Stock_t and Valeur follow the same rules as getListProduction;
                // Gestion_Stock is not read, because this query does not select it.
                obj.setValeur(obj.getPrix_unitaire() * obj.getQte_A());

                if (obj.getQte_A() != 0.0 && obj.getQte_D() != 0.0) {
                    obj.setDisponible(obj.getQte_D() / obj.getQte_A());
                } else {
                    obj.setDisponible(0.0);
                }

                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);

                ex.printStackTrace();
            }
        }

        return list;
    }

    @Override
    public String insertIntoNomenClatureTmp(String machine, String dbName, String codeEnteteProduction, List<Obj_Nomenclature> list) throws RemoteException {

        PreparedStatement st = null;
        PreparedStatement prepar = null;
        try {
            dbName = quoteIdentifier(dbName);
            // Clear the previous temporary nomenclature of this production before inserting the new one
            st = stub.getCnx2(machine).prepareStatement("DELETE FROM " + dbName + ".nomenclature_tmp WHERE codeEntetetProduction = ? ");
            st.setString(1, codeEnteteProduction);
            // The delete runs, and completes, before the inserts are prepared, so the new set is
            // not mixed with the old one; an empty list leaves this production with no rows.
            st.executeUpdate();

            // The INSERT ... SELECT with NOT EXISTS adds a row only when no row with the same
            // parent, component and production code is already in nomenclature_tmp.
            prepar = stub.getCnx2(machine).prepareStatement(
                    "INSERT INTO " + dbName + ".`nomenclature_tmp`"
                    + "(`Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire`, codeEntetetProduction) "
                    + "select * from (select ?, ?, ? ,?, ? )as tmp "
                    + "where not exists (select `Produit_mere`,`Produit_Fils`, codeEntetetProduction from " + dbName + ".nomenclature_tmp "
                    + "where `Produit_mere`=? and `Produit_Fils`=? and codeEntetetProduction = ?)");

            Obj_Nomenclature obj = null;

            for (int i = 0; i < list.size(); i++) {
                obj = list.get(i);
                // Placeholders 1 to 5 are the inserted values, and 6 to 8 repeat parent, component
                // and production code for the NOT EXISTS check.
                prepar.setString(1, obj.getCode_mere());
                prepar.setString(2, obj.getCode_fils());
                prepar.setDouble(3, obj.getQuantite());
                prepar.setBoolean(4, obj.isOblig());
                prepar.setString(5, codeEnteteProduction);
                prepar.setString(6, obj.getCode_mere());
                prepar.setString(7, obj.getCode_fils());
                prepar.setString(8, codeEnteteProduction);

                // All rows are queued and sent in one executeBatch call after the loop.
                prepar.addBatch();
            }
            // If the batch fails, the delete above has already run, because this method does no
            // transaction handling of its own.
            prepar.executeBatch();
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
            try {
                if (prepar != null) {
                    prepar.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return "true";
    }

    private static String quoteIdentifier(String name) {
        // Doubles each embedded backtick and wraps the whole name in backticks, so ab`c becomes
        // `ab``c` and stays one identifier in the SQL; a null name throws NullPointerException.
        return "`" + name.replace("`", "``") + "`";
    }
}
