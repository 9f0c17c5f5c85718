/*
 * Marks preview inventories so listeners can recognize them by holder type; it never supplies an
 * inventory itself.
 */
package com.welbenor.villagervision;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class PreviewInventoryHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        throw new UnsupportedOperationException("This holder is only used to identify VillagerVision inventories.");
    }
}
