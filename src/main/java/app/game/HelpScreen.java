package app.game;

import com.nokia.mid.ui.FullCanvas;

import app.game3.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * In-game help text screen: word-wraps {@link #HELP_TEXT} into lines sized to
 * the screen and lets the player scroll through them with the arrow keys.
 * Any key other than up/down returns to the menu; wrapping is computed
 * once from the screen size up front.
 */
public class HelpScreen extends FullCanvas {

    private GameMidlet owner;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private int linesPerPage;
    private int lineHeight;
    private int textLength;
    private int lineWidth;
    private int lineCount;
    private int scrollOffset = 0;
    private int scrollFlags = 0;
    private String[] lines;
    private Font font;

    private static final int WHITE = 0x00FFFFFF;

    private static final String HELP_TEXT =
            "You play with a Digger - which moves around on the game field, collecting emeralds and gold."
                    + " Enemy creatures are hunting after him."
                    + " When a high enough number of enemies have been eliminated a Cherry (bonus) appears."
                    + " If you scoop the Cherry, you can eat the enemy creatures."
                    + " You can push bags down open shafts to break them open and expose the gold inside."
                    + " Also your enemies can be crushed under the bags."
                    + " Another defense against the creature enemies are the fireballs,"
                    + " which you can fire at them.";

    public HelpScreen(GameMidlet owner, int left, int top, int rightPad, int bottomPad) {
        this.owner = owner;
        this.textX = left;
        this.textY = top;
        this.textWidth = getWidth() - rightPad;
        this.textHeight = getHeight() - bottomPad;

        // With empty text nothing below runs, so lineCount stays 0 and paint() draws no lines.
        if (HELP_TEXT.length() == 0) {
            return;
        }

        textLength = HELP_TEXT.length();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        // textWidth is a right edge, not a width. For example, a 176-pixel screen with rightPad 8
        // and left 8 gives textWidth 168 and lineWidth 160.
        lineWidth = textWidth - textX;
        // Counts whole lines only. For example, a bottom edge of 184 with top 28 and a 15-pixel
        // line height gives 156 / 15 = 10 lines.
        linesPerPage = (textHeight - textY) / lineHeight;
        // Every line holds at least one character, so the text never needs more lines than this.
        lines = new String[textLength];
        wrapText();
    }

    /** Word-wraps HELP_TEXT into lines no wider than lineWidth and stores them into lines[]. */
    private void wrapText() {
        int i = 0;              // index into HELP_TEXT
        int lineEnd = 0;        // last non-space character index of current line
        int trailing = 0;
        boolean done = false;
        lineCount = 0;

        Character c = new Character(' ');
        Character newlineChar = new Character('\n');

        while (i < textLength && !done) {
            String candidate = "";

            // Unless the text runs out, the candidate ends one character past lineWidth.
            while (font.stringWidth(candidate) < lineWidth) {
                candidate += HELP_TEXT.charAt(i);
                i++;
                if (i >= textLength) {
                    done = true; // reached end of text
                    break;
                }
            }

            // From here on, i indexes the HELP_TEXT character at candidate[lineEnd], so every
            // change to lineEnd must move i the same way.
            i -= 1;
            lineEnd = candidate.length() - 1;
            int lineEndIsNewline = 0;
            trailing = 0;

            // check for newline char in current line
            for (int j = 0; j <= lineEnd; j++) {
                Character cc = new Character(candidate.charAt(j));
                if (cc.equals(newlineChar)) {
                    // Cuts the line at the newline and rewinds i to it. The increment below keeps
                    // the newline in this line, and the next line starts after it.
                    i -= (lineEnd - j);
                    lineEnd = j;
                    lineEndIsNewline = 1;
                    break;
                }
            }

            // Find the closest space to the left of the current line end
            while (!new Character(candidate.charAt(lineEnd)).equals(c)
                    && lineEndIsNewline == 0
                    && !done) {
                lineEnd -= 1;
                i -= 1;
                trailing++;
                if (lineEnd < 0) break;
            }

            // lineEnd is back on the overflowing character, and substring() leaves that character
            // out, so it starts the next line. A word wider than lineWidth is split there.
            if (lineEnd < 0) {
                // no space found on the current line - keep it whole and advance
                lineEnd += trailing;
                i += trailing;
            } else {
                // The space stays at the end of this line, and i resumes at the next word. For
                // example, "You play wi" overflows at 'i', lineEnd backs up 2 to the space at 8,
                // and the line is "You play ". The last chunk skips the search and is kept whole.
                i++;
                lineEnd++;
            }

            String appendString = candidate.substring(0, lineEnd);
            lines[lineCount] = appendString;
            lineCount++;
        }
    }

    protected void paint(Graphics g) {
        g.setColor(WHITE);
        g.setFont(font);

        g.drawImage(owner.gameModel.getBgImage(), 0, 0, 0);

        owner.gameModel.drawText(g, "HELP", 66, 9, 1);
        owner.gameModel.drawText(g, "BACK", 120, 188, 1);

        // The arrow shows only when the text is longer than one page. Bit 1 means the view can
        // scroll up, bit 2 that it can scroll down.
        if (linesPerPage < lineCount) {
            if (scrollOffset == 0) {
                scrollFlags = 0;
            } else {
                scrollFlags = 1; // can scroll up
            }
            if (scrollOffset + linesPerPage < lineCount) {
                scrollFlags |= 2; // can scroll down
            } else {
                scrollFlags &= ~2; // can't scroll down
            }
            owner.gameModel.drawArrow(g, 82, 183, scrollFlags);
        }

        // min() keeps short text from drawing past lineCount. For longer text, the DOWN bound in
        // keyPressed keeps scrollOffset + linesPerPage within lineCount.
        int linesToDraw = Math.min(linesPerPage, lineCount);
        for (int i = scrollOffset; i < scrollOffset + linesToDraw; i++) {
            g.drawString(lines[i], textX, textY + (i - scrollOffset) * lineHeight, 0);
        }
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                if (scrollOffset > 0) {
                    scrollOffset--;
                    repaint();
                }
                break;
            case DOWN:
                // The largest offset is lineCount - linesPerPage, so the last page is always full.
                // When everything fits on one page, this never scrolls.
                if (scrollOffset < lineCount - linesPerPage) {
                    scrollOffset++;
                    repaint();
                }
                break;
            default:
                // Reset so the next visit starts at the top.
                scrollOffset = 0;
                owner.returnToMenu();
                break;
        }
    }
}
