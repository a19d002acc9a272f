// Stand-in for the Minecraft server's API: an event that the server hands to listeners of its type.
package org.bukkit.event;

public abstract class Event {
	public enum Type { REDSTONE_CHANGE, BLOCK_PLACE, BLOCK_BREAK, PLAYER_INTERACT, CREATURE_SPAWN }
	public enum Priority { Normal }

	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
