/*
 * Entry point that starts the server and, where the desktop supports a system tray, adds a tray
 * icon whose menu starts, restarts or stops it. All menu actions share the one static Serveur, so
 * a restart unbinds and then rebinds in the same registry.
 */
package Connexion;

import Configuration.Configuration_2;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.imageio.ImageIO;

public class SystemTrayDemo {
    
  public static Serveur server = new Serveur();
  
  public static void main(String[] args) {
      
      // The server starts before the tray check, so it still runs where no tray exists and main
      // returns early.
      server.connect();
    //Check the SystemTray support
    if (!SystemTray.isSupported()) {
      return;
    }
    final SystemTray systemTray = SystemTray.getSystemTray();
    Image image =new SystemTrayDemo().getimage();
   
    

    PopupMenu trayPopupMenu = new PopupMenu();

    // Démarrer calls connect again, which rebinds the same names.
    MenuItem action = new MenuItem("Démarrer");
    action.setFont(new Font("Arial",Font.PLAIN,12));
    action.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         
          server.connect();
      }

     
    
    });
    trayPopupMenu.add(action);
    
      // Redémarrer unbinds every name first, then connect binds fresh service objects.
      MenuItem redemarer = new MenuItem("Redémarrer");
    redemarer.setFont(new Font("Arial",Font.PLAIN,12));
    redemarer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         
          server.disconnect();
          server.connect();
      }

     
    
    });
    trayPopupMenu.add(redemarer);

    // arrêter unbinds every service before exiting, while Quitter below exits without unbinding.
    MenuItem close = new MenuItem("arrêter");
    close.setFont(new Font("Arial",Font.PLAIN,12));
    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          
        server.disconnect();
        System.exit(0);
      }
    });
    trayPopupMenu.add(close);

   
    MenuItem Quitter = new MenuItem("Quitter");
    Quitter.setFont(new Font("Arial",Font.PLAIN,12));
    Quitter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          
        System.exit(0);
      }
    });
    trayPopupMenu.add(Quitter);

    TrayIcon trayIcon = new TrayIcon(image, Configuration_2.nameServeur, trayPopupMenu);
    trayIcon.setImageAutoSize(true);


    try {
        systemTray.add(trayIcon);
    } catch (AWTException awtException) {
        awtException.printStackTrace();
    }

    System.out.println("end of main");
  }
    /**
     * Loads the icon from the classpath; on any failure it prints the trace and returns null.
     */
    public Image getimage()  {
      Image image = null;
        try {
        
            image = ImageIO.read(this.getClass().getResource("/Images/shopping-cart-icon.png"));
        } catch (Exception e) {

            e.printStackTrace();
        }
       return image;
  }

    
}
