/*
 * Keeps one slot's high scores, highest first. insert walks up from the bottom to find the
 * position and shifts lower rows down, dropping the last one. paintTable draws a scrolling window
 * of rows. save and load copy the rows to and from RecordStorage.saveData, in a region picked by
 * slot. Each row takes nine bytes: seven name bytes, then the score's low and high byte. The
 * highlighted index is static, so every table shares it.
 */
import javax.microedition.lcdui.Graphics;

public final class HiScoreTable {

    // defaultna tabela skore hi
    public static final int[]    DEFAULT_SCORES = { 1320, 1280, 950, 884, 400, 350, 300, 260, 220, 200, 180, 170, 160, 155, 140, 135 };
    public static final String[] DEFAULT_NAMES = { "ACE    ",   "BOLT   ",  "COMET  ", "DASH   ", "EAGLE  ", "FLASH  ", "GHOST  ", "HAWK   ", 
                                                    "ICE    ", "JET    ",    "KING   ", "LUCKY  ", "METEOR ", "NOVA   ",  "ORBIT  ",  "PILOT  "};

    /**
     * Bytes per slot: (16 + 1) * 9 = 153. save writes scores.length * 9 bytes from the slot start,
     * so up to 17 rows fit.
     */
    public static final int RECORD_SIZE = (DEFAULT_SCORES.length + 1) * 9;

    // aktualna tabela
    private int[] scores;
    private String[] names;

    // ID tabulky
    private final int slot;

    // last inserted entry, drawn highlighted; -1 = none
    private static int lastInsertedIndex = -1;
    
    public static final void resetLastInserted () { lastInsertedIndex = -1; }
	
    /**
     * Creates a hi score table; a size of -1 fills it with the default entries.
     */
    public HiScoreTable (int size, int slot) { 
        this.slot = slot;
        lastInsertedIndex = -1;

        // Only -1 selects the defaults; other sizes start with zero scores and empty names.
        if (size == -1) {
            size = DEFAULT_SCORES.length; //standard number of names
            scores = new int[size];
            names = new String[size];

            resetToDefaults();
	}
        else {
            scores = new int[size];
            names = new String[size];
		
            for (int i = 0 ; i < size; i++) {			
                scores[i] = 0;
                names[i] = "";
            }
        }
    }

    public final void resetToDefaults() {
        int n= scores.length;	
        for (int i = 0; i < n; i++) {
            scores[i] = DEFAULT_SCORES[i];
            names[i] = DEFAULT_NAMES[i];
        }			
    }
    
    /** lets you know whether the given score qualifies for an entry */
    public final boolean qualifies(int score) {
        // Only the bottom row is compared, and strictly, so a score equal to the lowest does not
        // qualify; a zero-length table throws here.
        if (score > scores[scores.length-1]) return true;   
        else return false;
    }

    public final boolean insert(String name, int score) {   
        if (!qualifies(score))return false;

        try {
            int i = scores.length;             

            // find the position of the new score
            while (scores[--i] < score) {
                // If the score is still larger at the top, i becomes -1 so the increment below
                // gives 0.
                if (i == 0) { 
                    i--; 
                    break;
                }
            }
            // i is now the first row not below the score, so the new row goes at i + 1, after any
            // equal scores. Example: {500, 300, 100} with 200: 100 is smaller and 300 is not, so i
            // stops at 1 and the row lands at 2, replacing 100.
            i++;

            // Copying from the end moves each row down before it is overwritten; the old bottom
            // row is lost.
            for (int j = scores.length-1; j > i; j--) {
                scores[j] = scores[j-1];  
                names[j] = names[j - 1];  
            }

            scores[i] = score;
            names[i] = name;
            lastInsertedIndex = i;
            return true;
		
        }
        catch (Exception e) { System.out.println(" Can not write to hi score Tab E:"+e); }
        return false; 
    }

    /** gets the number of score-name pairs in the table */
    public final int size() { return scores.length; }

    /**
     * Draws rows from firstVisible at y 41, one medium-font line each, until the next row would
     * reach y 185 or the table ends. Each row is drawn black one pixel down-right as a shadow,
     * then white on top, or magenta for the last inserted row.
     */
    public final void paintTable(Graphics g, int firstVisible) { 
        try {
            int maxVisible = scores.length -1;
            
            if (firstVisible < 0 || firstVisible > maxVisible) return;

            int by = 41;    // y zaciatku vykreslovania
            int cur = firstVisible;


            int h;

            g.setColor(0xffffff);
            g.setFont(TextRenderer.mediumFont);
            h = TextRenderer.mediumFontHeight;
	
            do {
                g.setColor(0x000000);
                g.drawString(names[cur], 12, by+1, Graphics.TOP | Graphics.LEFT);
                g.drawString(""+scores[cur], 154, by+1, Graphics.TOP | Graphics.RIGHT);

                if (lastInsertedIndex == cur) g.setColor(0xFF02FD); // last inserted
                else g.setColor(0xffffff); 

                g.drawString(names[cur], 11, by, Graphics.TOP | Graphics.LEFT);
                g.drawString(""+scores[cur], 153, by, Graphics.TOP | Graphics.RIGHT);

                by+=h;
                cur++;

                // Pushing by past the limit ends the loop after the last row.
                if (cur > maxVisible) by = 999;

            } while ((by+h) < 185);

            // cur is one past the last drawn row, the end of the visible range.
            if (firstVisible > 0 || cur < maxVisible) TextRenderer.drawScrollbar(g, scores.length, firstVisible,  cur, 41, 143, 0xFF02FD);
        }
        catch (Exception e) { System.out.println(" >>> DrawHiScore E:"+e); }
    }

    public final void save(boolean saveRMS) {
        int cur = RecordStorage.HISCORE_OFFSET + (slot*RECORD_SIZE);
        byte[] nameBytes;

        try {
            //ulozit do pola
            for(int i = 0; i < scores.length; i++){
		// The seven spaces of padding guarantee seven bytes, so short or empty names are
		// space-filled and longer ones are cut to seven.
		nameBytes=(names[i]+"       ").getBytes();
				
                for(int n=0; n < 7; n++) RecordStorage.saveData[cur++] = nameBytes[n];		
									
                // Only the low 16 bits are stored, low byte first; scores above 65535 lose their
                // high bits.
                RecordStorage.saveData[cur++] = (byte) (scores[i] & 0xff);
                RecordStorage.saveData[cur++]= (byte) ((scores[i] >> 8)& 0xff);
            }
            // With false only the in-memory buffer changes; true also writes the whole buffer to
            // the record store.
            if (saveRMS) RecordStorage.save();
        }
        catch(Exception e){	System.out.println(" >>> can not creat HiScore SAVE. ID = "+slot+"; hard save = "+saveRMS);	}
    }

    public final void load() {
       
        try {		
            int cur = RecordStorage.HISCORE_OFFSET + (slot*RECORD_SIZE);
            byte[] nameBytes=null;
				 
            try {
                
                for(int i = 0; i < scores.length; i++){
                    nameBytes=new byte[7];
			
                    for (int n=0; n < 7; n++) nameBytes[n] = RecordStorage.saveData[cur++];          	
                    names[i] = new String(nameBytes);
					
                    // Masking undoes byte sign extension, so scores read back as 0..65535.
                    scores[i] = ((RecordStorage.saveData[cur++] & 0xFF) +  ((RecordStorage.saveData[cur++] << 8) & 0xFF00));
		}
            	}
					
                catch(Exception e)
                {
                    		  
        	}
		}
        catch(Exception e) { System.out.println(" >>> Load "+slot+" HiScore from RMS E:"+e); }
    }
}
