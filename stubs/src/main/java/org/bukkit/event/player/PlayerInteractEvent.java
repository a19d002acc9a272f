// Stand-in for the Minecraft server's API: a player clicked a face of a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

/**
 * Unlike Bukkit's event, this stub carries no held item and cannot be cancelled.
 */
public class PlayerInteractEvent extends Event {
	private final Player player;
	private final Action action;
	private final Block clicked;
	private final BlockFace face;

	public PlayerInteractEvent(Player player, Action action, Block clicked, BlockFace face) {
		super(Type.PLAYER_INTERACT);
		this.player = player;
		this.action = action;
		this.clicked = clicked;
		this.face = face;
	}

	public Player getPlayer() { return player; }
	public Action getAction() { return action; }
	public Block getClickedBlock() { return clicked; }
	public BlockFace getBlockFace() { return face; }
}
