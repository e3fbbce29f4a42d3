package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.game3.GameMidlet;

/**
 * Starts the game in MicroEmulator without a window (RMS in memory, the 176x208 phone) and hands
 * it keys as the emulator does. Each test class runs in a JVM of its own.
 */
public final class Phone {

    public static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            FIRE = -5;

    private Phone() {
    }

    public static GameMidlet start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device",
                "phone/device.xml", "app.game3.GameMidlet"});
        return (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and goes on to the menu as an unregistered copy does. */
    public static GameMidlet startToMenu() throws InterruptedException {
        GameMidlet midlet = start();
        press(FIRE);
        waitFor("app.game.IntroScreen");
        // the intro starts its animation just after it is shown; FIRE before that is lost
        Thread.sleep(300);
        press(FIRE);
        waitFor("app.game.SerialCodeCanvas");
        press(SOFT2);
        waitFor("app.game.MenuCanvas");
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits up to 10 s for a screen of that class and returns it. */
    public static Displayable waitFor(String screen) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (current() != null && current().getClass().getName().equals(screen)) {
                return current();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + screen + ", the screen is " + current());
    }

    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sync();
    }

    /** Waits until the display's event thread has handled what was sent before. */
    public static void sync() {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void pressNumber(int digit) {
        press(Canvas.KEY_NUM0 + digit);
    }
}
