package com.elbenix.redspider.bukkitPiston;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;

/**
 * Lets a player turn a piston: right-clicking a block of iron points it at the clicked face.
 */
public class BukkitPistonPlayerListener extends PlayerListener {

	@Override
	public void onPlayerInteract(PlayerInteractEvent event) {
		Block block = event.getClickedBlock();
		// The action is tested first, so a click that is not on a block never reaches getTypeId.
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block.getTypeId() != Material.IRON_BLOCK.getId()) {
			return;
		}
		PistonBlock piston = PistonBlock.GetPiston(block);
		// As after a placement, the recheck runs on a later tick, so a powered piston extends
		// in its new direction.
		if (piston.setExtensionFace(event.getPlayer(), event.getBlockFace())) {
			piston.invalidate();
		}
	}
}
