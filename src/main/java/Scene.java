/*
 * Contract for game screens: setup, key handling, per-frame update and paint, and pause/resume
 * hooks.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene {

    public void enter();
    public void setState(int state); 
    
    public int handleKey(int keyCode);
    
    public void update();
    public void paint(Graphics g);
    
    public void pause();
    public void resume();
    
}
