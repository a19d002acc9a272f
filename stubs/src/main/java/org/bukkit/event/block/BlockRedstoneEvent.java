// Stand-in for the Minecraft server's API: the redstone power at a block changed.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockRedstoneEvent extends Event {
	private final Block block;

	public BlockRedstoneEvent(Block block) {
		super(Type.REDSTONE_CHANGE);
		this.block = block;
	}

	public Block getBlock() { return block; }
}
