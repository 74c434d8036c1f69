/*
 * Starts the server side. It makes sure the root folder and its serveur.txt file exist, creates
 * the RMI registry on the configured port, and hands a registry reference to an Accepter_Client
 * thread that binds the services. disconnect unbinds every name in that registry. execute_command
 * reads the machine's MAC addresses through the Windows getmac command, and the result decides how
 * the registry reference is looked up.
 */
package Connexion;

import Configuration.Configuration_2;

import Outils.Format;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Serveur {
    
    Format help = new Format();
    Registry r;
    
  
    

    
      public void connect() {
        try {

            File file = new File(Configuration_2.cheminRacineLogiciel + "serveur.txt");

            File f = new File(Configuration_2.cheminRacineLogiciel);
            
            // The folder is created before the file, since createNewFile fails when its parent
            // directory does not exist.
            if (!f.exists()) {
                
                f.mkdirs();

            }

            if (!file.exists()) {

                file.createNewFile();
            }

            // createRegistry throws if the port is already taken, for example by the registry an
            // earlier connect created in this JVM. The fallback only builds a stub for the default
            // port 1099, and that stub is not kept.
            try {
                LocateRegistry.createRegistry(Configuration_2.port);
            } catch (Exception e) {
                LocateRegistry.getRegistry(Registry.REGISTRY_PORT);
            }
            
           
           List<String> adress = this.execute_command();
            boolean bol = false;
         
            // Every address that execute_command leaves in the list has at least six
            // dash-separated parts. So bol ends up true exactly when one address survives, and the
            // registry is then looked up by host name instead of as localhost.
            if(adress.size()!=0){
                 String[] ader = adress.get(0).split("-");
                        if (ader.length > 1) {
                            
                            bol = true;
                        }
            }
           
           
            if(bol == true){
            String hostname = InetAddress.getLocalHost().getHostName();
            r = LocateRegistry.getRegistry(hostname,Configuration_2.port);
            }else{
              
                 r = LocateRegistry.getRegistry(Configuration_2.port);
            }

            // Binding runs on its own thread, so connect returns without waiting for the services
            // to be published.
            new Thread(new Accepter_Client(this.r)).start();
          

        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Reads byte by byte until end of stream and casts each byte to a char, so multi-byte
     * characters are not decoded.
     */
    static String loadStream(InputStream in)
			throws IOException {
		int ptr=0;
		in = new BufferedInputStream(in);
		StringBuffer buffer = new StringBuffer();
		while((ptr = in.read() ) != -1) {
			buffer.append((char)ptr);
		}
		return buffer.toString();
	}
       /**
        * Returns the first space-separated token of the line, for example AA-BB-CC-DD-EE-FF from a
        * line that starts with that address followed by spaces and a device path.
        */
       static String getMACAddress(String line) {

		StringTokenizer st = new StringTokenizer(line," ");
		String MAC_Address="";
		MAC_Address = st.nextToken();

		return MAC_Address.trim();
	}
         /**
          * Runs getmac through cmd.exe and returns the first token of each data line, skipping the
          * separator line and header lines in French or English.
          */
         public  List execute_command() {
		String[] cmd = {"cmd.exe", "/c", "getmac"};
		
		List<String> listAdress = new ArrayList<String >();
		try {
			
			Process ps=Runtime.getRuntime().exec(cmd);
			
			String output;
			// The process is destroyed and its streams closed once the output has been read, even
			// if reading fails.
			try {
				output=loadStream(ps.getInputStream());
			} finally {
				ps.destroy();
				ps.getInputStream().close();
				ps.getErrorStream().close();
				ps.getOutputStream().close();
			}
		    StringTokenizer st = new StringTokenizer(output,"\n");
		    String line = "";
		    String MAC_Address="";
			// The first line of output is consumed here and never examined.
			line = st.nextToken();
                
			while(st.hasMoreTokens()) {
				line = st.nextToken();
				if((!line.startsWith("=====")) && (!line.startsWith("Adresse")) && (!line.startsWith("Physical")))         
				{
					MAC_Address = getMACAddress(line.trim());
                                       listAdress.add(MAC_Address);
                                      
				}
                             
			}
                        
                        if(listAdress.size()!=0){
                            
                                 for(int j = 0 ; j < listAdress.size(); j++){
                                 
                                    String[] ader = listAdress.get(j).split("-");
                        
                                    // Only tokens with at least six dash parts that are not all
                                    // zeros are kept; a token such as N/A splits into one part and
                                    // is removed. After a removal the next entry moves into index
                                    // j, so j is stepped back to check it.
                                    if (ader.length < 6 || listAdress.get(j).equals("00-00-00-00-00-00")) {
                                        listAdress.remove(j);
                                        j--;
                                    }
                        
                        }
                            
                        }
                        
		} catch (IOException ioe) {
                    help.Rapport_Erreur(ioe);
                    
                    ioe.printStackTrace();
		}
                
                
		return listAdress;
		
	}
      /**
       * Looks the registry up by host name and unbinds every name it lists, including the bk names
       * bound by Accepter_Client. A failing unbind stops the loop and is reported.
       */
      public void disconnect() {

        try {

            String hostname = InetAddress.getLocalHost().getHostName();
            Registry r = LocateRegistry.getRegistry(hostname,Configuration_2.port);

            String[] list = r.list();

            for (int i = 0; i < list.length; i++) {

                r.unbind(list[i]);
            }


        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }
}
