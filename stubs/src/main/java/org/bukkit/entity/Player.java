// Stand-in for the Minecraft server's API: a player, who keeps the messages sent to it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class Player extends LivingEntity {
	private final List<String> messages = new ArrayList<String>();

	public Player(Location location) {
		super(location);
	}

	public List<String> getMessages() { return messages; }
	public void sendMessage(String message) { messages.add(message); }
}
