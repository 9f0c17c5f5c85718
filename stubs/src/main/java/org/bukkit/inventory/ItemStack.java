// Stand-in for Bukkit's item stack; not the real API.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Hands out a copy, so a change shows on the item only once it is set back.
     */
    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta;
        return copy;
    }

    public Map<String, Object> serialize() {
        return Map.of("type", type.name(), "amount", amount);
    }

    /**
     * An unknown or missing type throws, as a type the server does not know would.
     */
    public static ItemStack deserialize(Map<String, Object> map) {
        Object amount = map.get("amount");
        return new ItemStack(Material.valueOf((String) map.get("type")), amount instanceof Number number ? number.intValue() : 1);
    }
}
