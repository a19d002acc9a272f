// Stand-in for the Minecraft server's API: the server a plugin runs in.
package org.bukkit;

import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final HashMap<String, World> worlds = new HashMap<String, World>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager(this);

	/** The host part creates the worlds and hands them in; a world may be handed to a later server. */
	public Server(World... worlds) {
		for (World world : worlds) {
			this.worlds.put(world.getName(), world);
		}
	}

	public World getWorld(String name) { return worlds.get(name); }
	public Logger getLogger() { return logger; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public PluginManager getPluginManager() { return pluginManager; }
}
