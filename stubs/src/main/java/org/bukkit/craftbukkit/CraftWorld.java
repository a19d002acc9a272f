// Stand-in for the Minecraft server's API: the world a server creates, with the game's handle to it.
package org.bukkit.craftbukkit;

import net.minecraft.server.WorldServer;

import org.bukkit.World;

public class CraftWorld extends World {
	private final WorldServer handle = new WorldServer(this);

	public CraftWorld(String name) {
		super(name);
	}

	public WorldServer getHandle() {
		return handle;
	}
}
