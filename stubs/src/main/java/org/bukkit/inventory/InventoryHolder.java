// Stand-in for Bukkit's inventory holder; not the real API.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
