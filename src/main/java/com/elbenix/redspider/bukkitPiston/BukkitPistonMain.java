/*
 * Plugin entry point. On enable it publishes the server and itself in static fields that
 * PistonBlock relies on for scheduling and logging. It then registers the block, player and
 * creature-spawn listeners and reloads saved pistons from plugins/BukkitPiston/save.bin. On
 * disable it writes the pistons back to that file. A failed load or save is logged and the plugin
 * carries on without those pistons.
 */
package com.elbenix.redspider.bukkitPiston;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitPistonMain extends JavaPlugin {
	private static String pluginVersion;
	/**
	 * Read by PistonBlock for its scheduler and logger, and while rebuilding blocks from the save
	 * file.
	 */
	public static Server server;
	public static BukkitPistonMain instance = null;

	public static void debuglog(String s) {
	}

	public static void debugbroadcast(String s) {
	}
	
	/**
	 * Sets each spawning creature alight for 10000 ticks.
	 */
	public class combuster extends EntityListener {
		
		 @Override
		 public void onCreatureSpawn(CreatureSpawnEvent event) {
			 event.getEntity().setFireTicks(10000);
		 }
	}

	
	
	@Override
	public void onDisable() {
		System.out.println( "Unloading " + pluginVersion);
		instance = null;
		try (FileOutputStream fos = new FileOutputStream("plugins/BukkitPiston/save.bin");
			 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			PistonBlock.savePistons(oos);
		} catch (Exception e) {
			server.getLogger().log(Level.SEVERE, "Unable to save BukkitPistons: " + e);
		} 
		
	}

	@Override
	public void onEnable() {
		// The check only logs; the new instance still replaces the old one.
		if (instance != null) {
			server.getLogger().log(Level.SEVERE, "Only one instance of BukkitPiston allowed");
		}
		instance = this;
		
		// register events
		PluginManager pm = this.getServer().getPluginManager();
		PluginDescriptionFile pdfFile = this.getDescription();
		pluginVersion = pdfFile.getName() + " " + pdfFile.getVersion();
		
		System.out.println( "Loading " + pluginVersion );

		// Must be set before the load below, because PistonBlock.readObject looks up worlds
		// through this field.
		server = this.getServer();
		
		BukkitPistonBlockListener bukkitPistonBlockListener = new BukkitPistonBlockListener();
		BukkitPistonPlayerListener bukkitPistonPlayerListener = new BukkitPistonPlayerListener();
		
		pm.registerEvent(Event.Type.REDSTONE_CHANGE, bukkitPistonBlockListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_PLACE, bukkitPistonBlockListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_BREAK, bukkitPistonBlockListener, Event.Priority.Normal, this);
		
		pm.registerEvent(Event.Type.PLAYER_INTERACT, bukkitPistonPlayerListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.CREATURE_SPAWN, new combuster(), Event.Priority.Normal, this);
		
		File filedir = new File("plugins/BukkitPiston");
		// Creates the save directory up front, so onDisable can open the file inside it.
		filedir.mkdirs();
		
		try {
			File f = new File("plugins/BukkitPiston/save.bin");
			// On a first start there is no file, and no pistons are loaded.
			if (f.isFile()) {
				try (FileInputStream fis = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(fis)) {
					PistonBlock.loadPistons(ois);
				}
			}
		} catch (Exception e) {
			server.getLogger().log(Level.SEVERE, "Unable to load BukkitPistons: " + e);		}
	}
	
}
