import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host creates: it shows the GameCanvas and answers the game's questions about the
 * running application (properties, audio support, quitting).
 */
public final class APMidlet extends MIDlet {

    private static APMidlet instance;
    private static GameCanvas canvas;

    public APMidlet() {
        instance = this;
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        // Sound needs the display to vibrate, so it is handed over on every start before the game
        // can play.
        lib.Sound.setDisplay(display);
        // A later startApp (after a pause) only shows the canvas again.
        if (canvas == null) {
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            GameCanvas.startGame();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.stopGame();
    }

    /** The application property (manifest or JAD), or null when it is not set. */
    public static String getProperty(String name) {
        // instance is set by the constructor, so this works only once the host has created the
        // MIDlet.
        return instance.getAppProperty(name);
    }

    /** 0 (sound on) when the host plays the clips' content type, else 1 (off). */
    public static int getAudioOption() {
        // null asks for the types of every protocol; a host listing none gives 1.
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; types != null && i < types.length; i++) {
            if (lib.Sound.CONTENT_TYPE.equals(types[i])) {
                return 0;
            }
        }
        return 1;
    }

    /** Opens url when it is set, then stops the game and ends the MIDlet. */
    public static void quit(String url) {
        if (url != null) {
            try {
                instance.platformRequest(url);
            } catch (Exception ex) {
                System.out.println("Fail to open " + url);
                ex.printStackTrace();
            }
        }
        // notifyDestroyed does not call destroyApp, so the game is stopped here, whether or not
        // the request succeeded.
        GameCanvas.stopGame();
        instance.notifyDestroyed();
    }
}
