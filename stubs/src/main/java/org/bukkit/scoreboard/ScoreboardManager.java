// Stand-in for the Bukkit API (the host server is not served here): gives the scoreboard that every player sees unless given another.
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }
}
