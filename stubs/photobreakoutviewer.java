/*
 * Stand-in for the host that can't be had here: a web browser's Java plug-in. It reads a page's
 * <applet> tag (code, width, height) and its <param> tags, shows the applet in a Frame at that
 * size, then calls init and start. It is the applet's AppletStub and AppletContext: images and
 * sounds load from the files beside the page, and showStatus and showDocument print what a
 * browser would show or open. Closing the window stops the applet and exits.
 * Usage: java -cp target/classes stubs/photobreakoutviewer.java web/photobreakout.html
 */
import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

@SuppressWarnings("removal")
public class photobreakoutviewer extends Frame implements AppletStub, AppletContext {
  Applet applet;
  URL page;
  Map<String,String> params=new HashMap<>();

  public static void main(String[] args) throws Exception {
    new photobreakoutviewer(new File(args[0])).start();
  }
  photobreakoutviewer(File html) throws Exception {
    super(html.getName());
    page=html.toURI().toURL();
    Matcher tag=Pattern.compile("<(applet|param)\\s([^>]*)>",Pattern.CASE_INSENSITIVE).matcher(Files.readString(html.toPath()));
    Pattern attribute=Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    int width=0,height=0;
    while (tag.find()) {
      Map<String,String> a=new HashMap<>();
      Matcher m=attribute.matcher(tag.group(2));
      while (m.find()) a.put(m.group(1).toLowerCase(),m.group(2));
      if (tag.group(1).equalsIgnoreCase("param")) params.put(a.get("name").toLowerCase(),a.get("value"));
      else {
        applet=(Applet)Class.forName(a.get("code").replaceAll("\\.class$","")).getDeclaredConstructor().newInstance();
        width=Integer.parseInt(a.get("width")); height=Integer.parseInt(a.get("height"));
      }
    }
    applet.setStub(this);
    add(applet);
    addNotify();
    Insets in=getInsets();
    setSize(width+in.left+in.right,height+in.top+in.bottom);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {applet.stop(); applet.destroy(); System.exit(0);}
    });
  }
  void start() {
    open();
    applet.start();
  }
  // Shows the applet at the page's size and calls its init.
  void open() {
    setVisible(true);
    validate();
    applet.init();
    applet.validate();
  }
  public boolean isActive() {return true;}
  public URL getDocumentBase() {return page;}
  public URL getCodeBase() {return page;}
  public String getParameter(String name) {return params.get(name.toLowerCase());}
  public AppletContext getAppletContext() {return this;}
  public void appletResize(int width,int height) {}
  public AudioClip getAudioClip(URL url) {return Applet.newAudioClip(url);}
  public Image getImage(URL url) {return Toolkit.getDefaultToolkit().getImage(url);}
  public Applet getApplet(String name) {return null;}
  public Enumeration<Applet> getApplets() {return Collections.enumeration(Collections.singleton(applet));}
  public void showDocument(URL url) {showDocument(url,"_self");}
  public void showDocument(URL url,String target) {System.out.println("showDocument: "+url+" in "+target);}
  public void showStatus(String status) {System.out.println("status: "+status);}
  public void setStream(String key,InputStream stream) {}
  public InputStream getStream(String key) {return null;}
  public Iterator<String> getStreamKeys() {return Collections.emptyIterator();}
}
