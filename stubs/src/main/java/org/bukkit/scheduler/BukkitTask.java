// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final int id;
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable task, long nextTick, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
