/*
 * Runs a breakout game applet played on a photo cut into row by col tiles. init reads every
 * setting from applet parameters, builds the ball and blank-tile images, and hands them with the
 * first photo to a photobreakoutphoto component, which also receives this applet. A thread created
 * in start calls that component's paint every delay milliseconds and opens the configured link
 * once its level passes lastlevel. The New and Pause buttons reach action, which resets or toggles
 * the component's state. init must finish before start, because run reads rp.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class photobreakout extends Applet implements Runnable {
  Image photo;
  Thread t=null;  
  int width,height;
  int delay=20;
  int picwidth,picheight;
  Color bg,fg,butbg,butfg,gamebg,gamefg;  
  int row=4,col=4;
  photobreakoutButton buttonNew,buttonPause; 
  int ballsize=5,padsize=20,speed=1,npics=4;
  Image ball=null;
  Image patch=null;
  Label liveslab,scorelab,highscorelab,levellab;
  photobreakoutphoto rp;
  AudioClip bounceaudio,loseaballaudio;
  String bouncefile,loseaballfile;
  String[] picfile; 
  boolean registered=false;
  boolean gameover=false;
  String NewGameText, PauseText,BallsText,ScoreText,HighScoreText,LevelText,FinishText;
  Font labfont=new Font("Helvetica",Font.BOLD,10);
  // linkto points to URL to link to when player completes levels
  int lastlevel=3;
  /**
   * A value of "none", in any letter case, turns the end-of-game link off.
   */
  String linkto="";
  String linkframe="";
  /**
   * Set once the link has been opened so that run opens it only once; only init clears it.
   */
  boolean connecting=false;
 
 
public void init()
{
    super.init();
    width=size().width;
    height=size().height;
    // The regcode parameter must be present and non-empty, or charAt(0) fails and init stops.
    String regstr=getParameter("regcode");
    regstr.trim();
    regstr.toUpperCase();
    // Turns the first character into an offset: digits give 0 to 9, and the extra minus 7 makes
    // 'A' (65 - 48 - 7) give 10.
    int regcfg1 = (int)regstr.charAt(0) - (int)'0';
    if (regcfg1 > 9) /* Handle charcodes b/w 65-90 ('A-Z') */
      regcfg1 = regcfg1 - 7;
    int regcfg2 = (int)regstr.charAt(regstr.length()-1) - (int)'0';

    int max = 999999;
    // First form: the three characters at that offset must parse to 934, and the last character's
    // digit must equal (offset * 934) % 10. Non-digits there throw, which ends init.
    if (regcfg1+3 < regstr.length()) {
      Integer regint = new Integer(regstr.substring(regcfg1, regcfg1+3));
      int checkpart1 = regint.intValue();
      if (checkpart1==934) 
	if (regcfg2 == (regcfg1*934) % 10)
	  registered=true;
    }
    if (!registered) { // Check alternative version of registration code
      // Second form: the roles swap, so the last character gives the offset and the first gives
      // the check digit. Four characters must parse to 1027, and the check must equal (offset +
      // 1027) % 10.
      int checkpart2 = regcfg1;
      regcfg1 = regcfg2;
      regcfg2 = checkpart2;
      if (regcfg1+4 < regstr.length()) {
	Integer r2int = new Integer(regstr.substring(regcfg1, regcfg1+4));
	checkpart2 = r2int.intValue();
	if (checkpart2 == 1027)
	  if (regcfg2 == (regcfg1+1027)%10)
	    registered=true;
      }
    }

    // delay between moves;
    Integer idelay= new Integer(getParameter("delay"));
    delay = idelay.intValue();

    Integer iballsize= new Integer(getParameter("ballsize"));
    ballsize = iballsize.intValue();
        
    Integer ipadsize= new Integer(getParameter("padsize"));
    padsize = ipadsize.intValue();

    Integer ispeed= new Integer(getParameter("speed"));
    speed = ispeed.intValue();

    bouncefile=getParameter("bouncefile");
    loseaballfile=getParameter("loseaballfile");
    bounceaudio = getAudioClip(getDocumentBase(),bouncefile);
    loseaballaudio = getAudioClip(getDocumentBase(),loseaballfile);
    
    Integer npicsint = new Integer(getParameter("npics"));
    npics=npicsint.intValue();
    picfile = new String[npics];
    // Photo parameters are numbered from 1, so photo1 to photoN fill picfile[0] to picfile[N-1].
    for (int i=1;i<=npics;i++)
      picfile[i-1] = getParameter("photo"+i).trim();

    int[] tempcolor;
    // Each colour parameter holds three space-separated numbers, such as "255 0 0" for red. Fewer
    // than three tokens makes the indexing fail.
    tempcolor=parseInt(getParameter("mainbg"));
    bg=new Color(tempcolor[0],tempcolor[1],tempcolor[2]);
    tempcolor=parseInt(getParameter("mainfg"));
    fg=new Color(tempcolor[0],tempcolor[1],tempcolor[2]);
    tempcolor=parseInt(getParameter("gamebg"));
    gamebg=new Color(tempcolor[0],tempcolor[1],tempcolor[2]);
    tempcolor=parseInt(getParameter("gamefg"));
    gamefg=new Color(tempcolor[0],tempcolor[1],tempcolor[2]);
    tempcolor=parseInt(getParameter("buttonbg"));
    butbg=new Color(tempcolor[0],tempcolor[1],tempcolor[2]);
    tempcolor=parseInt(getParameter("buttonfg"));
    butfg=new Color(tempcolor[0],tempcolor[1],tempcolor[2]);
    
    Integer lastlevint = new Integer(getParameter("lastlevel"));
    lastlevel=lastlevint.intValue();
    // linkto is written as "url|frame". Both parts are required because tmpstr[1] is read.
    String[] tmpstr = parse(getParameter("linkto").trim());
    linkto=tmpstr[0]; linkframe=tmpstr[1];

    Integer rowint = new Integer(getParameter("row"));
    row=rowint.intValue();

    Integer colint = new Integer(getParameter("col"));
    col=colint.intValue();

    NewGameText=getParameter("NewGameText");
    PauseText=getParameter("PauseText");
    BallsText=getParameter("BallsText");
    HighScoreText=getParameter("HighScoreText");
    ScoreText=getParameter("ScoreText");
    LevelText=getParameter("LevelText");
    FinishText=getParameter("FinishText");  
    
    while (ball==null) {ball=createImage(ballsize,ballsize);
      try {Thread.sleep(20);} catch (Exception e) {}}
    Graphics gg = ball.getGraphics();
    // The ball's square is filled with the game background before the circle is drawn, so its
    // corners blend into the board.
    gg.setColor(gamebg); gg.fillRect(0,0,ballsize,ballsize);
    gg.setColor(fg);
    gg.fillOval(0,0,ballsize,ballsize);
    
    // Only the first photo is loaded here. Its size fixes the tile size: for example, 200x120 with
    // 4 rows and 4 columns gives 50x30 patches.
    readPhoto(picfile[0]);
    rp = new photobreakoutphoto(photo,picwidth,picheight,ballsize,speed,row,col,this);
    while (patch==null) {patch=createImage(picwidth/col,picheight/row);
      try {Thread.sleep(20);} catch (Exception e) {}}
    gg = patch.getGraphics();
    gg.setColor(gamebg); gg.fillRect(0,0,picwidth/col,picheight/row);

    // These fields are set after construction, so the component receives them only through these
    // assignments, followed by a repaint.
    rp.registered = registered;
    rp.bg = gamebg;
    rp.fg = gamefg;
    rp.bounceaudio = bounceaudio;
    rp.loseaballaudio = loseaballaudio;
    rp.gameover = gameover;
    rp.padsize = padsize;
    rp.ball = ball;
    rp.patch = patch;
    rp.FinishText = FinishText;
    rp.npics = npics;
    rp.repaint();



    Panel panelbuttons = new Panel();
    buttonNew = new photobreakoutButton(55,20,NewGameText,"Helvetica",11,butbg,butfg);
    buttonNew.setBGmain(bg);
    buttonPause = new photobreakoutButton(55,20,PauseText,"Helvetica",11,butbg,butfg);
    buttonPause.setBGmain(bg);
    panelbuttons.add(buttonNew); panelbuttons.add(buttonPause);
    Panel panellabels = new Panel();
    // The starting captions match a fresh game: 3 balls, score 0 and level 1.
    highscorelab = new Label(HighScoreText+" 0",Label.CENTER); highscorelab.setFont(labfont);  panellabels.add(highscorelab); 
    liveslab = new Label(BallsText+" 3",Label.CENTER); liveslab.setFont(labfont);  panellabels.add(liveslab); 
    scorelab = new Label(ScoreText+" 0",Label.CENTER); scorelab.setFont(labfont);  panellabels.add(scorelab); 
    levellab = new Label(LevelText+" 1",Label.CENTER); levellab.setFont(labfont);  panellabels.add(levellab); 

    Panel panelphoto = new Panel();
    panelphoto.add(rp);
    setBackground(bg);
    setForeground(fg);
    GridBagLayout gbl=new GridBagLayout();
    GridBagConstraints gb=new GridBagConstraints();
    gb.fill=GridBagConstraints.NONE;
    // REMAINDER puts every panel on its own row, so labels, game and buttons stack from top to
    // bottom.
    gb.gridwidth=GridBagConstraints.REMAINDER;
    gb.anchor=GridBagConstraints.CENTER;
    setLayout(gbl);
    gbl.setConstraints(panellabels,gb); add(panellabels);
    gbl.setConstraints(panelphoto,gb); add(panelphoto);
    gbl.setConstraints(panelbuttons,gb); add(panelbuttons);
    resize(width,height);
   
    connecting=false;
}

public void start()
{
  // A thread is created only when none exists. stop sets t to null so a later start creates a new
  // one.
  if(t==null)
   {
    t=new Thread(this);
    t.start();
  }
}
public void stop()
{
  if(t!=null&&t.isAlive()) {
    t.stop();
  }
  // Clearing t also ends any run loop still checking it. photo is released here as well; rp stays
  // for a later start and is released in destroy.
  t=null;  
  photo=null;
  System.gc();
}
public void destroy()
{
  rp=null;
}
public void run()
{
   System.gc();
   int index=0;
   // g is taken once, and the loop lasts while this thread is still t.
   Graphics g=rp.getGraphics();
   while(Thread.currentThread()==t)
    {
    // Requests garbage collection about every 1000 frames.
    if (index++>1000) {index = 0; System.gc();};
    rp.paint(g);

    try{Thread.sleep(delay);}catch(InterruptedException e){}
    // The link opens when rp.level reaches lastlevel + 1. For example, with lastlevel 3 it opens
    // on entering level 4.
    if (rp.level==lastlevel+1 && !connecting && !linkto.equalsIgnoreCase("none")) {
      connecting=true;
      try {URL newurl = new URL(getDocumentBase(),linkto);
	getAppletContext().showDocument(newurl,linkframe);}
      catch (Exception ex) {ex.printStackTrace();}

    }
    if (!registered) {
      Date now = new Date();
      // Without registration, a fixed page opens during the first two seconds of any minute
      // divisible by 8. With a 20 ms delay the loop passes through that window about 100 times,
      // and the page is opened on each pass.
      if (now.getMinutes()%8==0 && now.getSeconds()<2) {
	try {URL newurl = new URL(getDocumentBase(),"http://www.maker.example/");
	getAppletContext().showDocument(newurl);}
	catch (Exception ex) {ex.printStackTrace();}
      }
    }

     }
}
public void readPhoto(String filename) {// reads photo called filename from document base
  showStatus("Reading image "+filename);
  // getImage returns at once, and the size reads -1 until loading is done. The loop therefore
  // polls every 20 ms and blocks the caller until both width and height are known.
  photo=null; photo = getImage(getDocumentBase(),filename);
  picwidth=-1;picheight=-1;
  while ((picwidth<0)|| (picheight<0)) {
    picwidth=photo.getWidth(this);
    picheight=photo.getHeight(this);
    if ((checkImage(photo,this)&(ERROR|ABORT))!=0) {showStatus("Error reading image "+filename); return;}
    try {Thread.sleep(20);} catch (Exception e) {}
  }
  showStatus("Photo "+filename+" ("+picwidth+"x"+picheight+") ready");
}
 int[] parseInt(String str) {
  // Splits on spaces, and the array length is the token count, so repeated spaces add no empty
  // entries.
  StringTokenizer st=new StringTokenizer(str," ");
  int[] retval=new int[st.countTokens()];
  for (int i=0;i<retval.length;i++)
    retval[i]=Integer.parseInt(st.nextToken());
  return(retval);
 } 
 String[] parse(String str) {
  // Splits on '|'. StringTokenizer skips empty tokens, so "a||b" gives two entries, not three.
  StringTokenizer st=new StringTokenizer(str,"|");
  String[] retval=new String[st.countTokens()];
  for (int i=0;i<retval.length;i++)
    retval[i]=st.nextToken();
  return(retval);
}
/**
 * Each setter first writes blank text, then the caption followed by the value.
 */
public void setballs(int x) { liveslab.setText("   "); 
                             liveslab.setText(BallsText+" "+x); }
public void setlevel(int x) { levellab.setText("   ");  
                              levellab.setText(LevelText+" "+x); }
public void setscore(int x) { scorelab.setText("     ");
                              scorelab.setText(ScoreText+" "+x); }
public void sethighscore(int x) { highscorelab.setText("     ");
                              highscorelab.setText(HighScoreText+" "+x); }
/**
 * update calls paint directly, without clearing the applet first.
 */
public void update(Graphics g) {paint(g);}
public void paint(Graphics gr) {
    gr.setColor(bg);
    // Draws two nested raised rectangles in bg as a frame around the applet.
    gr.draw3DRect(0, 0, width-1,height-1, true);
    gr.draw3DRect(1, 1, width-3,height-3, true);
}
public Insets insets() {
    // Zero insets let the panels use the whole applet area.
    return new Insets(0,0,0, 0);
}
public Dimension minimumSize() {
    return new Dimension(width,height);
}
public Dimension preferredSize() {
    return new Dimension(width,height);
}
    
public boolean action(Event evt,Object arg) {
  if (evt.target==buttonNew) {
    // New Game restores 3 balls, reloads the first photo into the component, and resets score to 0
    // and level to 1. It sets the Pause button's caption back to PauseText.
    rp.nballs=3;
    rp.playball();
    setballs(3);
    rp.reset();
    readPhoto(picfile[0]);
    rp.pic=photo;
    rp.score=0; setscore(0);
    rp.level=1; setlevel(1);
    buttonPause.setCaption(PauseText);
    rp.repaint();
    return(true);
  }
  else if (evt.target==buttonPause) {
    // Flips rp.pause, and the button caption follows the new state as "Resume" or PauseText.
    rp.pause=!rp.pause;
    if (rp.pause) buttonPause.setCaption("Resume");
    else buttonPause.setCaption(PauseText);
    rp.repaint();
    return(true);
  } else return(false);
 }
}
