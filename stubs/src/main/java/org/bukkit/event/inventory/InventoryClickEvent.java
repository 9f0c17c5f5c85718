// Stand-in for Bukkit's click event; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public final class InventoryClickEvent extends InventoryEvent {
    public InventoryClickEvent(Inventory inventory) {
        super(inventory);
    }
}
