/*
 * Holds one static Runnable slot, which stays null until code assigns it.
 */
package hima.app.mibelio.kankoku2;

public class Hooks {
    public static Runnable handler;
}
