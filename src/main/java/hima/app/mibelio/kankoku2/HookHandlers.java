/*
 * Holds a static handle() method that returns at once without any effect.
 */
package hima.app.mibelio.kankoku2;

public class HookHandlers {

    public static void handle() {
    }
}
