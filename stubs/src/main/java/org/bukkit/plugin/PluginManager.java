// Stand-in for the Minecraft server's API: loads plugins and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final List<Event.Type> types = new ArrayList<Event.Type>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/** Loads a plugin from a jar or a classes folder: plugin.yml names its main class. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(server, description);
		return plugin;
	}

	/**
	 * This stub calls onEnable with no check on whether the plugin is already enabled, unlike
	 * Bukkit, which skips a plugin that is already enabled.
	 */
	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.onDisable();
	}

	/**
	 * The priority and plugin arguments are ignored in this stub, so listeners run in the order
	 * they were registered, unlike Bukkit, which calls them in priority order.
	 */
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		types.add(type);
		listeners.add(listener);
	}

	public void callEvent(Event event) {
		for (int i = 0; i < listeners.size(); i++) {
			if (types.get(i) != event.getType()) {
				continue;
			}
			Listener listener = listeners.get(i);
			switch (event.getType()) {
			case REDSTONE_CHANGE: ((BlockListener) listener).onBlockRedstoneChange((BlockRedstoneEvent) event); break;
			case BLOCK_PLACE: ((BlockListener) listener).onBlockPlace((BlockPlaceEvent) event); break;
			case BLOCK_BREAK: ((BlockListener) listener).onBlockBreak((BlockBreakEvent) event); break;
			case PLAYER_INTERACT: ((PlayerListener) listener).onPlayerInteract((PlayerInteractEvent) event); break;
			case CREATURE_SPAWN: ((EntityListener) listener).onCreatureSpawn((CreatureSpawnEvent) event); break;
			}
		}
	}
}
