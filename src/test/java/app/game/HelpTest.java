/*
 * Opens the help screen from the menu and reads its private wrap state by reflection. It checks
 * that every line fits between 15-pixel margins on the 176-pixel screen, that the text runs from
 * its first words to its last, and that scrolling stops at the last page. A second HelpScreen
 * built with narrower bounds must wrap the same text onto more lines.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import app.Phone;
import app.game3.GameMidlet;

public class HelpTest {

    /**
     * Reads a private int field of HelpScreen by name.
     */
    private static int get(HelpScreen help, String name) throws Exception {
        Field field = HelpScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(help);
    }

    @Test
    public void textIsWrappedToTheScreenAndScrolls() throws Exception {
        GameMidlet midlet = Phone.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        HelpScreen help = (HelpScreen) Phone.waitFor("app.game.HelpScreen");

        Field linesField = HelpScreen.class.getDeclaredField("lines");
        linesField.setAccessible(true);
        String[] lines = (String[]) linesField.get(help);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int lineCount = get(help, "lineCount");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lineCount; i++) {
            // 146 pixels is 176 less the two 15-pixel margins, and the line is trimmed so that a
            // space kept at either end does not count.
            assertTrue(lines[i], font.stringWidth(lines[i].trim()) <= 176 - 15 - 15);
            text.append(lines[i]);
        }
        assertTrue(text.toString().startsWith("You play with a Digger"));
        assertTrue(text.toString().endsWith("which you can fire at them."));

        int perPage = get(help, "linesPerPage");
        assertTrue(perPage < lineCount);
        for (int i = 0; i < lineCount; i++) {
            Phone.press(Phone.DOWN);
        }
        // Pressing DOWN lineCount times scrolls no further than the offset that puts the last line
        // at the bottom of the page.
        assertEquals(lineCount - perPage, get(help, "scrollOffset"));
        Phone.press(Phone.UP);
        assertEquals(lineCount - perPage - 1, get(help, "scrollOffset"));

        Phone.press(Phone.LEFT);
        Phone.waitFor("app.game.MenuCanvas");

        // the text area of a 128-pixel-wide screen takes more than twenty lines
        help = new HelpScreen(midlet, 15, 25, 15 + 48, 20);
        lines = (String[]) linesField.get(help);
        lineCount = get(help, "lineCount");
        assertTrue(lineCount > 20);
        assertTrue(lines[lineCount - 1].endsWith("them."));
    }
}
