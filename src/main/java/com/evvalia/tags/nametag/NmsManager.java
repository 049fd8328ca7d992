package com.evvalia.tags.nametag;

import com.evvalia.tags.nametag.data.FakeTeam;
import com.evvalia.tags.nametag.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Puts players in fake teams that carry their nametag prefix, suffix, sort priority and visibility.
 * Players with the same look share one team, and every online player's scoreboard shows the teams.
 */
public class NmsManager {

    private final Map<String, FakeTeam> teams = new HashMap<>();

    public FakeTeam getFakeTeam(String playerName) {
        return teams.get(playerName);
    }

    public void setNametag(String playerName, String prefix, String suffix, int sortPriority, boolean visible) {
        FakeTeam current = getFakeTeam(playerName);
        if (current != null && current.getSortPriority() == sortPriority && current.isSimilar(prefix, suffix, visible)) return;
        reset(playerName);
        FakeTeam team = teams.values().stream()
                .filter(other -> other.getSortPriority() == sortPriority && other.isSimilar(prefix, suffix, visible))
                .findFirst().orElseGet(() -> new FakeTeam(prefix, suffix, sortPriority, visible));
        team.addMember(playerName);
        teams.put(playerName, team);
        Utils.getOnline().stream().map(Player::getScoreboard).distinct().forEach(board -> show(board, team));
    }

    /** Takes the player out of its team; a team left empty is removed. */
    public void reset(String playerName) {
        FakeTeam team = teams.remove(playerName);
        if (team == null) return;
        team.getMembers().remove(playerName);
        if (team.getMembers().isEmpty()) FakeTeam.getCreatedTeamsNames().remove(team.getName());
        for (Scoreboard board : Utils.getOnline().stream().map(Player::getScoreboard).distinct().toList()) {
            Team shown = board.getTeam(team.getName());
            if (shown == null) continue;
            shown.removeEntry(playerName);
            if (team.getMembers().isEmpty()) shown.unregister();
        }
    }

    /** Shows every team to a player who has just joined. */
    public void sendTeams(Player player) {
        teams.values().stream().distinct().forEach(team -> show(player.getScoreboard(), team));
    }

    private void show(Scoreboard board, FakeTeam team) {
        Team shown = board.getTeam(team.getName());
        if (shown == null) shown = board.registerNewTeam(team.getName());
        shown.setPrefix(team.getPrefix());
        shown.setSuffix(team.getSuffix());
        shown.setOption(Team.Option.NAME_TAG_VISIBILITY, team.isVisible() ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
        team.getMembers().forEach(shown::addEntry);
    }
}
