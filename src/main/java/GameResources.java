import javax.microedition.lcdui.Image;

/**
 * Images shared between scenes; each entry is null until loaded and again after
 * BonusIcons.release.
 */
public final class GameResources {
    // one icon per bonus kind (/Res/bonus<k>.png), loaded by BonusIcons.prepareIcons
    public static final Image[] bonusIcons = new Image[6];
}
