// Stand-in for SimpleClans (not served here): a clan and its members.
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.List;

public class Clan {
    private final List<ClanPlayer> members = new ArrayList<>();

    public List<ClanPlayer> getMembers() {
        return members;
    }

    public List<ClanPlayer> getOnlineMembers() {
        return members.stream().filter(member -> member.toPlayer() != null).toList();
    }
}
