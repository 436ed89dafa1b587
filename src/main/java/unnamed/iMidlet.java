package unnamed;

final class iMidlet {
    /**
     * Tells the host that the MIDlet has ended.
     */
    static void fxEnd() {
        // Needs MainMidlet.app to be set; if it is null this throws a NullPointerException.
        MainMidlet.app.notifyDestroyed();
    }
}
