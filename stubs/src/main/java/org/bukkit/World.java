// Stand-in for the Minecraft server's API: a world of blocks, kept sparse in memory, and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final HashMap<Block, int[]> cells = new HashMap<Block, int[]>();
	private final HashMap<Block, Inventory> inventories = new HashMap<Block, Inventory>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	/**
	 * The live list, so adding to it adds an entity; Bukkit's getEntities returns a copy.
	 */
	public List<Entity> getEntities() { return entities; }

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt((int) Math.floor(loc.getX()), (int) Math.floor(loc.getY()), (int) Math.floor(loc.getZ()));
	}

	public Item dropItem(Location loc, ItemStack item) {
		Item drop = new Item(loc, item);
		entities.add(drop);
		return drop;
	}

	/** The type id and data of a cell, air until set; Block reads and writes it. */
	public int[] cell(Block block) {
		return cells.computeIfAbsent(block, b -> new int[2]);
	}

	/** One inventory per container cell, empty at first. */
	public Inventory getInventory(Block block) {
		return inventories.computeIfAbsent(block, b -> new Inventory());
	}

	/** Called when a cell's type changes, so a new container there starts empty. */
	public void dropInventory(Block block) {
		inventories.remove(block);
	}
}
