/*
 * MIDlet entry point that wires a GameCanvas and a GameController to the display. The first
 * startApp builds them, each startApp then restarts the controller thread through refresh,
 * pauseApp stops that thread, and destroyApp pauses the game.
 */
package morpheme.backgammon;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Backgammon extends MIDlet {
    private GameController engine;
    private GameCanvas canvas;
    public Display display;
    private boolean started = false;
    private boolean paused = false;

    public void startApp() {
        // The started flag keeps a resumed MIDlet from building a second canvas and controller.
        if (!started) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            engine = new GameController(this, canvas);
            display.setCurrent(canvas);
            started = true;
        }

        refresh();
    }

    public void refresh() {
        if (!paused) {
            engine.startThread();
        }
    }

    public void pauseApp() {
        engine.stopThread();
    }

    public void destroyApp(boolean unconditional) {
        engine.pauseGame();
    }
}
