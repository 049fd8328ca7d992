// Stand-in for SimpleClans (not served here): a clan was disbanded.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

public class DisbandClanEvent extends ClanEvent {
    public DisbandClanEvent(Clan clan) {
        super(clan);
    }
}
