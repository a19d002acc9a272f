// Stand-in for the Minecraft server's API: what a block is, read from its type id and data.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Redstone;

public class BlockState {
	protected final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public MaterialData getData() {
		int id = block.getTypeId();
		if (id == Material.REDSTONE_WIRE.getId()) {
			return new Redstone(block.getData() > 0);
		} else if (id == Material.REDSTONE_TORCH_OFF.getId() || id == Material.REDSTONE_TORCH_ON.getId()) {
			return new Redstone(id == Material.REDSTONE_TORCH_ON.getId());
		} else if (id == Material.LEVER.getId()) {
			return new Redstone((block.getData() & 8) != 0);
		}
		return new MaterialData();
	}
}
