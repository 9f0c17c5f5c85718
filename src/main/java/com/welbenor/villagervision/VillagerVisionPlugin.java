/*
 * Startup writes the default config if missing, builds the repository, which loads saved plans,
 * then the preview service on top of it, and registers the listener; shutdown saves the plans. The
 * command prints help, or with reload reloads config and plans for senders holding
 * villagervision.admin.
 */
package com.welbenor.villagervision;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class VillagerVisionPlugin extends JavaPlugin {
    private TradePlanRepository repository;
    private VillagerPreviewService previewService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        repository = new TradePlanRepository(this);
        previewService = new VillagerPreviewService(this, repository);
        getServer().getPluginManager().registerEvents(new VillagerVisionListener(this, previewService), this);
        getLogger().info("VillagerVision enabled. Shift + right-click a villager to preview trades.");
    }

    @Override
    public void onDisable() {
        // The null check covers an enable that failed before the repository was created.
        if (repository != null) repository.save();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("villagervision.admin")) {
                sender.sendMessage("§cNo tienes permiso para recargar VillagerVision.");
                return true;
            }
            reloadConfig();
            // Replaces the in-memory plans with the contents of the file.
            repository.reload();
            sender.sendMessage("§aVillagerVision recargado.");
            return true;
        }

        sender.sendMessage("§6VillagerVision §7| §fShift + clic derecho a un aldeano para ver sus trades.");
        sender.sendMessage("§7/" + label + " reload §8- recarga configuración y datos.");
        return true;
    }
}
