/*
 * Routes console output through one switch: each method writes to System.out only when
 * GameConfig.console is true and does nothing otherwise.
 */
package unnamed;

public final class Log {
    private Log() {
    }

    public static void newLine() {
        if (GameConfig.console) {
            System.out.println();
        }
    }

    public static void printLine(final String str) {
        if (GameConfig.console) {
            System.out.println(str);
        }
    }

    public static void printInt(final int i) {
        if (GameConfig.console) {
            System.out.println(i);
        }
    }

    public static void printBool(final boolean b) {
        if (GameConfig.console) {
            System.out.println(b);
        }
    }

    public static void printObject(final Object o) {
        if (GameConfig.console) {
            System.out.println(o);
        }
    }

    /**
     * Leaves the line open so several calls can build one row, which newLine then ends.
     */
    public static void print(final String s) {
        if (GameConfig.console) {
            System.out.print(s);
        }
    }
}
