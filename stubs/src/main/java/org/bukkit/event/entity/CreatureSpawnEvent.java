// Stand-in for the Minecraft server's API: a creature spawned.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
	private final LivingEntity creature;

	public CreatureSpawnEvent(LivingEntity creature) {
		super(Type.CREATURE_SPAWN);
		this.creature = creature;
	}

	public LivingEntity getEntity() { return creature; }
}
