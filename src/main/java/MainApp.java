/*
 * Entry point: the first startApp reads the MoreGamesUrl and MoreGamesScreen properties, creates
 * the Rooter and runs it on its own thread. Later calls do nothing because game is already set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainApp extends MIDlet {
    public static String version="GAMMA";
    public static String moreGamesUrl = "";
    public static int moreGamesScreen = 0;
    
    protected Rooter game;
    private Thread gameThread;

    public MainApp() {
        System.out.println(" --- Feferonia SonyEricssonK700i V "+version+" ---");
        game =null;
    }

    public final void startApp() {
        if (game==null) {
            try {
                String aux; 
                moreGamesUrl = getAppProperty("MoreGamesUrl");
                // A missing property becomes an empty URL.
                if (moreGamesUrl==null)
                    moreGamesUrl = new String();

                // A non-numeric value throws and is caught below, so the game is never created or
                // started.
                if ((aux = getAppProperty("MoreGamesScreen"))==null)
                    moreGamesScreen =0;
                else
                    moreGamesScreen = Integer.valueOf(aux).intValue();
                
                game = new Rooter(this);
                gameThread = new Thread(game);
                gameThread.start();
            }
            catch (Exception e) {
                System.out.println(" >>> E!!! : "+e);
            }
        }
    }

    public final void pauseApp() {
        Rooter.stopSound();
    }
    
    /**
     * Returns false only when the platform request throws.
     */
    public final boolean openMoreGames() {
        boolean aux = false;
        try { 
            platformRequest(moreGamesUrl);
            aux = true;
        }
        catch (Exception e) { // nothing
        }
        return aux;        
    }
    
    public final void destroyApp(boolean unconditional) {
	// uvolnit ikony bonusu
	BonusIcons.release(true);
	if (game!=null) {
		game=null;
	}

        notifyDestroyed();
        Display.getDisplay(this).setCurrent(null);
    }
}
