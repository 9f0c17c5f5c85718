/*
 * Connects server events to the preview service: a permitted villager interaction opens a preview
 * instead of the trade screen, acquired trades are routed to the plan, and clicks or drags in a
 * preview inventory are cancelled so it stays read-only.
 */
package com.welbenor.villagervision;

import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public final class VillagerVisionListener implements Listener {
    private final VillagerVisionPlugin plugin;
    private final VillagerPreviewService previewService;

    public VillagerVisionListener(VillagerVisionPlugin plugin, VillagerPreviewService previewService) {
        this.plugin = plugin;
        this.previewService = previewService;
    }

    @EventHandler(ignoreCancelled = true)
    public void onVillagerInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Villager villager)) return;
        if (!event.getPlayer().hasPermission("villagervision.use")) return;
        // With require-sneak on, which is the default, only sneaking players get the preview and
        // everyone else trades normally.
        if (plugin.getConfig().getBoolean("require-sneak", true) && !event.getPlayer().isSneaking()) return;

        // Cancelling stops the normal trade window from opening in place of the preview.
        event.setCancelled(true);
        previewService.openPreview(event.getPlayer(), villager);
    }

    @EventHandler(ignoreCancelled = true)
    public void onTradeAcquired(VillagerAcquireTradeEvent event) {
        previewService.applyPlannedTrade(event);
    }

    @EventHandler
    public void onPreviewClick(InventoryClickEvent event) {
        // Matching on the holder type covers every preview, since each one is created with a
        // PreviewInventoryHolder.
        if (event.getInventory().getHolder() instanceof PreviewInventoryHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPreviewDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof PreviewInventoryHolder) {
            event.setCancelled(true);
        }
    }
}
