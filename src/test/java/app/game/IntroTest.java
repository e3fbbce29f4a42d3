/*
 * Checks that the intro animates by itself and that FIRE then leads an unregistered copy to the
 * code screen.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import app.Phone;

public class IntroTest {

    @Test
    public void animationRunsUntilFireThenAnUnregisteredCopyIsAskedToRegister() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        IntroScreen intro = (IntroScreen) Phone.waitFor("app.game.IntroScreen");
        Field frame = IntroScreen.class.getDeclaredField("frame");
        frame.setAccessible(true);
        int first = frame.getInt(intro);
        Thread.sleep(1000);
        // Over one second the private frame counter must have advanced by more than five.
        assertTrue(frame.getInt(intro) > first + 5);

        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.SerialCodeCanvas");
    }
}
