// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs tasks by server ticks; the server calls tick() 20 times a second of its time. */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    /** On the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }

    /** After delay ticks (at least one), then every period ticks while period is positive. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(++lastId, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (!t.isCancelled() && t.nextTick <= currentTick) {
                try {
                    t.task.run();
                } catch (RuntimeException e) {
                    t.owner.getLogger().log(Level.WARNING, "Task #" + t.id + " generated an exception", e);
                }
                if (t.period > 0) t.nextTick = currentTick + t.period;
                else t.cancel();
            }
            if (t.isCancelled()) tasks.remove(t);
        }
    }
}
