/*
 * Turns redstone activity and block edits into piston bookkeeping. Any redstone change marks every
 * iron block in the 18 surrounding positions for a re-check through PistonBlock.invalidate, and so
 * does placing or breaking redstone wire, a torch or a repeater. Placing an iron block creates its
 * PistonBlock, aims it at the block it was placed against and marks it for a re-check. Breaking
 * one tears down the piston it belongs to. Every iron block is treated as a piston body or head,
 * since PistonBlock.GetPiston registers one on first lookup.
 */
package com.elbenix.redspider.bukkitPiston;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;

public class BukkitPistonBlockListener extends BlockListener {
	
    @Override
    public void onBlockRedstoneChange(BlockRedstoneEvent event)  {
    	checkAround(event.getBlock());
    }
    
    @Override
    public void onBlockBreak(BlockBreakEvent event) {
    	Block block = event.getBlock();
    	int id = block.getTypeId();

    	if (id == Material.REDSTONE_WIRE.getId() || 
    		id == Material.REDSTONE_TORCH_OFF.getId() ||
    		id == Material.REDSTONE_TORCH_ON.getId() ||
    		id == Material.DIODE_BLOCK_OFF.getId() ||
    		id == Material.DIODE_BLOCK_ON.getId()) {
    		checkAround(block);
    	} else if (id == Material.IRON_BLOCK.getId()) {
    		// GetPiston also matches an extended head, so breaking a head removes its whole
    		// piston. remove clears the other part to air and leaves the broken block to the break
    		// itself. An iron block never seen before gets a fresh entry that remove drops
    		// straight away.
    		PistonBlock piston = PistonBlock.GetPiston(block);
    		piston.remove(block);

    	}
    }

    @Override
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        int id = block.getTypeId();

        if (id == Material.REDSTONE_WIRE.getId() || 
        		id == Material.REDSTONE_TORCH_OFF.getId() ||
        		id == Material.REDSTONE_TORCH_ON.getId() ||
        		id == Material.DIODE_BLOCK_OFF.getId() ||
        		id == Material.DIODE_BLOCK_ON.getId()) {
        	checkAround(block);
        } else if (id == Material.IRON_BLOCK.getId()) {
        	Block against = event.getBlockAgainst();
        	// The offset points from the new block to the clicked one, and the extension face is
        	// chosen to point the same way; placing on top of a block gives dy == -1 and a
        	// DOWN-facing piston.
        	int dx = against.getX() - block.getX(); 
        	int dy = against.getY() - block.getY();
        	int dz = against.getZ() - block.getZ();
        	BlockFace extface;
        	if (dx == -1 && dy == 0 && dz == 0) {
        		extface = BlockFace.NORTH;
        	} else if (dx == 0 && dy == 0 && dz == -1) {
        		extface = BlockFace.EAST;
        	} else if (dx == 1 && dy == 0 && dz == 0) {
        		extface = BlockFace.SOUTH;
        	} else if (dx == 0 && dy == 0 && dz == 1) {
        		extface = BlockFace.WEST;
        	} else if (dx == 0 && dy == -1 && dz == 0) {
        		extface = BlockFace.DOWN;
        	} else {
        		extface = BlockFace.UP;
        	}
        	
    		PistonBlock piston = PistonBlock.GetPiston(block);
    		piston.extface = extface;
    		// Schedules an update, so a block placed next to live power extends on the next tick.
    		piston.invalidate();
        }

    }
    
    /**
     * Visits the six face neighbours, then the twelve positions that share an edge with the block;
     * the eight corner positions are not checked.
     */
    protected void checkAround(Block block) {
    	int x = block.getX();
    	int y = block.getY();
    	int z = block.getZ();
    	World world = block.getWorld();
    	
    	checkOnPiston(world.getBlockAt(x,y+1,z));
    	checkOnPiston(world.getBlockAt(x,y-1,z));
    	checkOnPiston(world.getBlockAt(x-1,y,z));
    	checkOnPiston(world.getBlockAt(x+1,y,z));
    	checkOnPiston(world.getBlockAt(x,y,z-1));
    	checkOnPiston(world.getBlockAt(x,y,z+1));
    	checkOnPiston(world.getBlockAt(x+1,y+1,z));
    	checkOnPiston(world.getBlockAt(x+1,y-1,z));
    	checkOnPiston(world.getBlockAt(x-1,y+1,z));
    	checkOnPiston(world.getBlockAt(x-1,y-1,z));
    	checkOnPiston(world.getBlockAt(x+1,y,z+1));
    	checkOnPiston(world.getBlockAt(x+1,y,z-1));
    	checkOnPiston(world.getBlockAt(x-1,y,z+1));
    	checkOnPiston(world.getBlockAt(x-1,y,z-1));
    	checkOnPiston(world.getBlockAt(x,y-1,z+1));
    	checkOnPiston(world.getBlockAt(x,y-1,z-1));
    	checkOnPiston(world.getBlockAt(x,y+1,z+1));
    	checkOnPiston(world.getBlockAt(x,y+1,z-1));

    }

	/**
	 * Non-iron blocks are ignored, so the lookup never creates a PistonBlock for them.
	 */
	protected void checkOnPiston(Block block) {
	    if (block.getTypeId() != Material.IRON_BLOCK.getId()) {
	    	return;
	    }
	    PistonBlock piston = PistonBlock.GetPiston(block);
	    piston.invalidate();
	}
    

}
