// Stand-in for SimpleClans (not served here): a player joined a clan.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

public class PlayerJoinedClanEvent extends ClanEvent {
    public PlayerJoinedClanEvent(Clan clan) {
        super(clan);
    }
}
