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
     * Holds the eight values from setValues, passed to beginNameEntry. It stays all zero until
     * setValues is called.
     */
    private int[] values = new int[8];
    public Display display = null;
    private LoadingCanvas splashScreen = null;

    public MenuCanvas settingsScreen = null;
    private HelpScreen playScreen = null;
    public HighScoreScreen helpScreen = null;
    public HighScores recordStore = null;

    public GameSettings gameEngine = null;
    private IntroScreen optionsScreen = null;
    private SerialCodeCanvas aboutScreen = null;

    public Sprites gameModel;

    private int loadStep = 0;
    private int recordCount;


    public boolean ready = false;

    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    

    public GameMidlet()
    {
        display = Display.getDisplay(this);

        for (int i = 0; i < 8; i++) {
            values[i] = 0;
        }

        gameModel = new Sprites(this);

        splashScreen = new LoadingCanvas(this, gameModel);
        showScreen(splashScreen);

        // loadStep is raised between stages so getLoadProgress can report progress to the loading
        // screen.
        loadStep = 10;

        gameModel.loadImages();

        loadStep = 80;

        gameEngine = new GameSettings(this);
        loadStep = 85;
        optionsScreen = new IntroScreen(this, gameEngine.introData);
        loadStep = 90;
        recordStore = new HighScores(this);
        recordCount = recordStore.loadOrCreateId();
        loadStep = 95;
        
        aboutScreen = new SerialCodeCanvas(this);
        recordStore.loadName();

        loadStep = 100;

        splashScreen.markLoaded();

        if (aboutScreen == null) {
            quit();
        }
    }


    /**
     * Image loading reports its own progress up to 80. After that, the constructor's loadStep
     * marks (85, 90, 95, 100) take over, so the reported value keeps rising to 100.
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
        optionsScreen = null;
        aboutScreen = null;
        gameModel = null;
        recordStore = null;
        helpScreen = null;
        splashScreen = null;
        settingsScreen = null;
        playScreen = null;

        // The engine is stopped and releases its resources before the reference is cleared and the
        // MIDlet reports itself destroyed.
        if (gameEngine != null) {
            gameEngine.stop();
            gameEngine.releaseResources();
        }

        gameEngine = null;

        notifyDestroyed();
    }


    public void quit()
    {
        // Any exception from destroyApp is swallowed, so quit never throws.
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


    public void showAbout()
    {
        if (aboutScreen == null) {
            aboutScreen = new SerialCodeCanvas(this);
        }
        if (aboutScreen != null) {
            showScreen(aboutScreen);
        } else {
            quit();
        }
    }


    public void showSettings()
    {
        if (settingsScreen == null) {
            settingsScreen = new MenuCanvas(this, gameModel);
        }
        if (settingsScreen != null) {
            if (gameEngine.hasSavedGame()) {
                setSettingsOption(true);
            } else {
                setSettingsOption(false);
            }
        } else {
            quit();
        }
    }


    public void setSettingsOption(boolean showOption)
    {
        if (settingsScreen != null) {
            if (showOption) {
                settingsScreen.resumeAvailable = true;
            } else {
                settingsScreen.resumeAvailable = false;
            }
            settingsScreen.reset();
            showScreen(settingsScreen);
        } else {
            quit();
        }
    }


    /**
     * Drops the menu screen and its image to free memory. showSettings rebuilds the screen on
     * demand because it checks for null.
     */
    private void releaseSettings()
    {
        settingsScreen = null;
        gameModel.clearMenuBgImage();
    }


    public void showPlay()
    {
        if (playScreen == null) {
            playScreen = new HelpScreen(this, 15, 25, 15, 20);
        }
        if (playScreen != null) {
            releaseSettings();
            showScreen(playScreen);
        } else {
            quit();
        }
    }


    public void returnToMenu()
    {
        clearScreens();
        showSettings();
    }


    public void showHelp()
    {
        showHelpPage(0);
    }


    public void showHelpPage(int page)
    {
        if (helpScreen == null) {
            helpScreen = new HighScoreScreen(this, gameModel, recordStore);
        }
        if (helpScreen != null) {
            releaseSettings();
            helpScreen.beginNameEntry(page, values);
            showScreen(helpScreen);
        } else {
            quit();
        }
    }


    public void startGame()
    {
        if (gameEngine != null) {
            // The screen switches and a game starts only if prepare() succeeds. Otherwise the
            // current screen stays as it is.
            if (gameEngine.prepare()) {
                clearScreens();
                releaseSettings();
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


    /**
     * With reset false, a new game always starts, even if a saved game exists. With reset true,
     * this defers to startGame, which resumes a saved game when there is one.
     */
    public void restartGame(boolean reset)
    {
        if (gameEngine != null) {
            if (reset == true) {
                startGame();
            } else {
                if (gameEngine.prepare()) {
                    clearScreens();
                    releaseSettings();
                    showScreen(gameEngine);
                    gameEngine.startNewGame();
                }
            }
        } else {
            quit();
        }
    }


    public void showOptions()
    {
        if (optionsScreen == null) {
            optionsScreen = new IntroScreen(this, gameEngine.introData);
        }
        if (optionsScreen != null) {
            gameModel.clearSplashImage();
            gameModel.clearTitleImage();
            showScreen(optionsScreen);
            // Dropped only after the display has moved to the options screen, so the splash is no
            // longer referenced here.
            splashScreen = null;
            optionsScreen.start();
        } else {
            quit();
        }
    }


    public void resetToMenu()
    {
        optionsScreen = null;
        gameModel.clearSplashImage();
        gameModel.clearTitleImage();
        gameModel.clearBgImage();
        // An unregistered record store sends the user to the about screen instead of the menu.
        if (!recordStore.verifyCode()) {
            showAbout();
        } else {
            showSettings();
        }
    }


    private void clearScreens()
    {
        // Cleared so the next showPlay or showHelpPage builds a fresh screen.
        playScreen = null;
        helpScreen = null;
        gameModel.clearBgImage();
    }


    /**
     * Copies exactly 8 entries. An array shorter than 8 throws ArrayIndexOutOfBoundsException;
     * entries past 8 are ignored.
     */
    public void setValues(int[] newValues)
    {
        for (int i = 0; i < 8; i++) {
            this.values[i] = newValues[i];
        }
    }

}
