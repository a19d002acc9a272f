// Stand-in for the Minecraft server's API: entity events; a plugin overrides the ones it wants.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

public class EntityListener implements Listener {
	public void onCreatureSpawn(CreatureSpawnEvent event) {
	}
}
