// Stand-in for the native (C++) game: what it was told, and the answers that a run or test sets.
// Robolectric's shadows below answer the Java side's native methods from here.
package nativegame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeGame {
    // Each call as "name(arg, arg)", in order.
    public static final List<String> calls = new ArrayList<>();
    public static String[] iapItems = new String[0];
    // 0 consumable, 1 non-consumable, 2 subscription.
    public static final Map<String, Integer> iapItemTypes = new HashMap<>();
    public static String userToken = "";
    public static boolean adEnabled;
    public static int openAdRestriction;

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        synchronized (calls) {
            calls.add(call.append(')').toString());
        }
    }

    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        iapItems = new String[0];
        iapItemTypes.clear();
        userToken = "";
        adEnabled = false;
        openAdRestriction = 0;
    }
}
