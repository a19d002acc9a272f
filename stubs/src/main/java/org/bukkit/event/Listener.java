// Stand-in for the Minecraft server's API: what a plugin registers for events.
package org.bukkit.event;

public interface Listener {
}
