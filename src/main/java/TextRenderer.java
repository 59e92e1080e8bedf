/*
 * Draws text and numbers for a fixed 176 by 205 screen in three ways: platform fonts with word
 * wrapping and a scrollable shadowed list, a bitmap digit strip, and a bitmap letter strip with
 * separate accent marks. Lines from wrapText are meant for drawTextLines or
 * drawTextLinesWithIcons, which call drawScrollbar when the text is scrolled or does not fit.
 * Bitmap drawing needs images loaded first by loadTitleBackground, loadSprites or loadDigitImage,
 * and their failures are caught silently. All state is static and shared: digitBuffer is reused by
 * both number methods, spriteIndex selects the glyph set, and glyphIndex writes accentIndex for
 * the glyph draw that follows it. Several methods narrow the clip to blit one slice of a strip
 * image, and only some reset it to the full screen afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
	/**
	 * Title bar image; it stays null until loadTitleBackground succeeds, and drawTiledImage draws
	 * nothing while it is null.
	 */
	public static Image titleBg=null;
    public static final Font smallFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    public static final int smallFontHeight = TextRenderer.smallFont.getHeight();
    public static final Font mediumFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    public static final int mediumFontHeight = TextRenderer.mediumFont.getHeight();
    public static final Font largeFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE );
    public static String[] textLines;
    /**
     * Returned by wrapText for null text or font; it is one shared array, so changing its element
     * changes every such result.
     */
    public static String[] emptyLines = { "" };
    private static Image digitImage = null;
    /**
     * Marker stored in digitBuffer ahead of the digits of a negative number; it lies outside 0 to
     * 9 so it cannot be taken for a digit.
     */
    private static int negativeSign = -100; //small hack to allow signs
    /**
     * Sentinel: drawNumber multiplies it by ten to end its loop, and drawPaddedNumber stores it in
     * num once all digits are used so the remaining slots become 0.
     */
    private static int emptyDigit = -1;
    /**
     * Scratch space shared by drawNumber and drawPaddedNumber, filled least significant digit
     * first and then read backwards.
     */
    private static int[] digitBuffer = { emptyDigit, emptyDigit, emptyDigit, emptyDigit, emptyDigit, emptyDigit, emptyDigit, emptyDigit, emptyDigit, };
    /**
     * Selects which entry of spriteImages, interpunctImages, charOffsetSets, interpunctOffsetSets
     * and lineHeights the glyph methods use.
     */
    private static int spriteIndex = 0;
    /**
     * Column boundaries in the letter strip: glyph n spans charOffsets[n-1] up to charOffsets[n],
     * so glyph 1 is 9 pixels wide (0 to 9) and glyph 28, the space, is 6 (227 to 233). Entry 0 is
     * only a left edge, which is why glyphIndex keeps 0 for characters without a glyph.
     */
    private static final int[] charOffsets = { 0, 9, 19, 26, 36, 44, 53, 63, 71, 75, 81, 90, 94, 107, 117, 126, 136, 146, 152, 160, 168, 177, 185, 197, 206, 214, 223, 227, 233, };
    /**
     * Same layout for the accent strip: mark k spans interpunctOffsets[k-1] to
     * interpunctOffsets[k], giving widths 6, 7, 2, 4 and 6 for marks 1 to 5.
     */
    private static final int[] interpunctOffsets = { 0, 6, 13, 15, 19, 25, };
    public static final String[] spriteFiles = { "sc.png", };
    public static final String[] interpunctFiles = { "scint.png", };
    private static Image[] spriteImages = new Image[1];
    private static Image[] interpunctImages = new Image[1];
    private static final int[][] charOffsetSets = { charOffsets, };
    private static final int[][] interpunctOffsetSets = { interpunctOffsets, };
    /**
     * Glyph height in pixels per set, used as the clip height and for vertical anchoring in
     * drawText.
     */
    private static int[] lineHeights = { 14, };
    /**
     * Written by glyphIndex on every call: 0 for no mark, 1 to 5 for the mark to overlay;
     * drawGlyph and drawGlyphRight read it right after calling glyphIndex.
     */
    public static int accentIndex = 0;

    /**
     * Loads every letter and accent strip, then the title background; an exception ends the method
     * silently and can leave titleBg null.
     */
    public static final void loadTitleBackground() {
        try
        {
        	TextRenderer.loadSprites(-1);
            titleBg = Image.createImage( "/Res/TitleBG.png" );
        } 
        catch( Exception e )
        {
        }
    }
    /**
     * Stretches titleBg to width w at a fixed height of 28: its first 22 columns form a cap left
     * of x, copies of columns 22 to 43 fill the middle, and a final 58 pixel window after the
     * tiles shows the image drawn from x+w-58.
     */
    public static final void drawTiledImage( Graphics g, int x, int y, int w, int h )
    {
    	if(titleBg==null)return;
        try
        {
            // Rounds w up to an even number, e.g. 5 becomes 6.
            w= ((w+1)/2)*2;
            g.setClip( x-22 , y, 22, 28);
            g.drawImage( titleBg, x-22, y, Graphics.LEFT|Graphics.TOP );
            int i;
            // The middle tile count is (w+3)/22-1; for w=100 that is 3 tiles at x, x+22 and x+44,
            // and the closing window starts at x+66. Each tile draws the image 22 pixels left of
            // tx so the clip shows image columns 22 to 43.
            for( i = 0; i < (w+3)/22-1; i++ )
            {
                int tx = x + i * 22;
                g.setClip( tx, y, 22, 28 );
                g.drawImage( titleBg, tx-22, y, Graphics.LEFT|Graphics.TOP );
            }
            int tx = x + i * 22;
            g.setClip( tx, y, 58, 28 );
            g.drawImage( titleBg, x+w -22 -22 - 14 , y, Graphics.LEFT|Graphics.TOP );
            // Restores the full-screen clip that the other drawing code here also resets to.
            g.setClip( 0, 0, 176, 205 );
        } 
        catch( Exception e ) {}
    }
    /**
     * Draws str in the current colour shifted one pixel left, right, up and down to form an
     * outline, then again in txtCol on top; the caller sets the outline colour beforehand, and
     * txtCol stays set afterwards.
     */
    public static final void drawOutlinedString( Graphics g, String str, int x, int y, int anchor, int txtCol )
    {
        g.drawString( str, x-1, y, anchor );
        g.drawString( str, x+1, y, anchor );
        g.drawString( str, x, y-1, anchor );
        g.drawString( str, x, y+1, anchor );
        g.setColor( txtCol );
        g.drawString( str, x, y, anchor );
    }
    /**
     * Splits text into lines no wider than maxWidth less 7 pixels of margin on each side, measured
     * with font. A '|' forces a break and is dropped; otherwise a line breaks after a space or
     * slash not followed by punctuation, falling back to a cut between plain characters. Each line
     * costs a 25 ms sleep, so long texts take noticeable time.
     */
    public static final String[] wrapText( final String text, final Font font, final int maxWidth )
    {
        if( text == null || font == null ){
            return emptyLines;
        }

		final int H_BORDERMARGIN = 7;	
        final int maxLineWidth = maxWidth - 2 * H_BORDERMARGIN;
        int lineWidth = 0;
        int lineEnd;
        int lineStart = 0;
        int nextLineStart = 0;
        final int strLength = text.length();		
        // The initial capacity guesses the line count from the whole text's width, growing by 4
        // elements at a time.
        final Vector lines = new Vector( font.stringWidth( text ) / maxLineWidth, 4 ); 
		for( ; nextLineStart < strLength; )
		{
			// advance until the line is full or a '|' forces a break
			for( ; nextLineStart < strLength; ++nextLineStart )
			{
				if( text.charAt( nextLineStart ) == '|' )
					break;
				// The scan stops on the character whose width makes the line reach maxLineWidth,
				// leaving nextLineStart on it.
				lineWidth += font.charWidth( text.charAt( nextLineStart ) );
				if( lineWidth >= maxLineWidth )
					break;
			}
			lineEnd=nextLineStart;
	
			if( nextLineStart < strLength )
			{	
				// step back to the last space or slash that is not followed by punctuation
				if (text.charAt(nextLineStart)!='|') {
				  // Stops on a space or slash whose next character is not in isBreakPunct, so in
				  // "word !" the '!' stays with its word; falling below lineStart means no such
				  // point exists.
				  for( ; nextLineStart >= lineStart && (!isBreakChar(text.charAt(nextLineStart)) || ((nextLineStart+1 < strLength) && isBreakPunct(text.charAt(nextLineStart+1)))); --nextLineStart );
				}
				// Also taken for '|', which the step-back skips: the line is the text before the
				// '|' and the next line starts just after it.
				if(nextLineStart >= lineStart) {
					// A slash stays at the end of this line and the next line starts after it, so
					// "and/or" can split into "and/" and "or"; a space instead ends the line
					// without itself and the next line starts after it.
					if (text.charAt(nextLineStart)=='/') {
						lineEnd=++nextLineStart;
					} else {
						lineEnd=nextLineStart+1;
					}
				} else {
				  // no break character found: break between two plain characters instead
				  nextLineStart=lineEnd;
				  // Moves back at least two characters from the overflow point, and further while
				  // the character there or the one after it is punctuation, space or slash; the
				  // next line then starts at that character. If the search reaches lineStart, the
				  // cut stays at the overflow character.
				  for( ; nextLineStart >= lineStart && (isBreakPunct(text.charAt(nextLineStart)) || isBreakChar(text.charAt(nextLineStart)) || (nextLineStart+1 < strLength && (isBreakPunct(text.charAt(nextLineStart+1)) || isBreakChar(text.charAt(nextLineStart+1)))) || (nextLineStart>lineEnd-2) ); --nextLineStart );
				  if(nextLineStart <= lineStart) {
					 nextLineStart=lineEnd;
				  } else {
					 lineEnd=nextLineStart;
				  }
				}
			}
			// An empty span adds "", and each U+2019 right single quotation mark becomes a plain
			// apostrophe.
			lines.addElement((lineStart==nextLineStart)?"":(text.substring( lineStart, nextLineStart )).replace('\u2019','\''));
			// For space and '|' breaks lineEnd is one past the break character, so that character
			// appears on neither line.
			nextLineStart = lineEnd;
			lineStart = lineEnd;
			lineWidth = 0;
		// Gives other threads a turn while LoadingScreen.isEnd() is false, and sleeps 25 ms after
		// every line regardless; an interrupted sleep is ignored.
		if(!LoadingScreen.isEnd())
			Thread.yield();   
		try {
			Thread.sleep(25);
		} catch(Exception e){}
		}
		String[] strArray = new String[lines.size()];
		for( int i = 0; i < strArray.length; ++i )
		{
			strArray[i] = (String)lines.elementAt( i );
		}
		
		return strArray;
	}

  /**
   * Characters that keep a preceding space or slash from being a break point; the fallback cut
   * also avoids landing next to them.
   */
  private static boolean isBreakPunct(char chr) {
	final char[] punct = {':', '-', '=', '.', '#', ',', '!', '?', '\u00bb'};
	for(int i = 0; i < punct.length; i++) {
		if(chr == punct[i]) {
			return true;
		}
	}
	return false;
  }

  /**
   * The only characters after which wrapText prefers to break.
   */
  private static boolean isBreakChar(char chr) {
	final char[] punct = {' ', '/'};
	for(int i = 0; i < punct.length; i++) {
		if(chr == punct[i]) {
			return true;
		}
	}
	return false;
  }

    /**
     * Draws lines from index line on, each with a one-pixel black shadow right and below and white
     * text on top, until the next line would pass yOrg+h; the first line is drawn even if it does
     * not fit. anchor 4, Graphics.LEFT, draws from xOrg, any other value centres on xOrg+(w-6)/2.
     * An out-of-range start draws nothing, and exceptions are printed, not thrown.
     */
    public static final void drawTextLines( Graphics g, String[] lines, int line, int xOrg, int yOrg, int w, int h, int anchor )
    {
        try
        {
			final int H_BORDERMARGIN = 3;
        	
            int lineMax = lines.length - 1;
            if( line < 0 || line > lineMax ) return;

            int y = yOrg;
            int lineOffset = line;
            int lineHeight = g.getFont().getHeight();
            int x = xOrg+(anchor==4 ? 0 : (w-H_BORDERMARGIN*2) / 2);            
			// When all lines together fit in h, the text shifts 3 pixels right.
			if( (lineMax + 1) * lineHeight < h + 1 ) {
				x=x+3;
			}
            do
            {
                g.setColor(0x000000);
                g.drawString( lines[lineOffset], 1+x, y, Graphics.TOP|anchor );
                g.drawString( lines[lineOffset], x, 1+y, Graphics.TOP|anchor );
                g.setColor(0xffffff);
                g.drawString( lines[lineOffset], x, y, Graphics.TOP|anchor );

                y += lineHeight;
                if( ++lineOffset > lineMax ){
                    y = 999; //beyond draw area
                }
            } 		while( y + lineHeight < yOrg + h + 1 );

            // The scrollbar appears when scrolled past the top or when lines remain below;
            // lineOffset, one past the last drawn line, is passed as scrollMax.
            if( line > 0 || lineOffset < lineMax + 1 )
            {
                drawScrollbar( g, lines.length, line, lineOffset, yOrg, h, 0xff02fd );
            }
        } 
        catch( Exception e ) 
		{
			System.out.println(" >>> DrawLongText E:"+e);
        }
    }	
	
    /**
     * Same layout as drawTextLines, but a line starting with '#' names a GameResources.bonusIcons
     * entry in its characters 1 and 2; the icon is drawn at the left, and the text after the first
     * five characters follows five spaces of indent.
     */
    public static final void drawTextLinesWithIcons( Graphics g, String[] lines, int line, int xOrg, int yOrg, int w, int h, int anchor )
    {
        try
        {
			final int H_BORDERMARGIN = 3;		
        	
            int lineMax = lines.length - 1;
            if( line < 0 || line > lineMax ) return;

            int y = yOrg;
            int lineOffset = line;
            int lineHeight = g.getFont().getHeight();
            int x = xOrg + (anchor==4?0:(w-H_BORDERMARGIN*2) / 2);
            
			if( (lineMax + 1) * lineHeight < h + 1 ) {
				x=x+3;
			}
            do
            {
                String str=lines[lineOffset];
                // a line starting with '#' and two digits gets that bonus icon drawn in front of its text
				try {
					if(lines[lineOffset].length()>1 && lines[lineOffset].charAt(0)=='#') {
						// "#07..." gives 0*10+7 = 7; subtracting 48, the code of '0', turns each
						// digit character into its value.
						int imgIndex=((lines[lineOffset].charAt(1)-48)*10)+(lines[lineOffset].charAt(2)-48);
						str="     "+lines[lineOffset].substring(5);
						// The clip is as wide as the icon is high and one line plus 2 pixels tall,
						// and it is reset to the full screen afterwards.
						g.setClip(1+x, y-1, GameResources.bonusIcons[imgIndex].getHeight(), lineHeight+2);
						g.drawImage(GameResources.bonusIcons[imgIndex],1+x,y+lineHeight/2,Graphics.LEFT|Graphics.VCENTER);
						g.setClip(0,0,176,205);
					}
				}
				catch(Exception e) {
					// A failure here, such as a line shorter than its prefix or an index outside
					// bonusIcons, is logged and the line is still drawn below.
					System.out.println(" drawbonus "+lineOffset+" E: "+e);
				}
                g.setColor(0x000000);
                g.drawString( str, 1+x, y, Graphics.TOP|anchor );
                g.drawString( str, x, 1+y, Graphics.TOP|anchor );
                g.setColor(0xffffff);
                g.drawString( str, x, y, Graphics.TOP|anchor );
                y += lineHeight;
                if( ++lineOffset > lineMax ) {
                    y = 999; //beyond draw area
                }
            } 		while( y + lineHeight < yOrg + h + 1 );

            if( line > 0 || lineOffset < lineMax + 1 )	{
                drawScrollbar( g, lines.length, line, lineOffset, yOrg, h, 0xff02fd );
            }
        } 
        catch( Exception e ) 
        {
			System.out.println(" >>> DrawLongText E:"+e);
        }
    }

    /**
     * Draws a scroll bar at fixed screen columns 159 to 168 for a window showing items
     * scrollOffset up to scrollMax-1 of totalItems: an up arrow at top, a down arrow near top+h,
     * and a track with a marker between. Each arrow uses barCol when that direction can scroll and
     * grey otherwise. totalItems must be positive because it is a divisor.
     */
    public static final void drawScrollbar( Graphics g, int totalItems, int scrollOffset, int scrollMax, int top, int h, int barCol )
    {
		int Y_OFFSET=8;		

        if( scrollOffset > 0 ) //show scroll up indicator
        {
            g.setColor( barCol );
        }
        else
        {
            g.setColor( 0x777777 );
        }
        g.fillRect( 163, top, 2, 2 );
        g.fillRect( 161, top + 2, 6, 2 );
        g.fillRect( 159, top + 4, 10, 2 );

 
        if( scrollMax < totalItems )
        {
            g.setColor( barCol ); //enough items to scroll down
        }
        else
        {
            g.setColor( 0x777777 );
        }
        g.fillRect( 159, top + h - 5, 10, 2 );
        g.fillRect( 161, top + h - 5 + 2, 6, 2 );
        g.fillRect( 163, top + h - 5 + 4, 2, 2 );

        int barY = top + Y_OFFSET;
        int barHeight = h - (2*Y_OFFSET);
        g.setColor( 0x777777 );
        g.fillRect( 161, barY, 6, barHeight );

         g.setColor( 0xffffff );
        g.drawRect( 161, barY, 5, barHeight );
        
        // The marker is proportional to the visible share plus one pixel: total 10, offset 0, max
        // 4 and h 60 give a 44 pixel track and a marker of 44*4/10+1 = 18.
        int scrollMarkerHeight = (barHeight * (scrollMax-scrollOffset)) / totalItems + 1;
        int scrollMarkerY;
        // At the end of the list the marker is pinned to the track bottom, so offset 6 and max 10
        // place it at barY+44-18+1 = barY+27; otherwise it starts at barY+barHeight*offset/total.
        if( scrollMax==totalItems)
        {
         	scrollMarkerY= barY + barHeight -scrollMarkerHeight+1;
        }
        else
        {
         	scrollMarkerY= barY + (barHeight * scrollOffset) / totalItems;
        }
         g.setColor( barCol );
        g.fillRect( 161, scrollMarkerY, 6, scrollMarkerHeight );
    }	
	
    /**
     * Loads the digit strip once; later calls do nothing until releaseDigitImage clears it, and a
     * failed load leaves it null.
     */
    public static final void loadDigitImage()
    {
        try 
        {
            if( TextRenderer.digitImage == null ) 
            {
                TextRenderer.digitImage = Image.createImage( "/Res/Nums.png" );
            } 
        } 
        catch( Exception e )
        {
        }
    }

    public static final void releaseDigitImage()
    {
        // The next loadDigitImage call then reloads the strip.
        TextRenderer.digitImage = null;
    }

    /**
     * Draws num with the digit strip, most significant digit first, each in an 8 by 11 window with
     * 7 pixels between starts. For a negative number no sign is drawn; the digits are shifted 8
     * pixels right instead.
     */
    public static final void drawNumber( Graphics g, int num, int x, int y )
    {
        try
        {
            int digitP = 0;
            int signP = 0;

            if( num < 0 )
            {
                // Example: -305 fills digitBuffer with -100, 5, 0, 3 and leaves digitP at 4.
                digitBuffer[digitP++] = negativeSign;
                num *= -1;
            }
            do
            {
                digitBuffer[digitP++] = num % 10;
                if( num < 10 )
                {
                    // Setting num to -10 ends the loop, so 0 still produces the single digit 0.
                    num = 10 * emptyDigit;
                } else
                {
                    num /= 10;
                }
            } while( num >= 0 );

            if( digitBuffer[signP] == negativeSign )
            {
                x += 8;
                ++signP;
            }
            // Walks from the most significant digit down to the first slot after the sign, e.g.
            // slots 3, 2 and 1 for -305.
            for( int i = digitP - 1; i > signP - 1; --i )
            {

                g.setClip( x, y, 8, 11 );
                // Digit d sits at column d*8 of the strip, so the image shifts left by d*8 to
                // bring it under the clip.
                g.drawImage( digitImage, x - digitBuffer[i] * 8, y, Graphics.LEFT | Graphics.TOP );

                x += 7;
            }
        } 
        catch( Exception e )
		{
			System.out.println(" >>> drawNum "+num+" E:"+e);
        }
    }
 
    /**
     * Draws exactly digits digits with leading zeros, e.g. 42 with 4 digits as 0042; higher digits
     * are dropped, so 12345 with 3 digits shows 345. The nine slots of digitBuffer bound digits.
     */
    public static final void drawPaddedNumber( Graphics g, int num, int digits, int x, int y )
    {
        try
        {
            for( int i = 0; i < digits; ++i )
            {
                if( num == emptyDigit ) digitBuffer[i] = 0;
                else digitBuffer[i] = num % 10;
                // Once the last digit is taken num becomes emptyDigit, and the branch above then
                // fills the remaining slots with 0.
                if( num < 10 ) num = emptyDigit;
                else num /= 10;
            }
            for( int i = digits - 1; i > -1; --i )
            {

                g.setClip( x, y, 8, 11 );
                g.drawImage( digitImage, x - digitBuffer[i] * 8, y, Graphics.LEFT | Graphics.TOP );
                x += 7;
            }
        }
        catch( Exception e ) 
        {
			System.out.println(" >>> drawNum "+num+" E:"+e);
        }
    }

 
    /**
     * With -1 loads every strip pair, yielding and sleeping 25 ms after each image, then selects
     * set 0; with 0 or 1 loads only the missing images of that set and selects it. Other values do
     * nothing. If a load throws, the exception is swallowed and spriteIndex keeps its old value.
     */
    public static final void loadSprites( int sprite )
    {
        try
        {
        	if( sprite == -1 )
            {
                // The bound 1 matches the one-entry spriteFiles and interpunctFiles arrays.
                for( int i = 0; i < 1; i++ )
                {
                    spriteImages[i] = Image.createImage( "/Res/" + spriteFiles[i] );
					Thread.yield();								
					try {
						Thread.sleep(25);
					} catch(Exception e){}
                    interpunctImages[i] = Image.createImage( "/Res/" + interpunctFiles[i] );
					Thread.yield();								
					try {
						Thread.sleep(25);
					} catch(Exception e){}				                    
                }
                setSpriteIndex( 0 );
            } else if( sprite >= 0 && sprite <= 1 )
            {
                if( spriteImages[sprite] == null )
                {
                    spriteImages[sprite] = Image.createImage( "/Res/" + spriteFiles[sprite] );
                }
                if( interpunctImages[sprite] == null )
                {
                    interpunctImages[sprite] = Image.createImage( "/Res/" + interpunctFiles[sprite] );
                }
                setSpriteIndex( sprite );
            }
        } 
        catch( Exception e ) {}
    }

    /**
     * Only switches the set the glyph methods use; it loads nothing.
     */
    public static final void setSpriteIndex( int sprite )
    {
        spriteIndex = sprite;
    }

    /**
     * Maps a character code to its 1-based glyph number in the letter strip, or 0 when there is
     * none, which the draw methods treat as zero width. Letters are case-insensitive, 1 to 26; '.'
     * is 27 and space 28. Listed accented codes reuse a base glyph and set accentIndex, e.g. 233
     * gives glyph 5, the same as 'e', with mark 1.
     */
    final static int glyphIndex( int chr )
    {
        // Moves a negative value, as from a signed byte, into the 0 to 255 range.
        if( chr < 0 ) chr += 256;
        // Reset on every call so a plain letter clears the mark left by the previous character.
        accentIndex = 0;
        if( chr >= 'A' && chr <= 'Z' ) return chr - 'A' + 1;
        if( chr >= 'a' && chr <= 'z' ) return chr - 'a' + 1;
        switch( chr )
        {
            case ' ': return 28;
            case '.': return 27;

            case 193: accentIndex = 1; return 1;
            case 225: accentIndex = 1; return 1;
            case 228: accentIndex = 5; return 1;
            case 256: accentIndex = 5; return 1;
            case 257: accentIndex = 5; return 1;
            case 268: accentIndex = 2; return 3;
            case 269: accentIndex = 2; return 3;
            case 270: accentIndex = 3; return 4;
            case 271: accentIndex = 3; return 4;
            case 233: accentIndex = 1; return 5;
            case 283: accentIndex = 2; return 5;
            case 237: accentIndex = 1; return 9;
            case 314: accentIndex = 3; return 12;
            case 328: accentIndex = 2; return 14;
            case 243: accentIndex = 1; return 15;
            case 246: accentIndex = 5; return 15;
            case 345: accentIndex = 2; return 18;
            case 349: accentIndex = 2; return 19;
            case 357: accentIndex = 3; return 20;
            case 367: accentIndex = 4; return 21;
            case 250: accentIndex = 1; return 21;
            case 252: accentIndex = 5; return 21;
            case 253: accentIndex = 1; return 25;
            case 382: accentIndex = 2; return 26;
        }

		return 0;
    }

    /**
     * Draws str with the bitmap letter strip. HCENTER anchors centre on x from the summed glyph
     * widths, VCENTER and BOTTOM move up by half or all of the line height, and RIGHT anchors draw
     * from the last character leftwards with x as the right edge. Other anchors, LEFT|TOP
     * included, draw rightwards from x,y. The clip is reset to the full screen afterwards, also
     * after an exception.
     */
    public static final void drawText( Graphics g, String str, int x, int y, int anchor )	
    {

        try
        {
            if( str == null ) return;
            int dx=x;
            int dy=y;
            int direction = 0;
            switch( anchor )
            {
                // VCENTER falls through into BOTTOM, so dy first gains half a line and then loses
                // a whole one: with height 14, a net -7.
                case Graphics.HCENTER | Graphics.VCENTER:
                    dy += lineHeights[spriteIndex] / 2;
                case Graphics.HCENTER | Graphics.BOTTOM:
                    dy -= lineHeights[spriteIndex];
                case Graphics.HCENTER | Graphics.TOP:
                    {
                        int l = 0;
                        for( int i = 0; i < str.length(); ++i )
                        {
                            int chr;
                            if( ( chr = glyphIndex( str.charAt( i ) ) ) > 0 )
                            {
                                // Each glyph adds its width minus 1, matching the one-pixel
                                // overlap used when drawing; "AB" adds 8 and 9, so dx = x - 8.
                                // Accent overhang is not counted.
                                l += charOffsetSets[spriteIndex][chr] - charOffsetSets[spriteIndex][chr - 1] - 1;
                                dx = x - l / 2;
                            }
                        }
                    }
                    break;

                case Graphics.LEFT | Graphics.VCENTER:
                    dy -= lineHeights[spriteIndex] / 2;
                    break;
                case Graphics.RIGHT | Graphics.VCENTER:
                    direction = 1;
                    dy -= lineHeights[spriteIndex] / 2;
                    break;
                case Graphics.RIGHT | Graphics.TOP:
                    direction = 1;
                    break;
                case Graphics.LEFT | Graphics.BOTTOM:
                    dy -= lineHeights[spriteIndex];
                    break;
                case Graphics.RIGHT | Graphics.BOTTOM:
                    direction = 1;
                    dy -= lineHeights[spriteIndex];
                    break;

                default:
                    break;
            }
            if( direction != 0 )
            {
                for( int i = str.length() - 1; i > -1; --i )
                {
                    // drawGlyphRight returns a negated width, and the +1 keeps the same one-pixel
                    // overlap going leftwards.
                    dx += drawGlyphRight( g, str.charAt( i ), dx, dy ) + 1;
                }
            }
            else
            {
                for( int i = 0; i < str.length(); i++ )
                {
                    // Consecutive glyphs overlap by one pixel; a character without a glyph returns
                    // 0 and moves the pen one pixel left.
                    dx += drawGlyph( g, str.charAt( i ), dx, dy ) - 1;
                }
            }
            g.setClip( 0, 0, 176, 205 );
        } 
        catch( Exception e ) 
        {
            g.setClip( 0, 0, 176, 205 );
        }
    }

    /**
     * Draws one glyph whose right edge is at x and returns its width negated, plus any extra
     * reported by drawInterpunct. For mark 3, which sits past the glyph's right edge, the glyph
     * moves left by half that mark's width, 1 pixel with the offsets given, so the mark ends at x.
     */
    private final static int drawGlyphRight( final Graphics g, int chr, final int x, final int y )
    {
        int charWidth = 0;
        int accentOffset = 0;
        if( ( chr = glyphIndex( chr ) ) > 0 )
        {
            charWidth = charOffsetSets[spriteIndex][chr] - charOffsetSets[spriteIndex][chr - 1];
            if( accentIndex == 3 ) accentOffset = ( interpunctOffsetSets[spriteIndex][3] - interpunctOffsetSets[spriteIndex][2] ) / 2;
            final int dx = x - ( charWidth + accentOffset - 1 );
            g.setClip( dx, y, charWidth, lineHeights[spriteIndex] );
            g.drawImage( spriteImages[spriteIndex], dx - charOffsetSets[spriteIndex][chr - 1], y, Graphics.LEFT | Graphics.TOP );
            if( accentIndex > 0 ) charWidth += drawInterpunct( g, accentIndex, dx, charWidth, y );
        }
        return -1 * charWidth;
    }

    /**
     * Draws one glyph with its left edge at x by clipping to its width and shifting the strip left
     * by its start column, then overlays the mark glyphIndex chose. Returns the glyph width plus
     * drawInterpunct's extra, or 0 when there is no glyph.
     */
    private final static int drawGlyph( final Graphics g, int chr, final int x, final int y )	
    {
        int charWidth = 0;
        if( ( chr = glyphIndex( chr ) ) > 0 )
        {
            charWidth = charOffsetSets[spriteIndex][chr] - charOffsetSets[spriteIndex][chr - 1];
            g.setClip( x, y, charWidth, lineHeights[spriteIndex] );
            g.drawImage( spriteImages[spriteIndex], x - charOffsetSets[spriteIndex][chr - 1], y, Graphics.LEFT | Graphics.TOP );
            if( accentIndex > 0 ) charWidth += drawInterpunct( g, accentIndex, x, charWidth, y );
        }
        return charWidth;
    }

    /**
     * Draws accent mark index over a glyph of width w at x and returns how far it sticks out to
     * the right. Marks 1, 2, 4 and 5 are centred, so mark 1, 6 wide, over an 8 wide glyph starts
     * at x+1 and returns 0; mark 3, 2 wide, straddles the right edge at x+w-1 and returns 1. Other
     * indexes draw nothing and return 0.
     */
    private static int drawInterpunct( Graphics g, int index, int x, int w, int y )
	{
        try
        {
            int cx, leftOffset = 0;
            int interpunctWidth = interpunctOffsetSets[spriteIndex][index] - interpunctOffsetSets[spriteIndex][index - 1];
            switch( index )	
            {
				case 1: 
				case 2: 
				case 4: 
				case 5: 
					cx = x + ( w - interpunctWidth ) / 2;
					break; // mid
				case 3: 
					cx = x + w - interpunctWidth/2;
					leftOffset = interpunctWidth/2;
					break; // right
				default:
					return 0;
            }
            // Same clip-and-shift as for letters, applied to the accent strip at the glyph's y.
            g.setClip( cx, y, interpunctWidth, lineHeights[spriteIndex] );
            g.drawImage( interpunctImages[spriteIndex], cx - interpunctOffsetSets[spriteIndex][index - 1], y, Graphics.LEFT | Graphics.TOP );
            return leftOffset;
        }
        catch( Exception e ) 
        {
			System.out.println(" >>> drawInterpunkt E:"+e);		
            return 0;
        }
    }

}
