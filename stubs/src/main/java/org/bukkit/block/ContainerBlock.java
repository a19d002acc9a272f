// Stand-in for the Minecraft server's API: the state of a block that holds items.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class ContainerBlock extends BlockState {
	public ContainerBlock(Block block) {
		super(block);
	}

	public Inventory getInventory() {
		return block.getWorld().getInventory(block);
	}
}
