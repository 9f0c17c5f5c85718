// Stand-in for Bukkit's drag event; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public final class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(Inventory inventory) {
        super(inventory);
    }
}
