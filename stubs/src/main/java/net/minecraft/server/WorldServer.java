// Stand-in for the Minecraft server's API: the game's side of a world.
package net.minecraft.server;

import org.bukkit.World;

public class WorldServer {
	final World world;

	public WorldServer(World world) {
		this.world = world;
	}

	/** Adds an entity to the world. */
	public void a(EntityFallingSand entity) {
		world.getEntities().add(entity.getBukkitEntity());
	}
}
