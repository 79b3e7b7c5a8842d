/*
 * Drives photobreakout's applet through the viewer subclass: each test loads the example page,
 * shows the applet with init, then moves the ball by setting its position and step and calling the
 * board's paint once per frame. The host records sounds, status texts and opened links as file
 * names, so assertions compare plain lists, and board pixels are read back from the off-screen
 * buffer. The example page cuts a 240 by 120 photo into 4 rows of 6 tiles, each 40 by 30, and the
 * worked positions below rely on that.
 */
import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The applet hosted from the example page by the browser stand-in, which here records what it
 * plays, shows and opens. The board's frames are driven by calling its paint. */
@SuppressWarnings("removal")
public class photobreakoutTest {
  static class host extends photobreakoutviewer {
    List<String> heard=new ArrayList<>(),status=new ArrayList<>(),opened=new ArrayList<>();
    host() throws Exception {super(new File("web/photobreakout.html"));}
    public AudioClip getAudioClip(URL url) {
      return new AudioClip() {
        // Only the file name is kept, so a bounce is heard as "bounce.wav" whatever folder the
        // page sits in.
        public void play() {heard.add(new File(url.getFile()).getName());}
        public void loop() {}
        public void stop() {}
      };
    }
    public void showStatus(String s) {status.add(s);}
    public void showDocument(URL url,String target) {opened.add(new File(url.getFile()).getName()+" "+target);}
  }
  host h;
  photobreakout a;
  photobreakoutphoto rp;

  @Before public void load() throws Exception {
    h=new host();
    a=(photobreakout)h.applet;
  }
  void init() throws Exception {
    h.open();
    rp=a.rp;
    // Lets the repaints that showing the applet asks for pass before the test drives the frames.
    Thread.sleep(300);
    EventQueue.invokeAndWait(() -> {});
  }
  @After public void close() {a.stop(); h.dispose();}

  /**
   * One call is one game frame: the board steps the ball unless paused or over, then redraws its
   * buffer.
   */
  void frame() {rp.paint(rp.getGraphics());}
  void ballAt(int x,int y,int dx,int dy) {rp.x=x; rp.y=y; rp.dx=dx; rp.dy=dy;}
  /**
   * The alpha byte is masked off so expected colours are written as plain RGB.
   */
  int pixel(int x,int y) {return ((BufferedImage)rp.buffer).getRGB(x,y)&0xffffff;}
  void mouse(Component c,int id,int x) {
    c.dispatchEvent(new MouseEvent(c,id,0,0,x,5,1,false,MouseEvent.BUTTON1));
  }
  void click(photobreakoutButton b) {
    mouse(b,MouseEvent.MOUSE_PRESSED,5);
    mouse(b,MouseEvent.MOUSE_RELEASED,5);
  }
  /**
   * The ball starts at (c*40+16, r*30+27) moving up and steps to (c*40+18, r*30+25), whose centre
   * lies in tile (r,c); for tile (3,0) it lands at (18,115).
   */
  void hitTile(int r,int c) {ballAt(c*40+16,r*30+27,2,-2); frame();}

  @Test public void startShowsLabelsBoardAndButtonsAndThreadPlays() throws Exception {
    init();
    assertEquals("High score 0",a.highscorelab.getText());
    assertEquals("Balls 3",a.liveslab.getText());
    assertEquals("Score 0",a.scorelab.getText());
    assertEquals("Level 1",a.levellab.getText());
    assertEquals(List.of("Reading image photo1.png","Photo photo1.png (240x120) ready"),h.status);
    assertEquals(240,rp.getSize().width);
    assertEquals(240,rp.getSize().height);
    assertTrue(a.levellab.getLocationOnScreen().y<rp.getLocationOnScreen().y);
    assertTrue(rp.getLocationOnScreen().y+240<=a.buttonNew.getLocationOnScreen().y);
    assertEquals(24,rp.tilesleft);
    int y=rp.y;
    a.start();
    Thread.sleep(300);
    assertNotEquals(y,rp.y);
    a.stop();
    y=rp.y;
    a.start();
    Thread.sleep(300);
    assertNotEquals(y,rp.y);
    Thread reader=new Thread(() -> a.readPhoto("missing.png"));
    reader.setDaemon(true);
    reader.start();
    reader.join(3000);
    assertEquals("Error reading image missing.png",h.status.get(h.status.size()-1));
  }

  @Test public void ballMovesAndKnocksOutTileFollowingPaddle() throws Exception {
    init();
    mouse(rp,MouseEvent.MOUSE_MOVED,100);
    // The mouse at 100 gives a left edge of 80, so the paddle here is 40 wide.
    assertEquals(80,rp.padleft());
    ballAt(50,150,2,2);
    frame();
    assertEquals(52,rp.x);
    assertEquals(152,rp.y);
    hitTile(3,0);
    assertFalse(rp.tile[3][0]);
    assertEquals(2,rp.dy);
    assertEquals(List.of("bounce.wav"),h.heard);
    assertEquals("Score 1",a.scorelab.getText());
    assertEquals("High score 1",a.highscorelab.getText());
    // Tile (3,0) covers x 0 to 39 and y 90 to 119, so (20,100) shows the patch, while (60,100)
    // lies in tile (3,1) and still shows the photo.
    assertEquals(0x000000,pixel(20,100));
    assertEquals(0x5080c0,pixel(60,100));
  }

  @Test public void missedBallIsLostAndLastEndsGame() throws Exception {
    init();
    mouse(rp,MouseEvent.MOUSE_MOVED,0);
    // The paddle spans x 0 to 40, and the ball steps to x 202, y 240, which reaches 2*120, so it
    // is lost and playball puts it back at y 120.
    ballAt(200,238,2,2);
    frame();
    assertEquals(List.of("loseaball.wav"),h.heard);
    assertEquals("Balls 2",a.liveslab.getText());
    assertEquals(120,rp.y);
    rp.nballs=1;
    ballAt(200,238,2,2);
    frame();
    assertEquals("Balls 0",a.liveslab.getText());
    assertTrue(rp.gameover);
    int y=rp.y;
    // After game over, paint only redraws and no longer steps the ball.
    frame();
    assertEquals(y,rp.y);
    boolean text=false;
    // FinishText is drawn on baseline 120*3/2=180, so row 178 crosses its glyphs.
    for (int x=0;x<240;x++) text|=pixel(x,178)==0xffff00;
    assertTrue(text);
  }

  @Test public void clearedBoardGoesToNextPhoto() throws Exception {
    init();
    for (int round=2;round<=3;round++) {
      // Each round knocks out all 24 tiles; the last hit raises the level, reads the next photo
      // and resets the board with a new ball.
      for (int r=3;r>=0;r--)
        for (int c=0;c<6;c++) hitTile(r,c);
      assertEquals("Level "+round,a.levellab.getText());
      assertEquals(24,rp.tilesleft);
      assertEquals(120,rp.y);
      assertTrue(rp.dy>0);
    }
    // Entries 0 and 1 come from init; level 2 reads the second photo, and level 3 wraps back to
    // the first through (level-1)%npics.
    assertEquals("Reading image photo2.png",h.status.get(2));
    assertEquals("Reading image photo1.png",h.status.get(4));
    frame();
    assertEquals(0x5080c0,pixel(60,100));
  }

  @Test public void linkOpensOnceAfterLastLevel() throws Exception {
    init();
    rp.level=a.lastlevel+1;
    a.start();
    Thread.sleep(500);
    assertEquals(1,h.opened.stream().filter(p -> p.equals("welldone.html _self")).count());
  }

  @Test public void linkOfNoneOpensNothing() throws Exception {
    h.params.put("linkto","NONE|_self");
    init();
    rp.level=a.lastlevel+1;
    a.start();
    Thread.sleep(300);
    assertFalse(h.opened.stream().anyMatch(p -> p.startsWith("NONE")));
  }

  @Test public void newGameRestartsAndKeepsHighScore() throws Exception {
    init();
    hitTile(3,0);
    hitTile(3,1);
    // Pause is clicked before New, so the test also checks that New clears the pause and restores
    // the caption.
    rp.nballs=1; rp.level=2; rp.gameover=true;
    click(a.buttonPause);
    click(a.buttonNew);
    assertEquals(3,rp.nballs);
    assertEquals("Balls 3",a.liveslab.getText());
    assertEquals("Score 0",a.scorelab.getText());
    assertEquals("Level 1",a.levellab.getText());
    assertEquals(24,rp.tilesleft);
    assertFalse(rp.gameover||rp.pause);
    assertEquals("Pause",a.buttonPause.caption);
    hitTile(3,0);
    // The score restarts at 0, so one hit can't beat the kept high score of 2.
    assertEquals("High score 2",a.highscorelab.getText());
  }

  @Test public void pauseFreezesAndResumes() throws Exception {
    init();
    click(a.buttonPause);
    assertEquals("Resume",a.buttonPause.caption);
    int x=rp.x;
    frame();
    assertEquals(x,rp.x);
    click(a.buttonPause);
    assertEquals("Pause",a.buttonPause.caption);
    frame();
    assertNotEquals(x,rp.x);
  }

  @Test public void unregisteredCopyPlaysTheSame() throws Exception {
    init();
    assertFalse(a.registered);
    hitTile(3,0);
    assertEquals("Score 1",a.scorelab.getText());
  }

  @Test public void ballBouncesOffWallsAndPaddle() throws Exception {
    init();
    ballAt(1,150,-2,2); frame();
    assertEquals(2,rp.dx);
    ballAt(231,150,2,2); frame();
    assertEquals(-2,rp.dx);
    // Tile (0,3) is cleared so the ball near x 123 meets the top wall rather than a tile, which
    // would also flip dy.
    rp.reset();
    rp.tile[0][3]=false;
    ballAt(121,1,2,-2); frame();
    assertEquals(2,rp.dy);
    mouse(rp,MouseEvent.MOUSE_MOVED,120);
    // The mouse at 120 puts the paddle at x 100 to 140, and the ball steps to y 228, crossing the
    // paddle top at 236 in this frame.
    ballAt(116,226,2,2); frame();
    assertEquals(-2,rp.dy);
    // Only the paddle bounce plays a sound; wall bounces are silent.
    assertEquals(List.of("bounce.wav"),h.heard);
  }

  @Test public void knockedOutTileCountsOnce() throws Exception {
    init();
    hitTile(3,0);
    // The second hit finds the tile already false, so it scores nothing.
    hitTile(3,0);
    assertEquals(1,rp.score);
    assertEquals(23,rp.tilesleft);
  }

  @Test public void paddleStaysInsideBoard() throws Exception {
    init();
    mouse(rp,MouseEvent.MOUSE_MOVED,-50);
    assertEquals(0,rp.padleft());
    mouse(rp,MouseEvent.MOUSE_MOVED,500);
    // 500-20 is clamped to 240-40=200.
    assertEquals(200,rp.padleft());
  }

  @Test public void parametersSplit() {
    assertArrayEquals(new int[] {255,0,0},a.parseInt("255  0 0"));
    assertArrayEquals(new String[] {"a","b"},a.parse("a||b"));
  }
}
