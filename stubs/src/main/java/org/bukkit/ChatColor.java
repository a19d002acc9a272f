// Stand-in for the Minecraft server's API: chat colour codes.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only GRAY here; Bukkit defines every chat colour.
	 */
	GRAY("\u00a77");

	private final String code;

	ChatColor(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
