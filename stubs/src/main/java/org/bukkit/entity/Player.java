// Stand-in for Bukkit's player and the one player of the stand-in server; not the real interface.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Its messages and open inventories are printed by the server: that is the player's screen.
 */
public class Player extends Entity implements CommandSender {
    private final Server server;
    private boolean sneaking;
    private boolean op;
    private Inventory openInventory;

    public Player(Server server) {
        this.server = server;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        server.print(message);
    }

    /**
     * Bukkit returns an InventoryView that is never null; this stub returns the last Inventory
     * opened, or null before any.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        server.print("== " + inventory.getTitle() + " ==");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta.getDisplayName() == null ? item.getType().name() : meta.getDisplayName();
            server.print(slot + ": " + item.getAmount() + "x " + name + (meta.getLore().isEmpty() ? "" : " | " + String.join(" / ", meta.getLore())));
        }
    }
}
