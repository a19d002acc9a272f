// Stand-in for the Minecraft server's API: the slots of a container block.
package org.bukkit.inventory;

public class Inventory {
	private ItemStack[] contents = new ItemStack[27];

	public int getSize() { return contents.length; }
	public ItemStack[] getContents() { return contents.clone(); }
	public void setContents(ItemStack[] items) { contents = items.clone(); }

	/** Empties every slot that holds this stack. */
	public void remove(ItemStack item) {
		for (int i = 0; i < contents.length; i++) {
			if (item.equals(contents[i])) {
				contents[i] = null;
			}
		}
	}
}
