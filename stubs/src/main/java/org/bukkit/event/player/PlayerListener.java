// Stand-in for the Minecraft server's API: player events; a plugin overrides the ones it wants.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerInteract(PlayerInteractEvent event) {
	}
}
