/*
 * Loads and draws the game's images. Menu images load lazily and can be released; a bitmap font
 * and an arrow are drawn by clipping one cell of a strip image; animation frames are cut from
 * horizontal strips into one array indexed by frame number. loadImages fills that array in stages
 * and raises loadProgress, which getLoadProgress reports for a loading display, and drawFrame
 * later draws by index. The font and arrow helpers set a clip rectangle and then restore a 176x208
 * clip.
 */
package app.game2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game3.GameMidlet;

public class Sprites {

    private GameMidlet game = null;

    private static final String splashPath = "/images/menu/splash.png";
    private static final String menuBgPath = "/images/menu/menubg.png";
    private static final String bgPath = "/images/menu/bg.png";
    private static final String titlePath = "/images/menu/titl.png";
    private static final String arrowPath = "/images/menu/arrow.png";
    private static final String alphabetPath = "/images/menu/alphabet.png";
    private static final String alphabet2Path = "/images/menu/alphabet2.png";

    /**
     * Each count is the number of equal-width frames in its strip image, and loadFrames divides
     * the image width by it.
     */
    private static final int buggyFrames = 31;
    private static final String buggyPath = "/images/buggy/buggy.png";
    private static final int bagFrames = 7;
    private static final String bagPath = "/images/bag/bag.png";
    private static final int monsterFrames = 12;
    private static final String monstersPath = "/images/monsters/monsters.png";
    private static final int fireFrames = 6;
    private static final String firePath = "/images/fire/fire.png";
    private static final int backFrames = 8;
    private static final String backPath = "/images/back/back.png";
    private static final int rblobFrames = 1;
    private static final String rblobPath = "/images/back/rblob.png";
    private static final int ublobFrames = 1;
    private static final String ublobPath = "/images/back/ublob.png";
    private static final int lblobFrames = 1;
    private static final String lblobPath = "/images/back/lblob.png";
    private static final int dblobFrames = 1;
    private static final String dblobPath = "/images/back/dblob.png";
    private static final int sqblobFrames = 1;
    private static final String sqblobPath = "/images/back/sqblob.png";
    private static final int furblobFrames = 1;
    private static final String furblobPath = "/images/back/furblob.png";
    private static final int emeraldFrames = 2;
    private static final String emeraldPath = "/images/emerald/emerald.png";
    private static final int emerald2Frames = 4;
    private static final String emerald2Path = "/images/emerald/emerald2.png";


    private Image splashImage;
    private Image menuBgImage;
    private Image bgImage;
    private Image titleImage;
    public Image arrowImage;
    private Image alphabetImage;
    private Image alphabet2Image;

    /**
     * 114 slots hold every strip at the offsets in loadImages, up to index 113. Slots no strip
     * reaches (31-61, 81, 88-93) stay null.
     */
    private Image[] frames = new Image[114];
    /**
     * Set by loadImages before any loadFrames call; loadFrames reads it and would fail if it were
     * still null.
     */
    private String platform;

    /**
     * Percent-style value raised in steps up to 80 as loadImages proceeds.
     */
    private int loadProgress = 0;

    public Sprites(GameMidlet game) {
        this.game = game;
    }

    public int getLoadProgress() {
        return loadProgress;
    }

    /**
     * Cuts a strip into frames. For frame i, it draws the whole strip at x = -i * frame_width into
     * a new frame-sized image with a fully transparent ARGB fill, so only that cell lands in the
     * image. Frame i goes to slot offsets + i. Any failure is printed and stops the remaining
     * frames of this strip.
     */
    private void loadFrames(String path, int frames, int offsets) {
        try {
            int i;
            Image srcImg = Image.createImage(path);
            int frame_width = srcImg.getWidth() / frames;
            int frame_height = srcImg.getHeight();
            for (i = 0; i < frames; i++) {
                this.frames[i + offsets] = DirectUtils.createImage(frame_width, frame_height, 0x00000000);
                Graphics tmpG = this.frames[i + offsets].getGraphics();
                // Devices whose platform string contains "Nokia6600" use plain Graphics drawing;
                // all others use DirectGraphics with no manipulation.
                if (platform.indexOf("Nokia6600") != -1) {
                    tmpG.drawImage(srcImg, -i * frame_width, 0, 0);
                } else {
                    DirectUtils.getDirectGraphics(tmpG).drawImage(srcImg, -i * frame_width, 0, 0, 0);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two loads cannot interleave their writes to the frames array. The
     * offsets are chosen so no strip overlaps another: buggy 0-30, bag 62-68, monsters 69-80, fire
     * 82-87, back 94-101, the six blobs 102-107, emerald 108-109, emerald2 110-113.
     */
    public synchronized void loadImages() {
        this.platform = new String(System.getProperty("microedition.platform"));

        try {
            alphabetImage = Image.createImage(alphabetPath);
            alphabet2Image = Image.createImage(alphabet2Path);
            arrowImage = Image.createImage(arrowPath);

            loadFrames(buggyPath, buggyFrames, 0);
            loadProgress = 20;
            loadFrames(bagPath, bagFrames, 62);
            loadProgress = 25;
            loadFrames(firePath, fireFrames, 82);
            loadProgress = 30;
            loadFrames(monstersPath, monsterFrames, 69);
            loadProgress = 35;
            loadFrames(backPath, backFrames, 94);
            loadProgress = 55;
            loadFrames(rblobPath, rblobFrames, 102);
            loadProgress = 56;
            loadFrames(ublobPath, ublobFrames, 103);
            loadProgress = 57;
            loadFrames(lblobPath, lblobFrames, 104);
            loadProgress = 58;
            loadFrames(dblobPath, dblobFrames, 105);
            loadProgress = 59;
            loadFrames(sqblobPath, sqblobFrames, 106);
            loadProgress = 60;
            loadFrames(furblobPath, furblobFrames, 107);
            loadProgress = 61;
            loadFrames(emeraldPath, emeraldFrames, 108);
            loadProgress = 75;
            loadFrames(emerald2Path, emerald2Frames, 110);
            loadProgress = 80;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads on first use and caches the image until clearSplashImage drops the reference; the
     * other menu image getters work the same way. The result is null if loading failed, and a
     * later call then tries again.
     */
    public Image getSplashImage() {
        if (splashImage == null) {
            splashImage = loadImage(splashPath);
        }
        return splashImage;
    }

    public void clearSplashImage() {
        splashImage = null;
    }

    public Image getTitleImage() {
        if (titleImage == null) {
            titleImage = loadImage(titlePath);
        }
        return titleImage;
    }

    public void clearTitleImage() {
        titleImage = null;
    }

    public Image getMenuBgImage() {
        if (menuBgImage == null) {
            menuBgImage = loadImage(menuBgPath);
        }
        return menuBgImage;
    }

    public void clearMenuBgImage() {
        menuBgImage = null;
    }

    public Image getBgImage() {
        if (bgImage == null) {
            bgImage = loadImage(bgPath);
        }
        return bgImage;
    }

    public void clearBgImage() {
        bgImage = null;
    }

    /**
     * Returns null instead of throwing, so callers must handle a missing image.
     */
    private Image loadImage(String path) {
    	try {
    		return Image.createImage(path);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    /**
     * The font strips hold 12x12 cells side by side. Clipping to one cell and shifting the strip
     * left by index * 12 shows just that glyph. An even counter picks alphabetImage and an odd one
     * picks alphabet2Image.
     */
    private void drawGlyph(Graphics g, int x, int y, int index, int counter) {
        g.setClip(x, y, 12, 12);
        g.drawImage((counter % 2 == 0 ? alphabetImage : alphabet2Image), x - (index * 12), y, g.TOP | g.LEFT);
    }

    /**
     * Maps A-Z to cells 0-25, 0-9 to 26-35, space to 36, and ? @ . : to 37-40. Any other character
     * draws nothing but still advances the position. Example: "A1" draws cell 0 at x and cell 27
     * at x + 12.
     */
    public void drawText(Graphics g, String text, int x, int y, int counter) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            if (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
                drawGlyph(g, x, y, text.charAt(i) - 65, counter);
            } else if (text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                drawGlyph(g, x, y, text.charAt(i) - 48 + 26, counter);
            } else {
                switch(text.charAt(i)) {
                    case '?':
                        drawGlyph(g, x, y, 37, counter);
                        break;
                    case '@':
                        drawGlyph(g, x, y, 38, counter);
                        break;
                    case '.':
                        drawGlyph(g, x, y, 39, counter);
                        break;
                    case ':':
                            drawGlyph(g, x, y, 40, counter);
                          break;
                    case ' ':
                        drawGlyph(g, x, y, 36, counter);
                        break;
                    default:
                        break;
                }
            }
            x += 12;
        }
        // Restores a 176x208 clip so later drawing is not limited to the last glyph cell.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * The arrow image has two 13-pixel-wide columns. Bit 0 of direction picks the column for the
     * top 13x7 clip, and bit 1 picks it for a second clip at y + 11, where the image drawn at y +
     * 5 shows its lower rows. Example: direction 2 shows column 0 on top and column 1 below.
     */
    public void drawArrow(Graphics g, int x, int y, int direction) {
        int change = direction >> 1;

        g.setClip(x, y, 13, 7);
        g.drawImage(arrowImage, x - (13 * (direction & 0x01)), y, g.TOP | g.LEFT);
        g.setClip(x, y + 11, 13, 7);
        g.drawImage(arrowImage, x - (13 * (change & 0x01)), y + 5, g.TOP | g.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Shows the top five rows of the second arrow column. Unlike drawArrow, it leaves the clip set
     * afterwards.
     */
    public void drawArrowTip(Graphics g, int x, int y) {
        g.setClip(x, y, 13, 5);
        g.drawImage(arrowImage, x - 13, y, g.TOP | g.LEFT);
    }

    /**
     * Skips empty slots, so indexes no strip fills draw nothing.
     */
    public void drawFrame(DirectGraphics dg, int frame, int x, int y) {
        if (frames[frame] != null) {
            dg.drawImage(frames[frame], x, y, 0, 0);
        }
    }

    /**
     * Needs a filled slot; an unfilled index has no image to measure, and getFrameHeight has the
     * same requirement.
     */
    public int getFrameWidth(int frame) {
        return frames[frame].getWidth();
    }

    public int getFrameHeight(int frame) {
        return frames[frame].getHeight();
    }
}
