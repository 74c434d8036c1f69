package Service;
import QuaroRo.Objet_Parametrage;

import Outils.Format;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DriverManager;
import java.util.List;

public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote
{

    Format help = new Format();

    @Override
    public synchronized List<String> showDataBasesPharma() throws java.rmi.RemoteException
    {
        // On an error the list gathered so far is still returned, and it may not be filtered yet.
        java.util.List<String> l = new java.util.ArrayList<String>();
        try
        {
            Class.forName("com.mysql.jdbc.Driver");
            java.sql.Connection cnx = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?&characterEncoding=UTF-8", "root", "");
            java.sql.Statement st = cnx.createStatement();
            java.sql.ResultSet rs = st.executeQuery("SHOW DATABASES");
            while (rs.next())
            {
                l.add(rs.getString("Database"));
            }

            // keep only the databases that contain a 'region' table
            java.sql.PreparedStatement ps = cnx.prepareStatement(""
                    + "SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'region' ");
            // The size is read on every pass because the list shrinks inside the loop.
            for (int i = 0; i < l.size(); i++)
            {
                ps.setString(1, l.get(i));
                rs = ps.executeQuery();
                boolean exist = rs.next();
                if (!exist)
                {
                    l.remove(i);
                    // Removing shifts the following names down one place, so the index steps back
                    // to test the name that moved in; e.g. after removing index 2, the old index 3
                    // is now at 2.
                    i--;
                }
            }
        }
        catch (Exception e)
        {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        }
        return l;
    }

    public synchronized boolean Reparer_base_2_0_6(java.sql.Connection connection, String dbName, Objet_Parametrage obj) throws java.rmi.RemoteException
    {
        java.sql.PreparedStatement pstm = null;
        java.sql.ResultSet rs = null;

        try
        {

            System.out.println("******* Reparer_base_2_0_6 ********");
            // The schema name is joined into the SQL text as a quoted identifier, since a
            // placeholder cannot stand for an identifier.
            String db = quoteIdentifier(dbName);
            //******************************** is_all_ref *************************************

            pstm = connection.prepareStatement("SHOW COLUMNS FROM " + db + ".detail_mvts like 'is_all_ref' ");
            rs = pstm.executeQuery();
            // SHOW COLUMNS ... LIKE gives no row when the column is missing, so it is added only
            // then and repeat runs do not fail on a duplicate column.
            if (!rs.next())
            {

                pstm = connection.prepareStatement("ALTER TABLE " + db + ".`detail_mvts` ADD `is_all_ref` TINYINT(2) NULL DEFAULT '0';");
                pstm.executeUpdate();

            }

            // The bulk update runs only when at least one ref contains '/'.
            pstm = connection.prepareStatement("SELECT DISTINCT(ref) FROM " + db + ".detail_mvts WHERE ref LIKE '%/%' ");
            rs = pstm.executeQuery();
            if (rs.next())
            {
                // Ref is split on '/' into a header code and a type_bon, e.g. "12/BL" gives 12 and
                // BL. Rows with an empty ref are flagged when the summed quantity of the rows
                // pointing at them is at least their own.
                pstm = connection.prepareStatement("UPDATE " + db + ".detail_mvts AS tmp1 \n"
                        + "INNER JOIN (SELECT tmp2.* FROM \n"
                        + "    (SELECT `Produit_Code`, `Lot`, SUM(`Quantite`) As qte_ref, `Ref`, `Type_Mvt_ref`, client.SPLIT_STRING('/',Ref,1) AS code, client.SPLIT_STRING('/',Ref,2) AS type_bon\n"
                        + "FROM " + db + ".`detail_mvts` \n"
                        + "WHERE ref LIKE '%/%' \n"
                        + "GROUP BY `Produit_Code`, `Lot`,  `Ref`, `Type_Mvt_ref`) AS tmp1 \n\n"
                        + "INNER JOIN (SELECT Entete_mvts_Code, type_mvt, type_bon, SUM(quantite) AS qte, produit_code, lot \n"
                        + "            FROM " + db + ".detail_mvts \n"
                        + "            WHERE ref = '' GROUP BY Entete_mvts_Code, type_mvt, type_bon, produit_code, lot  ) AS tmp2 \n"
                        + "ON tmp1.`Produit_Code` = tmp2.`Produit_Code` AND tmp1.lot = tmp2.lot \n"
                        + "AND tmp1.Type_Mvt_ref = tmp2.type_mvt AND tmp1.code = tmp2.Entete_mvts_Code AND tmp1.type_bon = tmp2.type_bon \n"
                        + "WHERE tmp1.qte_ref >= tmp2.qte) AS tmp2 \n\n"
                        + "ON tmp1.Entete_mvts_Code = tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon \n"
                        + "AND tmp1.produit_code = tmp2.produit_code AND tmp1.lot = tmp2.lot\n\n"
                        + "SET tmp1.is_all_ref = true;");
                pstm.executeUpdate();
            }

            pstm = connection.prepareStatement("SHOW COLUMNS FROM " + db + ".entete_mvts like 'is_all_ref' ");
            rs = pstm.executeQuery();
            if (!rs.next())
            {
                // The header column must exist before the header update below sets it.
                pstm = connection.prepareStatement("ALTER TABLE " + db + ".`entete_mvts` ADD `is_all_ref` TINYINT(2) NULL DEFAULT '0';");
                pstm.executeUpdate();
            }

            pstm = connection.prepareStatement("SELECT auto FROM " + db + ".detail_mvts WHERE is_all_ref = true LIMIT 1 ");
            rs = pstm.executeQuery();
            if (rs.next())
            {
                // Every header whose code, type_mvt and type_bon match a flagged detail row is set
                // to 1.
                pstm = connection.prepareStatement("UPDATE " + db + ".entete_mvts AS tmp1 \n"
                        + "INNER JOIN (SELECT COUNT(DISTINCT(is_all_ref)) AS co, `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
                        + "FROM " + db + ".`detail_mvts` \n"
                        + "WHERE is_all_ref = true \n"
                        + "GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
                        + "HAVING co = 1) AS tmp2 \n"
                        + "ON tmp1.code= tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon\n"
                        + "SET tmp1.is_all_ref = '1'");
                pstm.executeUpdate();
            }


            //******************************** date_saisie *************************************
            pstm = connection.prepareStatement("SHOW COLUMNS FROM " + db + ".entete_mvts like 'date_saisie'");
            rs = pstm.executeQuery();
            if (!rs.next())
            {
                // Existing rows get the current time, and the value refreshes whenever the row
                // changes.
                pstm = connection.prepareStatement(" ALTER TABLE " + db + ".`entete_mvts` "
                        + "add `date_saisie`  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP ; ");
                pstm.executeUpdate();
            }

            Recalculer_BD_Imp rbi = new Recalculer_BD_Imp();
            // A result of -1 makes the repair report failure, but the columns added above stay in
            // place.
            if (rbi.Triggers_Alone("", dbName, null) == -1)
            {
                return false;
            }

            return true;

        }
        catch (Exception e)
        {
            help.Rapport_Erreur(e);
            e.printStackTrace();

            return false;
        }
        finally
        {
            try
            {
                if (pstm != null)
                {
                    pstm.close();
                }
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (Exception e)
            {
                help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }

    }

    private static String quoteIdentifier(String name)
    {
        // Backticks inside the name are doubled so it stays one quoted identifier; e.g. a`b
        // becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

}
