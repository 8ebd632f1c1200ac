package f;

public class Hooks {
    public static Runnable handler;
}
