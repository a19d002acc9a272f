// Stand-in for the Minecraft server's API: a falling block of sand or gravel.
package net.minecraft.server;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class EntityFallingSand {
	private final Entity entity;

	public EntityFallingSand(WorldServer world, double x, double y, double z, int blockId) {
		// blockId is ignored here; the game's falling block keeps it as its type.
		entity = new Entity(new Location(world.world, x, y, z));
	}

	public Entity getBukkitEntity() {
		return entity;
	}
}
