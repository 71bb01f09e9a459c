/*
 * Stand-in for the Umeng push SDK's PushAgent (the push service is not reachable here).
 * It only keeps the aliases the app sets; no message is ever pushed.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    /** alias type to alias */
    public final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public boolean addAlias(String alias, String type) {
        aliases.put(type, alias);
        return true;
    }

    public boolean setAlias(String alias, String type) {
        aliases.put(type, alias);
        return true;
    }
}
