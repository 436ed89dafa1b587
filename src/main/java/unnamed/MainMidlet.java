package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
    public static MainMidlet app;
    public static MainScreen mainScreen;

    public MainMidlet() {
        app = this;
    }

    public void showMainScreen() {
        if (mainScreen == null) {
            mainScreen = new MainScreen();
            try {
                // If the image cannot be loaded, the error is swallowed and the screen is still
                // shown with the image field left unset.
                MainScreen.backgroundImage = Image.createImage("/l");
            } catch (Throwable e) {
            }
            System.gc();
        }
        Display.getDisplay(app).setCurrent(mainScreen);
    }

    public void startApp() {
        // MicroEmulator calls showNotify before it makes the canvas current, and the
        // serviceRepaints that showNotify calls needs a current screen: show a blank one first.
        Display.getDisplay(this).setCurrent(new Form(""));
        showMainScreen();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditionnal) throws MIDletStateChangeException {
        // Throws if called before showMainScreen has run, since mainScreen stays null until then.
        mainScreen.dispose();
    }

    public static void shutdown() {
        // destroyApp declares a checked exception that this method does not
        try {
            app.destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
        iMidlet.fxEnd();
        // After this, showMainScreen and shutdown would fail on the null app.
        app = null;
    }
}
