// Stand-in for the Minecraft server's API: a block was placed against another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
	private final Block block, against;

	public BlockPlaceEvent(Block block, Block against) {
		super(Type.BLOCK_PLACE);
		this.block = block;
		this.against = against;
	}

	public Block getBlock() { return block; }
	public Block getBlockAgainst() { return against; }
}
