/*
 * Stand-in for the desktop terminal's GPIO power switch of its built-in reader (android.os.Power
 * on that vendor's firmware): line C0 turns the reader off, line C1 on.
 */
package android.os;

public class Power {
    private static int on = 1;

    public static int getgpioc0value() {
        on = 0;
        return on;
    }

    public static int getgpioc1value() {
        on = 1;
        return on;
    }
}
