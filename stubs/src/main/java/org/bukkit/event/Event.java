// Stand-in for Bukkit's event base; not the real API.
package org.bukkit.event;

/**
 * Every event VillagerVision handles can be cancelled, so the stand-in keeps the flag here.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
