/*
 * A button of photobreakout: a raised 3D face in bg with its caption centred in fg, sunken while
 * the mouse is down. A click posts an ACTION_EVENT with the button as target, which reaches the
 * applet's action. setBGmain sets the colour painted around the face.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class photobreakoutButton extends Canvas {
  int width,height;
  String caption;
  Font font;
  Color bg,fg,bgmain;
  boolean down=false;

public photobreakoutButton(int width,int height,String caption,String fontname,int fontsize,Color bg,Color fg) {
  this.width=width; this.height=height; this.caption=caption;
  font=new Font(fontname,Font.PLAIN,fontsize);
  this.bg=bg; this.fg=fg; bgmain=bg;
}
public void setBGmain(Color c) {bgmain=c; repaint();}
public void setCaption(String s) {caption=s; repaint();}
public Dimension preferredSize() {return new Dimension(width,height);}
public Dimension minimumSize() {return preferredSize();}

public void paint(Graphics g) {
  g.setColor(bgmain); g.fillRect(0,0,width,height);
  g.setColor(bg); g.fill3DRect(1,1,width-2,height-2,!down);
  g.setColor(fg); g.setFont(font);
  FontMetrics fm=g.getFontMetrics();
  g.drawString(caption,(width-fm.stringWidth(caption))/2+(down?1:0),(height+fm.getAscent()-fm.getDescent())/2+(down?1:0));
}
public boolean mouseDown(Event evt,int x,int y) {down=true; repaint(); return true;}
public boolean mouseUp(Event evt,int x,int y) {
  if (down && inside(x,y)) postEvent(new Event(this,Event.ACTION_EVENT,caption));
  down=false; repaint();
  return true;
}
}
