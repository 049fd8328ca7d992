// Stand-in for PermissionsEx (not served here): a user or group whose permissions can change.
package ru.tehkode.permissions;

public class PermissionEntity {
    private final String name;

    public PermissionEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
