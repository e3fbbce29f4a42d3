/*
 * Goes to the registration screen and checks that the request code it shows is the record store's
 * 8-character code. It then edits the code with the number and arrow keys, and checks that a wrong
 * code is refused and that BACK leads on to the menu.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import app.Phone;
import app.game3.GameMidlet;

public class RegistrationTest {

    @Test
    public void codeIsEditedAWrongSerialIsRefusedAndLaterGoesToTheMenu() throws Exception {
        GameMidlet midlet = Phone.start();
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.IntroScreen");
        Phone.press(Phone.FIRE);
        SerialCodeCanvas screen = (SerialCodeCanvas) Phone.waitFor("app.game.SerialCodeCanvas");
        Field requestCode = SerialCodeCanvas.class.getDeclaredField("requestCode");
        requestCode.setAccessible(true);
        assertEquals(midlet.recordStore.generateCode(), requestCode.get(screen));
        assertEquals(8, midlet.recordStore.generateCode().length());

        // key 2 cycles A, B, C, 2, A; the arrows move along and step through the letters
        Phone.pressNumber(2);
        Phone.pressNumber(2);
        Phone.pressNumber(2);
        // The third press of key 2 gives index 4, the fourth gives 29, and the fifth gives 2
        // again, the same as the first press.
        assertEquals(4, screen.codeIndices[0]);
        Phone.pressNumber(2);
        assertEquals(29, screen.codeIndices[0]);
        Phone.pressNumber(2);
        assertEquals(2, screen.codeIndices[0]);
        Phone.press(Phone.RIGHT);
        // RIGHT moves to the second character, still at index 0; each UP steps it up by one and
        // DOWN steps it back.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(2, screen.codeIndices[1]);
        Phone.press(Phone.DOWN);
        assertEquals(1, screen.codeIndices[1]);

        // SUBMIT: INVALID SERIAL CODE takes no edits until BACK
        Phone.press(Phone.SOFT1);
        Phone.pressNumber(9);
        // While the refusal is shown, key 9 leaves the second character unchanged.
        assertEquals(1, screen.codeIndices[1]);
        Phone.press(Phone.SOFT2);
        Phone.pressNumber(9);
        // After BACK, the same key edits the character again.
        assertEquals(24, screen.codeIndices[1]);
        assertEquals(false, midlet.recordStore.verifyCode());

        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");
    }
}
