/*
 * Static settings shared by the server: root folder, RMI port and the name shown on the tray icon.
 */
package Configuration;

public class Configuration_2 {
             
    public static  String cheminRacineLogiciel ="C:\\IDWEB\\IDCOMS\\";
    public static int port = 1092;
    public static String nameServeur = "IDCOMSERVEUR";
   
}
