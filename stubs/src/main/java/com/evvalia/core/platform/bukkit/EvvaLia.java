// Stand-in for the maker's framework (not to be had here): the framework's core, shared by the plug-ins built on it.
package com.evvalia.core.platform.bukkit;

import com.evvalia.plugins.database.UserDatabase;

public final class EvvaLia {
    private static final UserDatabase USER_DATABASE = new UserDatabase();
    private static final Nms NMS = new Nms();

    private EvvaLia() {
    }

    public static UserDatabase getUserDatabase() {
        return USER_DATABASE;
    }

    public static Nms getNms() {
        return NMS;
    }
}
