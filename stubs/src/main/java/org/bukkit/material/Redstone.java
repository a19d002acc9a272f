// Stand-in for the Minecraft server's API: the data of a redstone component.
package org.bukkit.material;

/**
 * Bukkit's Redstone is an interface.
 */
public class Redstone extends MaterialData {
	private final boolean powered;

	public Redstone(boolean powered) {
		this.powered = powered;
	}

	public boolean isPowered() {
		return powered;
	}
}
