package com.evvalia.tags.commands;

/**
 * Fixed messages of the admin commands.
 */
public final class Messages {

    public static final String TARGET_NOT_FOUND = "\u00a7cThat player was not found.";

    private Messages() {
    }
}
