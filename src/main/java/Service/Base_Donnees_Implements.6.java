package Service;

import Connexion.Connexion_Imp;

import Outils.Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Remote service that backs up and restores MySQL databases through command-line
 * tools and JDBC, and lists and checks databases and their tables.
 */
public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote {

    List list_Directory = new ArrayList();
    SimpleDateFormat ft = new SimpleDateFormat("dd_MM_HH_mm.");
    Connexion_Imp BD = new Connexion_Imp();
    Format help = new Format();

    @Override
    public synchronized String Sauvegarder_base(String Nom_bd, String Chemin_Sauvgarder, String path_source, String Mode, int nbreFois) throws RemoteException {

        try {
            System.out.println(" je suis la f save ");
            if (new File("C:\\Windows\\System32\\cmd.exe").exists() == false) {
                return "CMD NOT FOUND";
            }
            String Path_racine = "C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin";
            if (nbreFois == 1) {
                 System.out.println("===  je suis la ");
                Path_racine = "C:\\xampp\\mysql\\bin";
            } else if (nbreFois == 2) {
                Path_racine = "C:\\xampp\\xampp7\\mysql\\bin";
            }
            File file_racine = new File(Path_racine);
            
            System.out.println(Path_racine + " !file_racine.exists() " + !file_racine.exists());
             
                    if (file_racine.exists() == false) {
                        Path_racine = "C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin";
                        file_racine = new File(Path_racine);
                        if (file_racine.exists() == false) {
                            if (++nbreFois == 3) {
                                return "PATH MYSQL NOT FOUND";
                            } else {
                                Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                            }
                        }
                    }
                    if (new File(Path_racine + "\\mysqldump.exe").exists() == false) {
                        if (++nbreFois == 3) {
                            return "MYSQLDUMP NOT FOUND";
                        } else {
                            Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                            return "TRUE";
                        }
                    }
                
                String new_path = Chemin_Sauvgarder.replace(Nom_bd, "");
                new_path = new_path.substring(0, new_path.length() - 1);
                if (new File(new_path).exists() == false) {
                    new File(new_path).mkdirs();
                }
                if (new File(new_path).exists() == false) {
                    Chemin_Sauvgarder = "C:\\IDWEB\\IDCOMS\\Report\\" + Nom_bd;
                }
                
                // ============lancement
                ProcessBuilder pb = new ProcessBuilder(Path_racine + "\\mysqldump.exe", "-u", "root", Nom_bd);
                pb.redirectOutput(new File(Chemin_Sauvgarder + "1.sql"));
                Process p = pb.start();
                p.waitFor();
                // XML
                File f_xml = new File(path_source + "\\" + Nom_bd + ".xml");
                BufferedReader brxml = new BufferedReader(new FileReader(f_xml));
                // SQL
                File f_sql = new File(Chemin_Sauvgarder + "1.sql");
                BufferedReader brsql = new BufferedReader(new FileReader(f_sql));
                // save FILE
                File f_f = null;
                if (!Mode.equals("Auto")) {
                    f_f = new File(Chemin_Sauvgarder + ".sql");
                } else {
                    f_f = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
                }
                // Delete old Fichier 
                if (f_f.exists()) {
                    f_f.delete();
                }
                BufferedWriter out = new BufferedWriter(new FileWriter(f_f));
                String line = null;
                // skip the trigger blocks enclosed in DELIMITER ;; ... DELIMITER ;
                boolean write = true;
                while ((line = brsql.readLine()) != null) {
                    if (line.startsWith("DELIMITER ;;")) {
                        write = false;
                    } else if (line.startsWith("DELIMITER ;")) {
                        write = true;
                    }
                    if (write == true && line.startsWith("DELIMITER ;") == false) {
                        out.write(line + "\n");
                    }
                }

                if (line == null) {
                    while ((line = brxml.readLine()) != null) {
                        out.write(line + "\n");
                    }
                }
                brsql.close();
                brxml.close();
                out.close();
                f_sql.delete();
                System.out.println("END SAVE " + Chemin_Sauvgarder);
                File file_export = null;
                if (!Mode.equals("Auto")) {
                    file_export = new File(Chemin_Sauvgarder + ".sql");
                } else {
                    file_export = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
                }
                if (file_export.exists() == true) {
                    System.out.println(" file_export.length()" + file_export.length());
                    if (file_export.length() / 1024 < 10) {
                        if (++nbreFois == 3) {
                            return "ERROR EXPORT TAILLE < 10KO";
                        } else {
                            Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                        }
                    }
                } else {
                    if (++nbreFois == 3) {
                        return "ERROR NOT FOUND FILE " + Chemin_Sauvgarder + ".sql";
                    } else {
                        Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                    }
                }
                if (new File(new_path).exists()) {
                    return "TRUE";
                } else {
                    if (++nbreFois == 3) {
                        return "PATH SAVE NOT FOUND";
                    } else {
                        Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                        return "TRUE";
                    }
                }
            
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return "ERROR";
        }
    }

    public synchronized boolean Sauvegarder_base_____(String Nom_bd, String Chemin_Sauvgarder, String path_source, String Mode) throws RemoteException {

        boolean bol = true;
        try {
            File executable_mysqldump = new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin\\mysqldump.exe");
            if (executable_mysqldump.exists() == false) {
                System.out.println("ERREUR Le fichier n'existe pas");
                System.exit(0);
            }
            String new_path = Chemin_Sauvgarder.replace(Nom_bd, "");
            new_path = new_path.substring(0, new_path.length() - 1);
            if (new File(new_path).exists() == false) {
                Chemin_Sauvgarder = "C:\\IDWEB\\IDCOMS\\report\\" + Nom_bd;
            } else {
                bol = false;
            }
            BD.connect(Nom_bd);
            //========DELETE les Tiggres
            new Recalculer_BD_Imp().Delete_Triggers(Nom_bd, BD.connect1(Nom_bd).createStatement());

            File repertoire = new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin");
            String dossier_mysql;
            if (repertoire.exists()) {
                dossier_mysql = "C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin";
            } else {
                dossier_mysql = "C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin";
            }
            // ============lancement
            ProcessBuilder pb = new ProcessBuilder(dossier_mysql + "\\mysqldump.exe", "-u", "root", Nom_bd);
            pb.redirectOutput(new File(Chemin_Sauvgarder + "1.sql"));
            Process p = pb.start();
            p.waitFor();
            // XML
            File f_xml = new File(path_source + "\\" + Nom_bd + ".xml");
            BufferedReader brxml = new BufferedReader(new FileReader(f_xml));
            // SQL
            File f_sql = new File(Chemin_Sauvgarder + "1.sql");
            BufferedReader brsql = new BufferedReader(new FileReader(f_sql));
            // save FILE
            File f_f = null;
            if (!Mode.equals("Auto")) {
                f_f = new File(Chemin_Sauvgarder + ".sql");
            } else {
                f_f = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
            }
            // Delete old Fichier 
            if (f_f.exists()) {
                f_f.delete();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(f_f));
            String line = null;
            while ((line = brsql.readLine()) != null) {
                out.write(line + "\n");
            }

            if (line == null) {
                while ((line = brxml.readLine()) != null) {
                    out.write(line + "\n");
                }
            }
            brsql.close();
            brxml.close();
            out.close();
            f_sql.delete();
            File file_export = null;
            if (!Mode.equals("Auto")) {
                file_export = new File(Chemin_Sauvgarder + ".sql");
            } else {
                file_export = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
            }
            if (file_export.exists() == true) {

                if (file_export.length() / 1024 < 2) {
                    System.out.println("ERREUR taille < 2KO");
                    System.exit(0);
                }
            } else {
                System.out.println("ERREUR Fichier " + Chemin_Sauvgarder + ".sql n'existe pas ");
                System.exit(0);
            }
        } catch (Exception e) {
            System.out.println("ERREUR CATCH ");
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        }
        return bol;
    }

    @Override
    public synchronized String Restaurer(String path_bd, String bd_name, String path_source, String script) throws RemoteException {
        if (Creer_base(path_bd, bd_name, path_source).equals("CREATE")) {
            BD.connect(bd_name);

            try {

                BufferedWriter out = null;
                File f_sql = new File(script);
                BufferedReader brsql = null;
                brsql = new BufferedReader(new FileReader(f_sql));
                File f_f = new File(path_bd.trim() + "\\" + bd_name + ".xml");
                out = new BufferedWriter(new FileWriter(f_f));
                String line = null;
                int year = 2013;
                // copy the XML settings lines of the script up to </PARAMETRAGE>
                while ((line = brsql.readLine()) != null) {
                    if (line.trim().startsWith("<")) {
                        out.write(line + "\n");
                        if (line.trim().startsWith("<annee>")) {
                            year = Integer.parseInt(line.trim().substring(7, 11));
                        }
                        if (line.trim().equals("</PARAMETRAGE>")) {
                            break;
                        }
                    }
                }
                brsql.close();
                out.close();

            } catch (Exception ex1) {
                help.Rapport_Erreur(ex1);
                ex1.printStackTrace();
                return "ERROR";
            }
            try {
                File repertoire = new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin");
                String dossier_mysql;
                if (repertoire.exists()) {
                    if (new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin").exists()) {
                        dossier_mysql = "C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin";
                    } else {
                        dossier_mysql = "C:\\xampp\\mysql\\bin";
                    }
                } else {
                    if (new File("C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin").exists()) {
                        dossier_mysql = "C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin";
                    } else {
                        dossier_mysql = "C:\\xampp\\mysql\\bin";
                    }
                }
                // ============lancement
                ProcessBuilder pb = new ProcessBuilder(dossier_mysql + "\\mysql.exe", "-u", "root", bd_name);
                pb.redirectInput(new File(script));
                Process p = pb.start();
                p.waitFor();
            } catch (Exception e) {
                help.Rapport_Erreur(e);
                e.printStackTrace();
                return "ERROR";
            }
            try {
                new Recalculer_BD_Imp().Triggers_Alone("", bd_name, BD.connect1(bd_name).createStatement());

            } catch (Exception e) {
                help.Rapport_Erreur(e);
                e.printStackTrace();

            }
            return "CREATE";
        } else {
            return "EXISTS " + bd_name + "";
        }
    }

    @Override
    public synchronized List<String> Afficher_All(File Directory) throws RemoteException {
        List<String> list_DataBase = new ArrayList<>();
        File[] listfiles = Directory.listFiles();
        if (listfiles != null) {
            for (File fic : listfiles) {
                if (fic.isDirectory()) {
                    list_DataBase.add(fic.getName());
                }
            }
        }
        return list_DataBase;
    }

    @Override
    public synchronized List<String> Afficher_base_utilisatuer(List<String> list) throws RemoteException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            java.sql.Connection Con = DriverManager.getConnection(("jdbc:mysql://" + "127.0.0.1:3306/"),
                    "root", "");
            PreparedStatement st = Con.prepareStatement("SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'produit'");
            for (int i = 0; i < list.size(); i++) {
                st.setString(1, list.get(i));
                ResultSet rs = st.executeQuery();
                if (!rs.next()) {
                    list.remove(i);
                    i--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            help.Rapport_Erreur(ex);
        }
        return list;
    }

    @Override
    public synchronized List<String> Afficher_base(String user, List<String> list) throws RemoteException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            java.sql.Connection Con = DriverManager.getConnection(("jdbc:mysql://" + "127.0.0.1:3306/"),
                    "root", "");
            PreparedStatement st = Con.prepareStatement("SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'produit'");
            List<String> l_base_acce = new ArrayList();
            if (tester_base()) {
                l_base_acce = new Gestion_User_Coms_Imp().Get_Utilisateur_Acce(user);
            }
            if (l_base_acce.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    st.setString(1, list.get(i));
                    ResultSet rs = st.executeQuery();
                    if (!rs.next()) {
                        list.remove(i);
                        i--;
                    }
                }
            } else {
                list.removeAll(list);
                list.addAll(l_base_acce);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            help.Rapport_Erreur(ex);
        }
        return list;
    }

    @Override
    public synchronized void repertoire_data_files() throws RemoteException {
        list_Directory.add("information_schema");
        list_Directory.add("mysql");
        list_Directory.add("performance_schema");
        list_Directory.add("phpmyadmin");
        list_Directory.add("test");
        list_Directory.add("data");
        list_Directory.add("webauth");
        list_Directory.add("cdcol");
    }

    @Override
    public synchronized void copyFullRecursive(File src, File dest) throws RemoteException {
        if (src.isDirectory()) {
            if (list_Directory.contains(src.getName())) {
                File dir = new File(dest, src.getName());
                dir.mkdir();
                File[] listfiles = src.listFiles();
                if (listfiles != null) {
                    for (File fic : listfiles) {
                        copyFullRecursive(fic, dir);
                    }
                }
            }
        } else if (!src.getPath().endsWith(".sym")) {
            try {
                Files.copy(src.toPath(), new File(dest, src.getName()).toPath());
            } catch (IOException ex) {
                ex.printStackTrace();
                help.Rapport_Erreur(ex);
            }

        }
    }

    @Override
    public synchronized void Creation_lien_symbolique(String text, String path) throws RemoteException {
        FileWriter write = null;
        BufferedWriter temp = null;
        try {
            try {
                write = new FileWriter(path + ".sym");
                temp = new BufferedWriter(write);
                temp.write(text);
            } finally {
                if (temp != null) {
                    temp.close();
                }
                if (write != null) {
                    write.close();
                }
            }
        } catch (FileNotFoundException e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } catch (IOException e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean Tester_Reparer(String db_name) throws RemoteException {
        boolean bol = false;
        try {
            BD.connect(db_name);
            PreparedStatement st = BD.connect1(db_name).prepareStatement("SELECT COLUMN_TYPE \n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS \n"
                    + "WHERE TABLE_SCHEMA =? and TABLE_NAME= 'entete_mvts'\n"
                    + "AND COLUMN_NAME ='Heur' ");
            st.setString(1, db_name);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                if (rs.getString("COLUMN_TYPE").equals("datetime")) {
                    bol = true;
                }
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return bol;
    }

    @Override
    public List<String> Show_Databases() throws RemoteException {
        List<String> l = new ArrayList();
        try {
            String School = "";
            Class.forName("com.mysql.jdbc.Driver");
            Connection cnx = DriverManager.getConnection(("jdbc:mysql://" + "127.0.0.1:3306/"
                    + "?&characterEncoding=UTF-8"),
                    "root", "");
            Statement st = cnx.createStatement();
            ResultSet rs = st.executeQuery("SHOW DATABASES");
            while (rs.next()) {
                School = rs.getString("Database");
                l.add(School);
            }
            PreparedStatement ps = cnx.prepareStatement("SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'produit' ");
            for (int i = 0; i < l.size(); i++) {
                ps.setString(1, l.get(i));
                rs = ps.executeQuery();
                boolean exist = rs.next();
                if (!exist) {
                    l.remove(i);
                    i--;
                }
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public boolean tester_base() throws RemoteException {
        boolean var = false;
        try {
            BD.connect("client");
            Statement st = BD.connect1("client").createStatement();
            ResultSet rs = st.executeQuery("SELECT COLUMN_TYPE \n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS \n"
                    + "WHERE TABLE_SCHEMA ='client' and TABLE_NAME= 'acces_base' ");
            if (rs.next()) {
                var = true;
            } else {
                var = false;
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return var;
    }

    @Override
    public boolean tester_table() throws RemoteException {
        try {
            BD.connect("client");
            Statement st = BD.connect1("client").createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM client.`acces_base` ");
            if (rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        }
    }

}
