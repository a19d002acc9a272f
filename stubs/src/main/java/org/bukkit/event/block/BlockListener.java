// Stand-in for the Minecraft server's API: block events; a plugin overrides the ones it wants.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {
	public void onBlockRedstoneChange(BlockRedstoneEvent event) {
	}

	public void onBlockPlace(BlockPlaceEvent event) {
	}

	public void onBlockBreak(BlockBreakEvent event) {
	}
}
