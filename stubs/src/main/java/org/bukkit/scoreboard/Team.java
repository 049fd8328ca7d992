// Stand-in for the Bukkit API (the host server is not served here): a scoreboard team: the prefix and suffix around its members' names, and whether those names show.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

public class Team {
    public enum Option {
        NAME_TAG_VISIBILITY
    }

    public enum OptionStatus {
        ALWAYS, NEVER
    }

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private String prefix = "";
    private String suffix = "";
    private OptionStatus nameTagVisibility = OptionStatus.ALWAYS;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setOption(Option option, OptionStatus status) {
        nameTagVisibility = status;
    }

    public Set<String> getEntries() {
        return entries;
    }

    /** An entry is in one team of a scoreboard at a time, so it leaves its old one. */
    public void addEntry(String entry) {
        Team old = scoreboard.getEntryTeam(entry);
        if (old != null) old.removeEntry(entry);
        entries.add(entry);
    }

    public void removeEntry(String entry) {
        entries.remove(entry);
    }

    public void unregister() {
        scoreboard.teams.remove(name);
    }
}
