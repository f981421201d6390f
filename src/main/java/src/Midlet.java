/*
 * Application entry class whose startApp, pauseApp and destroyApp each only call the same method
 * inherited from Main.
 */
package src;

import ixnevex.Main;

public class Midlet extends Main {
    public void startApp() {
        super.startApp();
    }

    public void pauseApp() {
        super.pauseApp();
    }

    public void destroyApp(boolean unconditional) {
        super.destroyApp(unconditional);
    }
}
