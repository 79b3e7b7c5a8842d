/*
 * The game board of photobreakout: the photo cut into row by col tiles in the top half, the ball,
 * and a paddle that follows the mouse along the bottom edge. The applet's thread calls paint as
 * the game's frame; each call moves the ball one step, applies the rules and draws the board
 * through an off-screen image. Balls, score, high score and level are reported to the applet,
 * which also reads the next photo when a level is cleared.
 */
import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class photobreakoutphoto extends Canvas {
  boolean registered=false;
  Color bg,fg;
  AudioClip bounceaudio,loseaballaudio;
  boolean gameover=false,pause=false;
  int padsize=20,npics=1;
  Image ball,patch,pic;
  String FinishText;
  int nballs=3,score=0,level=1,highscore=0;
  int picwidth,picheight,ballsize,speed,row,col;
  photobreakout applet;
  boolean[][] tile;
  int tilesleft;
  // Ball position and step, and the mouse's x, which centres the paddle.
  int x,y,dx,dy,padx;
  int padheight=4;
  Image buffer;

public photobreakoutphoto(Image pic,int picwidth,int picheight,int ballsize,int speed,int row,int col,photobreakout applet) {
  this.pic=pic; this.picwidth=picwidth; this.picheight=picheight;
  this.ballsize=ballsize; this.speed=speed; this.row=row; this.col=col; this.applet=applet;
  padx=picwidth/2;
  reset();
  playball();
}
public Dimension preferredSize() {return new Dimension(picwidth,2*picheight);}
public Dimension minimumSize() {return preferredSize();}

public void playball() {
  x=(picwidth-ballsize)/2; y=picheight;
  dx=speed; dy=speed;
}
public void reset() {
  tile=new boolean[row][col];
  for (int r=0;r<row;r++)
    for (int c=0;c<col;c++) tile[r][c]=true;
  tilesleft=row*col;
  pause=false; gameover=false;
}
public boolean mouseMove(Event evt,int mx,int my) {padx=mx; return true;}
// The paddle's left edge, kept inside the board wherever the mouse is.
int padleft() {return Math.max(0,Math.min(padx-padsize/2,picwidth-padsize));}

void step() {
  x+=dx; y+=dy;
  if (x<0) {x=0; dx=speed;}
  if (x>picwidth-ballsize) {x=picwidth-ballsize; dx=-speed;}
  if (y<0) {y=0; dy=speed;}
  int r=(y+ballsize/2)/(picheight/row), c=(x+ballsize/2)/(picwidth/col);
  if (r<row && c<col && tile[r][c]) {
    tile[r][c]=false;
    dy=-dy;
    bounceaudio.play();
    applet.setscore(++score);
    if (score>highscore) applet.sethighscore(highscore=score);
    if (--tilesleft==0) {
      applet.setlevel(++level);
      applet.readPhoto(applet.picfile[(level-1)%npics]);
      pic=applet.photo;
      reset();
      playball();
    }
  }
  int pady=2*picheight-padheight, left=padleft();
  if (dy>0 && y+ballsize>=pady && y+ballsize-dy<pady && x+ballsize>left && x<left+padsize) {
    y=pady-ballsize; dy=-speed;
    bounceaudio.play();
  } else if (y>=2*picheight) {
    loseaballaudio.play();
    applet.setballs(--nballs);
    if (nballs>0) playball(); else gameover=true;
  }
}
public void update(Graphics g) {paint(g);}
public synchronized void paint(Graphics g) {
  if (!pause && !gameover) step();
  if (buffer==null) buffer=createImage(picwidth,2*picheight);
  Graphics b=buffer.getGraphics();
  b.setColor(bg); b.fillRect(0,0,picwidth,2*picheight);
  b.drawImage(pic,0,0,picwidth,picheight,this);
  for (int r=0;r<row;r++)
    for (int c=0;c<col;c++)
      if (!tile[r][c]) b.drawImage(patch,c*(picwidth/col),r*(picheight/row),this);
  b.drawImage(ball,x,y,this);
  b.setColor(fg);
  b.fillRect(padleft(),2*picheight-padheight,padsize,padheight);
  if (gameover) {
    FontMetrics fm=b.getFontMetrics();
    b.drawString(FinishText,(picwidth-fm.stringWidth(FinishText))/2,picheight*3/2);
  }
  b.dispose();
  g.drawImage(buffer,0,0,this);
}
}
