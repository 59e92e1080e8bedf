/*
 * Runs the loading scene: a splash image or header plus a spinning arc of radial lines, chosen by
 * the step that setState loads. update waits a minimum time set per step. goNext asks Rooter for
 * the next scene only after markFinished has been called and setNext has given a target. In steps
 * 2 to 4 a key press skips the rest of the wait. Most state is static, so setNext, markFinished
 * and setPalette work without a reference to the instance. In step 0 the second update call starts
 * Menu's load thread.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Scene  {    
    private final Rooter game;

    // datova sada pre vygenerovanie gradientov
    private static int[] setOfColor;		
    /**
     * Each palette runs from bright to black; paintRound takes colours from the front, so the
     * leading line of the arc is the brightest.
     */
    public static final int[][] setsOfColor = {
		{16755200, 16744192, 15037184, 15037184, 11753728, 10046464, 8404992, 6697728, 5056000, 3348992, 1707264, 0} //orange
		,{8322816, 65280, 58624, 52224, 45824, 39168, 32768, 26112, 19712, 13056, 6656, 0} // green 
		,{11263, 255, 229, 204, 179, 153, 128, 102, 77, 51, 26, 0} // blue 
		,{16733439, 16711935, 15007973, 13369548, 11665587, 10027161, 8388736, 6684774, 5046349, 3342387, 1703962, 0} // magenta
		,{16777062, 16776960, 15066368, 13421568, 11710976, 10066176, 8421376, 6710784, 5065984, 3355392, 1710592, 0} //gold
    	};
    // sine of 0..90 degrees, scaled by 10000
    public static final int[] sinus_system = {  
        0, 175, 349, 523, 698, 872,1045,1219,1392,1564,1736,1908,2079,2250,2419,2588,
        2756,2924,3090,3256,3420,3584,3746,3907,4067,4226,4384,4540,4695,4848,5000,5150,
        5299,5446,5592,5736,5878,6018,6157,6293,6428,6561,6691,6820,6947,7071,7193,7314,
        7431,7547,7660,7771,7880,7986,8090,8192,8290,8387,8480,8572,8660,8746,8829,8910,
        8988,9063,9135,9205,9272,9336,9397,9455,9511,9563,9613,9659,9703,9744,9781,9816,
        9848,9877,9903,9925,9945,9962,9976,9986,9994,9998,10000 	};
    /**
     * Head angle of the arc in degrees; paintRound adds 15 before drawing, so -15 makes the first
     * frame start at 0.
     */
    private static int beta = -15;		// intro 	
        /**
         * One line is drawn per degree, so this is also the number of lines per frame.
         */
        public  static int bodovVetvy = 80;	// length of the spinning arc in degrees
    /**
     * Time of the last arc frame; paintRound skips a frame only if the clock reads earlier than
     * this.
     */
    private static long lastPaintTime=0;
    private static long time;

    protected static boolean loadingDBfinish = false;	
        // kroky loading screenu
        private static int step = 0;			
        /**
         * Counts update calls in step 0 so that loading begins on the second one.
         */
        private static int repeat = 0;			
        /**
         * -1 means no target; update and handleKey leave the scene only when one is set, and
         * goNext sets it back to -1.
         */
        private static int nextScene = -1;			
        private static int nextParam;			

        private static boolean end = false;  // manualne je mozne nastavit ze je uz koniec
        /**
         * While set, lines at negative angles are skipped, so the first sweep grows out from 0
         * degrees; paintRound clears it once the arc's tail is above 0.
         */
        private static boolean first = true;
        /**
         * paintImage clears the screen and draws the splash only while this is set, and clears it
         * after a successful draw, so later frames repaint just the arc.
         */
        public static boolean redraw = true;
        private static boolean title = true;			//priznak ci prekreslit nadpis

    
        private static int oEy = 153, oS = 38;  // circle center y and outer radius
        /**
         * Pairs of bounds: 0-30, 150-210 and 330-360 degrees. With no back image, lines in these
         * ranges start at radius oS - 3 instead of 6, so they show as short ticks at the rim.
         */
        private static final int[] rimAngles = {0,30,150,210,330,360};

// loading images
        private Image image;	
        private Image back;
    
        private String nadpis=" ";   

		private static int oY=0;	// vertical shift of the splash image
		
   public static final void setPalette (int n) {  setOfColor = setsOfColor[n]; }  

   public LoadingScreen(Rooter main){
       game = main;
       step = 0;
       setPalette(0);
       first = true;
       beta = -15;
       redraw = true;					
       title = true;				
       loadingDBfinish = false;					
	}	
	

    public final void enter() {
       loadingDBfinish = end = false;
       redraw = true;		
       title = true;			
       first = true;
       // first was just set, so the arc always restarts at angle 0.
       if (first) beta = -15;
       Rooter.setSideImages(0, 0);
    }
    

    /**
     * Restarts the wait timer and resets the circle geometry before loading the step's images. A
     * missing resource is ignored and leaves that field holding its earlier image.
     */
    public final void setState(int st){
        time=System.currentTimeMillis();
        loadingDBfinish = false;
        step = st;
        oY = 0;
	
        oEy = 153;
        oS = 38;
        bodovVetvy = 80;

        switch(step){			
            //casti ktore renderuju grafiku
        case 0 :
            repeat = 0;
            setPalette(0);
            try {
                image = Image.createImage("/Res/splash0.png");
                back = Image.createImage("/Res/splash1.png");
            }
            catch (Exception e) { }			// item is not found
            break;
            
        case 1 :
            setPalette(4);		
	   try {
                image = Image.createImage("/Res/splash2.png");
                back = Image.createImage("/Res/splash3.png");							
            }
            catch (Exception e) {}
            break;
        case 2 :
            setPalette(3);		
            															 
            try {
                image = Image.createImage("/Res/splash2.png");
                back = Image.createImage("/Res/splash3.png");			
            }
            catch (Exception e) { 	  }			// item is not found          
            break;
            
        case 3 :
            setPalette(3);		
            oY = 0;
           
            try {										
                image = Image.createImage("/Res/splash2.png");
                back = Image.createImage("/Res/splash3.png");							
            }
            catch (Exception e) { 	  }			// item is not found            
            break;
            
	// The header step draws no images: the circle moves up to y 109 and the localized loading text
	// becomes the header.
	case 4://pred kazdym headerom...
            setPalette(3);      
	    image 	= null;
	    back 	= null;
	    oEy = 109;
	    nadpis = TextLoader.loadingTexts[TextLoader.localeIndex];
	    break;
	}
}

    public static final void setNext(int scene, int param) {
        nextScene = scene;
        nextParam = param;
    }

    public static final void markFinished() {
        end = true;
    }

    public static final boolean isEnd() {
        return end;
    }
    
    
    /**
     * In steps 2, 3 and 4 a key skips the rest of the wait, once loading is marked finished and a
     * target is set; steps 0 and 1 ignore keys. The result is -9999 for every key.
     */
    public final int handleKey(int key) { 
        switch (step) {
            case 2:
            case 3:
                if (end && nextScene!=-1) {
			goNext();	
                }
            break;

        case 4:
            if (end && nextScene!=-1) {
                goNext();	
            }
        break;				
    }
        
    return -9999;
    }

    public final void update() {
        boolean timeUp =false;	
	
        switch (step) {
            case 0 : {
				// The first call only counts, and the second starts the load thread and sets
				// repeat to 2; from the third call on, the 1750 ms wait is checked.
				switch (repeat ) {
				case 0:
				repeat++;
				return;
				case 1:
				repeat = 2;
				Menu.startLoadThread();					
				return;
				}
				if (System.currentTimeMillis()-time > 1750) timeUp = true;
			  } 									
			 break;

            case 4 : {
				if (System.currentTimeMillis()-time > 750) timeUp = true;
			} 									
		break;               
            case 1 : {
				if (System.currentTimeMillis()-time > 1750) timeUp = true;            
			}									
            break;
                
            case 2 :
            case 3 : {
                    if (System.currentTimeMillis()-time > 2000) timeUp = true;   
            }	
            break;                
        }	

        // Minimum times are counted from setState: 1750 ms for steps 0 and 1, 2000 ms for steps 2
        // and 3, and 750 ms for step 4.
        if (timeUp && end && nextScene!=-1) goNext();
     }

	public final void goNext() {
            // Drops the splash images and requests garbage collection before handing over to the
            // next scene.
            back = null; image = null;
            System.gc();
            Rooter.setRequestedState(nextScene, nextParam);
            // Clearing the target and the end flag means the next loading pass must again be given
            // a target and be marked finished.
            nextScene = nextParam = -1;
            time=System.currentTimeMillis();
            end = false;
	}
	

    public final void paint(Graphics g) {
	switch (step) {            
            case 1 :
            case 0 :
                paintImage(g);																				
                paintRound(g);

            break;

            case 2 :
            case 3 : 																//
                paintImage(g);														//
                paintTitle(g);  
                paintRound(g);

            break;
           
            case 4 :
                paintHeader(g);					// hlavicka
                paintRound(g);
            break;
            
	}	
    }

	/**
	 * Clears the 176 x 205 screen to black and centers the splash at x 88 (177 / 2 in integer
	 * math), y 51 + oY. If drawing throws, as with a null image, redraw stays true and the next
	 * frame tries again.
	 */
	public final void paintImage(Graphics g) {
            try {
			         
                if (redraw) {

                    g.setClip(0 , 0, 176, 205); 

                    g.setColor(0);
                    g.fillRect(0,0,176,205);
                    
                    try {	 g.drawImage(image, 177/2, 51+oY, Graphics.HCENTER|Graphics.VCENTER);
                        
			redraw = false;
                    }
                    catch (Exception e) { redraw = true; }
		}
            }
            catch (Exception e) {  }
	}
       
	/**
	 * Draws the level caption (text 116 and the level number plus one) in the palette's second
	 * colour, once for each time title is set.
	 */
	public final void paintTitle(Graphics g) {
		try {
                    if (title) {
                        g.setFont(TextRenderer.mediumFont);
                        g.setColor(setOfColor[1]);
                        g.drawString(TextLoader.getText(116)+" "+(BonusIcons.currentLevel+1), 177/2, 82, Graphics.HCENTER|Graphics.TOP );
                        title=false; 
                    }
                }
                
		catch (Exception e) {}
	}
		

	/**
	 * Unlike paintImage, this redraws the menu background, footer and header text on every call.
	 */
	public final void paintHeader(Graphics g) {
		
		g.setClip(0, 0, 176, 205); 
		
		// standard back
			try {
			if (Menu.menuImage != null) g.drawImage(Menu.menuImage, 177/2, 29, Graphics.HCENTER|Graphics.TOP );			
			
			g.drawImage(Menu.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			g.drawImage(Menu.footerImage, 0, 205, Graphics.BOTTOM|Graphics.LEFT);
			}
			catch (Exception e) { 	  }

			try {
				
				// vyplnat																																																	 
                            TextRenderer.drawTiledImage(g, 22, 0, TextRenderer.largeFont.stringWidth(nadpis)+10, 20);
                
                            g.setFont(TextRenderer.mediumFont);
                            g.setColor(0xFF02FD);
                            TextRenderer.drawOutlinedString(g, nadpis, 22, 6, Graphics.TOP | Graphics.LEFT, 0xffffff);
			    }
			catch (Exception e) {  }
	}
	
    /**
     * Each call advances the head angle by 15 degrees, wrapping to 0 at 360. It then draws one
     * line per degree back along the arc, from radius oE to radius oS around (88, oEy). Angles run
     * clockwise from straight up: quarter oC picks the signs and whether sine or cosine goes to x,
     * and od is the angle within that quarter.
     */
    public final void paintRound(Graphics g) {
            try {
                long t = System.currentTimeMillis();
                // Only a clock that went backwards skips the frame.
                if ((t - lastPaintTime)<0) return;
                lastPaintTime = t;
                beta += 15;
                if (beta >=360) beta = 0;
                int oB1 = 0;   
                int sX = 0;

                for (int oB = beta; oB > beta - bodovVetvy; oB--) {
                    if (first) { if (oB < 0 ) break; if (beta - bodovVetvy > 0)  first = false; }
                    int temp = oB;
                    int oE = 6;																			
                    if (temp < 0) temp += 360;

                    // without the back image the lines start near the rim in these angle ranges
                    if (back == null) for (int j = 0; j < rimAngles.length/2; j++) {
                	if (rimAngles[j*2] <= temp && temp <= rimAngles[j*2+1]) {
                            oE = LoadingScreen.oS-3;
                        }
                    }


                    if (temp<0) temp+=360;

                    // temp is 0..359 here, so oC is 0..3 and od is 0..89.
                    int oC = temp/90;			// quarter of the circle
                    int od = temp - 90*oC;

                    int oSt,oSc, oRt,oRc;
                    try {
                	// Table values are sines times 10000, and index 90 - od gives the cosine, so
                	// each is scaled to the radius and divided back. Example: od 30, oS 38: sine
                	// 5000 * 38 / 10000 = 19, cosine 8660 * 38 / 10000 = 32.
                	oSt = sinus_system[od]*oE/10000;
                	oSc = sinus_system[90- od]*oE/10000;
                        oRt = sinus_system[od]*oS/10000;
                	oRc = sinus_system[90- od]*oS/10000;
                    }
                    catch (Exception e) {	oSc=oSt=oRc=oRt=0;
                        System.out.println(" >>> SINUS(beta) beta = "+od +"; quart = "+oC   + "; E:"+e); }

                    int oX1, oY1, oX2, oY2;
                    oY1 = oY2 = 0;
                    oX1 = oX2 = 0;
			
                    switch (oC) {
                        case 0 :
                        case 4 :  {
                                    oX1 = 177/2+oSt;
                                    oY1 = oEy-oSc;
                                    oX2 = 177/2+oRt;
                                    oY2 = oEy-oRc;
                                }
                        break;
                        case 1 : 
                        case 5 :
                                {
                                    oX1 = 177/2+oSc;
                                    oY1 = oEy+oSt;
                                    oX2 = 177/2+oRc;
                                    oY2 = oEy+oRt;
                                }
                        break;
                        case 2 :
                        case 6 :  {
                                    oX1 = 177/2-oSt;
                                    oY1 = oEy+oSc;
                                    oX2 = 177/2-oRt;
                                    oY2 = oEy+oRc;
                                }
                        break;
                        case 3 :  
                        case 7 :
                                {
                                    oX1 = 177/2-oSc;
                                    oY1 = oEy-oSt;
                                    oX2 = 177/2-oRc;
                                    oY2 = oEy-oRt;
                                }
                        break;
                    }
		
                    // After k lines of an 80-degree arc the next index is 12 * k / 53, so the
                    // sixth line is the first to use index 1. Values above 10 are drawn with index
                    // 9, so the final black entry is never used.
                    if (sX < 0)	sX = 0;
                    if (sX > (setOfColor.length-2) ) sX = setOfColor.length-3;
                    g.setColor(setOfColor[sX]);
                    g.drawLine(oX1,oY1,oX2,oY2);
                    // the color fades along the arc
                    sX = setOfColor.length*(++oB1)/ (bodovVetvy*2/3);
                }

                //BACK
                if (back != null) g.drawImage(back, 177/2, oEy, Graphics.HCENTER|Graphics.VCENTER);

            }
            catch (Exception e) {
        	System.out.println(" >>> Loading.Paint E:"+e);  }
	}

	
    /**
     * Restarts the wait and forces the splash and title to be drawn again on the next paint.
     */
    public final void pause() {
        time=System.currentTimeMillis();
        redraw = true;	
        title = true;					

        loadingDBfinish = true;
    }
    
public final void resume() { 
        time=System.currentTimeMillis();
        redraw = true;	
        title = true;					

        loadingDBfinish = true;	
    } 
    
    
}
