/*
 * Acts as the application's MIDlet: it loads all resources in its constructor while a loading
 * canvas is on screen, then switches the display between the menu, help, high score, intro,
 * registration and game screens. The constructor builds the sprite model, game engine, intro,
 * record store and registration canvas in sequence and raises loadStep at each stage;
 * getLoadProgress reports that value once image loading has passed 80. Help, high score and menu
 * screens are created on demand and set to null again to free memory, so each show method checks
 * for null and rebuilds. startApp and pauseApp do nothing because all setup happens in the
 * constructor.
 */
package app.game3;

import app.game.GameSettings;
import app.game.IntroScreen;
import app.game.HighScoreScreen;
import app.game.MenuCanvas;
import app.game.SerialCodeCanvas;
import app.game.LoadingCanvas;
import app.game.HelpScreen;
import app.game2.HighScores;
import app.game2.Sprites;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 *
 * Starter class for the application
 */
public class GameMidlet extends MIDlet 
{
    public static final int STATE_MENU = 1;
    public static final int STATE_PLAY = 2;

    /**
     * Holds the eight name letters from setNameLetters, passed to beginNameEntry. It stays all zero
     * until setNameLetters is called.
     */
    private int[] nameLetters = new int[8];
    public Display display = null;
    private LoadingCanvas splashScreen = null;

    public MenuCanvas menuScreen = null;
    private HelpScreen helpScreen = null;
    public HighScoreScreen highScoreScreen = null;
    public HighScores recordStore = null;

    public GameSettings gameEngine = null;
    private IntroScreen introScreen = null;
    private SerialCodeCanvas registrationScreen = null;

    public Sprites gameModel;

    /**
     * Overall progress value read by getLoadProgress once image loading reaches 80; the
     * constructor sets it from 10 up to 100, and setLoadStep lets other code set it.
     */
    private int loadStep = 0;
    /**
     * Holds the value returned by loadOrCreateId during construction, exposed through
     * getRecordCount.
     */
    private int recordCount;


    public boolean ready = false;

    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    

    public GameMidlet()
    {
        display = Display.getDisplay(this);

        for (int i = 0; i < 8; i++) {
            nameLetters[i] = 0;
        }

        gameModel = new Sprites(this);

        splashScreen = new LoadingCanvas(this, gameModel);
        // The loading canvas is shown before loadImages so it is on screen during image loading
        // and all later steps.
        showScreen(splashScreen);

        loadStep = 10;

        // loadStep stays at 10 while this runs, then jumps to 80, the threshold getLoadProgress
        // uses to stop reporting the sprite model's own progress.
        gameModel.loadImages();

        loadStep = 80;

        gameEngine = new GameSettings(this);
        loadStep = 85;
        introScreen = new IntroScreen(this, gameEngine.introData);
        loadStep = 90;
        recordStore = new HighScores(this);
        recordCount = recordStore.loadOrCreateId();
        loadStep = 95;
        
        registrationScreen = new SerialCodeCanvas(this);
        recordStore.loadName();

        loadStep = 100;

        // Called only after loadStep reaches 100, so the canvas is told loading is finished once
        // every stage above has run.
        splashScreen.markLoaded();

        if (registrationScreen == null) {
            quit();
        }
    }


    /**
     * Example: sprite progress 45 returns 45; once sprite progress is 80 or more, the
     * constructor's stage value, such as 95, is returned instead.
     */
    public int getLoadProgress()
    {
        // image loading reports its own progress until it reaches 80
        if (gameModel.getLoadProgress() < 80) {
            return gameModel.getLoadProgress();
        }
        return loadStep;
    }


    public void pauseApp()
    {
    }


    public void startApp()
        throws MIDletStateChangeException
    {
    }


    public void destroyApp(boolean signed)
        throws MIDletStateChangeException
    {
        introScreen = null;
        registrationScreen = null;
        gameModel = null;
        recordStore = null;
        highScoreScreen = null;
        splashScreen = null;
        menuScreen = null;
        helpScreen = null;

        // Guarded because destroyApp can run again after gameEngine has been set to null. The
        // engine is stopped and its resources released before notifyDestroyed.
        if (gameEngine != null) {
            gameEngine.stop();
            gameEngine.releaseResources();
        }

        gameEngine = null;

        notifyDestroyed();
    }


    public void quit()
    {
        // Any exception from destroyApp is swallowed, so quit never throws to its callers.
        try {
            destroyApp(true);
        } catch (Exception ex) {
        }
    }


    public void showScreen(Displayable screen)
    {
        display.setCurrent(screen);
    }


    public void setLoadStep(int step)
    {
        loadStep = step;
    }

    
    public int getRecordCount()
    {
        return recordCount;
    }


    public void showRegistration()
    {
        if (registrationScreen == null) {
            registrationScreen = new SerialCodeCanvas(this);
        }
        if (registrationScreen != null) {
            showScreen(registrationScreen);
        } else {
            quit();
        }
    }


    public void showMenu()
    {
        if (menuScreen == null) {
            menuScreen = new MenuCanvas(this, gameModel);
        }
        if (menuScreen != null) {
            // The resume option is offered only when the engine reports a saved game.
            if (gameEngine.hasSavedGame()) {
                showMenu(true);
            } else {
                showMenu(false);
            }
        } else {
            quit();
        }
    }


    public void showMenu(boolean showOption)
    {
        if (menuScreen != null) {
            if (showOption) {
                menuScreen.resumeAvailable = true;
            } else {
                menuScreen.resumeAvailable = false;
            }
            // The flag is set before reset and display, so the menu appears with the current
            // resume option.
            menuScreen.reset();
            showScreen(menuScreen);
        } else {
            quit();
        }
    }


    /**
     * Drops the menu screen and its image to free memory. showMenu rebuilds the screen on
     * demand because it checks for null.
     */
    private void releaseMenu()
    {
        menuScreen = null;
        gameModel.clearMenuBgImage();
    }


    public void showHelp()
    {
        if (helpScreen == null) {
            helpScreen = new HelpScreen(this, 15, 25, 15, 20);
        }
        if (helpScreen != null) {
            // Frees the menu screen and its background image. Returning later goes through
            // showMenu, which rebuilds the menu.
            releaseMenu();
            showScreen(helpScreen);
        } else {
            quit();
        }
    }


    public void returnToMenu()
    {
        clearScreens();
        showMenu();
    }


    public void showHighScores()
    {
        showHighScores(0);
    }


    /**
     * The state and the stored name letters are passed to beginNameEntry; the no-argument overload
     * uses state 0.
     */
    public void showHighScores(int state)
    {
        if (highScoreScreen == null) {
            highScoreScreen = new HighScoreScreen(this, gameModel, recordStore);
        }
        if (highScoreScreen != null) {
            releaseMenu();
            highScoreScreen.beginNameEntry(state, nameLetters);
            showScreen(highScoreScreen);
        } else {
            quit();
        }
    }


    public void startGame()
    {
        if (gameEngine != null) {
            // If prepare returns false, nothing changes and the current screen stays. Otherwise a
            // saved game is resumed, or a new one is started.
            if (gameEngine.prepare()) {
                clearScreens();
                releaseMenu();
                showScreen(gameEngine);
                if (gameEngine.hasSavedGame()) {
                    gameEngine.resumeGame();
                } else {
                    gameEngine.startNewGame();
                }
            }
        } else {
            quit();
        }
    }


    public void restartGame(boolean reset)
    {
        if (gameEngine != null) {
            // True goes through startGame, which may resume a saved game. False always starts a
            // new game, even when a saved game exists.
            if (reset == true) {
                startGame();
            } else {
                if (gameEngine.prepare()) {
                    clearScreens();
                    releaseMenu();
                    showScreen(gameEngine);
                    gameEngine.startNewGame();
                }
            }
        } else {
            quit();
        }
    }


    public void showIntro()
    {
        if (introScreen == null) {
            introScreen = new IntroScreen(this, gameEngine.introData);
        }
        if (introScreen != null) {
            // The splash and title images are cleared before the intro is shown.
            gameModel.clearSplashImage();
            gameModel.clearTitleImage();
            showScreen(introScreen);
            // Dropped only after the display has moved to the intro screen, so the splash is no
            // longer referenced here.
            splashScreen = null;
            introScreen.start();
        } else {
            quit();
        }
    }


    /**
     * Drops the intro screen and the splash, title and background images. It then opens
     * registration if verifyCode fails, or the menu if it passes.
     */
    public void resetToMenu()
    {
        introScreen = null;
        gameModel.clearSplashImage();
        gameModel.clearTitleImage();
        gameModel.clearBgImage();
        // An unregistered record store sends the user to the registration screen, not the menu.
        if (!recordStore.verifyCode()) {
            showRegistration();
        } else {
            showMenu();
        }
    }


    private void clearScreens()
    {
        // Cleared so the next showHelp or showHighScores builds a fresh screen.
        helpScreen = null;
        highScoreScreen = null;
        gameModel.clearBgImage();
    }


    /**
     * Copies the values rather than keeping the caller's array, so later changes to that array
     * have no effect. letters must hold at least eight elements, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setNameLetters(int[] letters)
    {
        for (int i = 0; i < 8; i++) {
            this.nameLetters[i] = letters[i];
        }
    }

}
