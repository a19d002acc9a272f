// Stand-in for the Minecraft server's API: runs queued tasks as game ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private long now;
	private final List<Long> due = new ArrayList<Long>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	/**
	 * Returns no task id, unlike Bukkit.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		due.add(now + delay);
		tasks.add(task);
	}

	/** The host part: one game tick passes, and the tasks due by then run. */
	public void tick() {
		now++;
		for (int i = 0; i < tasks.size(); i++) {
			if (due.get(i) <= now) {
				due.remove(i);
				tasks.remove(i--).run();
			}
		}
	}
}
