// Stand-in for Bukkit's entity; not the real API.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();

    public UUID getUniqueId() {
        return uniqueId;
    }
}
