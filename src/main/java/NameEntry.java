/*
 * Lets the player type a seven-character name by multi-tap. Each digit key cycles through its row
 * of letters for the cell under the cursor. Pressing a different key, or waiting more than ten
 * updates, commits the letter and moves on. The name is kept in static text for other code to
 * read. The first update in state 0 clears the buffer and cursor and switches to state 1, where
 * the auto-advance timer runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameEntry implements Scene {    
    private final Rooter game;

    //variables
    protected static int state=0;

    /**
     * Seven cells, the same length as the name field HiScoreTable saves.
     */
    protected static char[] text = {' ',' ',' ',' ',' ',' ',' '};		    // zadavane meno
    private static int cursor = 0;		// kurzor v mene
    private static int letterIndex, lastKey, advanceTimer;		// letter index on the key, last key, auto-advance timer
    public static boolean cheated = false;

    
    /**
     * The row index is the key minus KEY_NUM0, and each row ends with the key's digit. Example:
     * pressing 2 four times gives A, B, C, then 2, and a fifth press wraps to A.
     */
    public static final char[][] letters = {	
	{'_','-','|','0'},
    	{' ','1'},
	{'A','B','C','2'},
	{'D','E','F','3'},
	{'G','H','I','4'},
	{'J','K','L','5'},
	{'M','N','O','6'},
	{'P','Q','R','S','7'},
	{'T','U','V','8'},
	{'W','X','Y','Z','9'}		};

    private static int blinkCounter;
    /**
     * (176 - 8) / 7 = 24 pixels per cell; cells are centered at 16 + 24 * c, so the last one is at
     * x 160.
     */
    private static final int charWidth = (176-8) / text.length;
    private static final int startX = 4 + charWidth/2;

    //Constructor
    public NameEntry (Rooter canvas) {
        game = canvas;
    }

    public final void enter(){ };
	
    public final void setState(int st){state = st;}	
	
    /**
     * -5 and -2 move the cursor right or left with wraparound and return the key; every other path
     * returns -9999. -20 and -22 request Rooter state 1 with parameter 38.
     */
    public final int handleKey(int key) { 
        switch (key) {
        
            case -5:
                cursor++;
                if(cursor > text.length - 1)cursor = 0;
                advanceTimer = 0;
                letterIndex = -1;
                return key;
            
            case -2:
                cursor--;
                if(cursor < 0)cursor = text.length - 1;
                advanceTimer = 0;
                letterIndex = -1;
                return key;
                
            case -22:
            case -20:
                Rooter.setRequestedState(1, 38);
                return -9999;
                
            case -21:
            case -8:						
                // Erasing on a blank cell with no letter being cycled first steps back, stopping
                // at 0, so repeated presses delete leftwards. Example: "AB" with the cursor on the
                // blank third cell clears B.
                if (text[cursor] == ' ') {
                    if (letterIndex==-1) {
                        cursor--;
                        if(cursor < 0)cursor = 0;
                    }
                    text[cursor] = ' ';
                    letterIndex = -1;
                    advanceTimer = 0;
                }
                        
                text[cursor] = ' ';
                letterIndex = -1;
                advanceTimer = 0;
                return -9999;

            default:
                // A different key while a letter is pending commits that letter. The cursor stops
                // at the last cell rather than wrapping, so further letters overwrite that cell.
                if (lastKey != key && letterIndex > -1) {
                    cursor++;
                    if(cursor > text.length-1) cursor = text.length-1;		
                    letterIndex = -1;
                    advanceTimer = 0;
                }
                lastKey = key;			
                // Only KEY_NUM0..KEY_NUM9 type letters; other keys can only commit a pending one.
                if (key > Canvas.KEY_NUM0-1 && key < Canvas.KEY_NUM9+1){
                    letterIndex++;
                    if(letterIndex > letters[key-Canvas.KEY_NUM0].length-1) letterIndex = 0;
                    text[cursor] = letters[key-Canvas.KEY_NUM0][letterIndex];
                    advanceTimer = 0;
                }
        
                return -9999;			
        }      
    }

    public final void update() {
        switch (state) {
        case 0: {		
            for (int i = 0; i < text.length;i++ ){
                text[i] = ' ';
            }
            cursor = 0;
            blinkCounter = 0;
            letterIndex = -1;
            advanceTimer = 0;
            Rooter.setSideImages(1, 9);
            setState(1);
        } break;

        case 1:
            if (letterIndex > -1) {
                advanceTimer++;
                // After more than ten updates without a press the counter reaches 11 and the
                // letter is committed.
                if (advanceTimer > 10) {
                    cursor++;
                    if(cursor > text.length-1) cursor = text.length-1;		
                    letterIndex = -1;
                    advanceTimer = 0;					
                }
            }						
        break;				  
        }
        // This runs on every update, so the first cell stays '#' whatever is typed while cheated
        // is set.
        if (cheated) text[0] = '#';		
    }

    public final void paint(Graphics g) {
	switch(state){		

        case 0:		
            paintBackground(g);	
        break;
            
        case 1:
            paintBackground(g);
            paintText(g);						
        break;
       }
    }

	
    // pomocne metody
    private void paintBackground(Graphics g) {
        String title;  // header text ( nazov fazy hry )

        g.setClip(0, 0, 176, 205); 

        // standard back
        try {
            if (Menu.menuImage != null) g.drawImage(Menu.menuImage, 177/2, 29, Graphics.HCENTER|Graphics.TOP );			

            g.drawImage(Menu.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            if (Menu.footerImage != null) g.drawImage(Menu.footerImage, 0, 205, Graphics.BOTTOM|Graphics.LEFT);
        }
        catch (Exception e) {  }



        // napis - nazov
        try {
            title = TextLoader.getText(119);
                
			// vyplnat																																																	 
			TextRenderer.drawTiledImage(g, 22, 0, TextRenderer.largeFont.stringWidth(title)+10, 20);

			g.setFont(TextRenderer.mediumFont);
                g.setColor(0xFF02FD);
			TextRenderer.drawOutlinedString(g, title, 22, 6, Graphics.TOP | Graphics.LEFT, 0xffffff);
        }
        catch (Exception e) {  }
    }


    /**
     * blinkCounter advances only while the cursor cell is drawn: values 0 to 2 show it, 3 to 6
     * hide it, and the step past 6 resets it to 0. The cell is therefore visible for 3 of every 7
     * paints.
     */
    private void paintText(Graphics g) {	
        g.setFont(TextRenderer.mediumFont);
		
        for (int c = 0; c < text.length; c++) {
            if (c == cursor) {
                // the letter under the cursor blinks
                if (blinkCounter++ < 3) {				
                    g.setColor(0xFF02FD);
                    TextRenderer.drawOutlinedString(g, ""+text[c], startX + c*charWidth, 102, Graphics.TOP | Graphics.HCENTER, 0xffffff);
                    g.setColor(0xFF02FD);
                    TextRenderer.drawOutlinedString(g, "_", startX + c*charWidth, 112, Graphics.TOP | Graphics.HCENTER, 0xffffff);
                } 
                else if(blinkCounter > 6) blinkCounter = 0;
            }
            else {						
                g.setColor(0xFF02FD);
                TextRenderer.drawOutlinedString(g, ""+text[c], startX + c*charWidth, 102, Graphics.TOP | Graphics.HCENTER, 0xffffff);
                g.setColor(0xFF02FD);
                TextRenderer.drawOutlinedString(g, "_", startX + c*charWidth, 112, Graphics.TOP | Graphics.HCENTER, 0xffffff);
            }
        }        
    }

    public final void pause(){ };
    public final void resume(){ };
	

} /* end of NameEntry class */
