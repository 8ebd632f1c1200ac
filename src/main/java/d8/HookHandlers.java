package d8;

public class HookHandlers {

    public static void handle() {
    }
}
