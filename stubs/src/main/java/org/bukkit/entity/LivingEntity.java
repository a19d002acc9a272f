// Stand-in for the Minecraft server's API: a creature, with health.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
	private int health = 20;

	public LivingEntity(Location location) {
		super(location);
	}

	public int getHealth() { return health; }
	public void damage(int amount) { health -= amount; }
}
