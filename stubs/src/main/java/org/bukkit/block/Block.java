// Stand-in for the Minecraft server's API: a view of one cell of a world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public World getWorld() { return world; }
	public int getTypeId() { return world.cell(this)[0]; }
	public byte getData() { return (byte) world.cell(this)[1]; }
	public void setData(byte data) { world.cell(this)[1] = data; }
	public void setType(Material type) { setTypeId(type.getId()); }

	public void setTypeId(int id) {
		int[] cell = world.cell(this);
		if (cell[0] != id) {
			world.dropInventory(this);
		}
		cell[0] = id;
		cell[1] = 0;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Block getFace(BlockFace face) {
		return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
	}

	public BlockState getState() {
		return getTypeId() == Material.CHEST.getId() ? new ContainerBlock(this) : new BlockState(this);
	}

	/** Powered directly: a lit redstone torch stands under the block. */
	public boolean isBlockPowered() {
		// Unlike Bukkit, whose isBlockPowered reports direct power from any source, this stub is
		// true only for a lit torch directly below.
		return getFace(BlockFace.DOWN).getTypeId() == Material.REDSTONE_TORCH_ON.getId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Block && ((Block) o).world == world && ((Block) o).x == x && ((Block) o).y == y && ((Block) o).z == z;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z);
	}
}
