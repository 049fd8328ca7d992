// Stand-in for PermissionsEx (not served here): told when a user's or group's permissions change.
package ru.tehkode.permissions.events;

import org.bukkit.event.Event;

import ru.tehkode.permissions.PermissionEntity;

public class PermissionEntityEvent extends Event {
    private final PermissionEntity entity;

    public PermissionEntityEvent(PermissionEntity entity) {
        this.entity = entity;
    }

    public PermissionEntity getEntity() {
        return entity;
    }
}
