/*
 * Simulates pistons built from iron blocks: a static map links each body block, and its head block
 * while extended, to one PistonBlock. invalidate queues an update one tick later, and update
 * compares the piston's state with redstone power and calls extend or contract. extend scans up to
 * 16 blocks along extface for a free or breakable spot, pushes entities, shifts the blocks in
 * between one step outward and places an iron head; contract turns the head back to air. Pistons
 * are saved through Java serialization, which stores the world name and body coordinates because
 * the Block fields are transient.
 */
package com.elbenix.redspider.bukkitPiston;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;

import net.minecraft.server.EntityFallingSand;
import net.minecraft.server.WorldServer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.ContainerBlock;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Redstone;
import org.bukkit.util.Vector;

public class PistonBlock implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only while extended, and then it is the block next to body in direction extface.
	 */
	protected transient Block piston; // piston head (may be null)
	protected transient Block body;   // base block of piston
	protected boolean extended;		  
	protected BlockFace extface = BlockFace.UP;
	/**
	 * True while an update is scheduled; it stops repeated invalidate calls within one tick from
	 * queuing more than one update.
	 */
	private transient boolean invalidated;
	/**
	 * Set by remove; a dead piston ignores invalidate, update and extend, and is skipped when
	 * saving.
	 */
	private transient boolean dead;

	/**
	 * Holds each body block and, while extended, its head block, both mapped to the same
	 * PistonBlock, so a lookup from either part finds the piston.
	 */
	private static HashMap<Block, PistonBlock> pistonBlocks = new HashMap<Block, PistonBlock>();
	
	/**
	 * Any block passed in becomes a piston on first lookup, whatever its type; the listeners check
	 * for iron before calling.
	 */
	public static PistonBlock GetPiston(Block block) {
		synchronized(pistonBlocks) {
			PistonBlock pistonBlock = pistonBlocks.get(block);
			if (pistonBlock == null) {
				pistonBlock = new PistonBlock(block);
				pistonBlocks.put(block, pistonBlock);
			}
			return pistonBlock;
		}
	}
	
	protected PistonBlock(Block body) {
		extended = false;
		this.body = body;
		invalidated = false;
		dead = false;
	}
	
	public boolean isPartOf(Block block) {
		if (block.equals(body)) {
			return true;
		}
		if (extended && block.equals(piston)) {
			return true;
		}
		return false;
	}
	
	
	public boolean isExtended() {
		return extended;
	}
	
	/**
	 * Returns false and changes nothing when the face is unchanged or the piston is extended,
	 * since the head already stands on the old face.
	 */
	public boolean setExtensionFace(Player player, BlockFace extface) {
		if (this.extface.equals(extface)) {
            return false;
		}
		if (this.extended == true) {
			return false;
		}
		if (extface == BlockFace.NORTH ||
			extface == BlockFace.SOUTH ||
			extface == BlockFace.WEST ||
			extface == BlockFace.EAST ||
			extface == BlockFace.UP ||
			extface == BlockFace.DOWN) {
			
			this.extface = extface;
		}
		
		player.sendMessage(ChatColor.GRAY + "Piston orientation changed!");
		return true;
	}
	
	public boolean isInvalidated() {
		return invalidated;
	}
	
	/**
	 * Example: three redstone changes around one piston in the same tick cause a single update on
	 * the next tick, because the later calls find invalidated already true.
	 */
	public void invalidate() {
		if (dead || invalidated) {
			return;
		}
		invalidated = true;
		BukkitPistonMain.server.getScheduler().scheduleSyncDelayedTask(BukkitPistonMain.instance,new Runnable() {
			public void run() {
				update();
			}			
        },1);
	}
	
	/**
	 * Only blocks whose state data is a Redstone type can report power; any other block counts as
	 * unpowered.
	 */
	protected boolean blockIsPoweredRedstone(Block block) {
		MaterialData md = block.getState().getData();
        if ((md instanceof Redstone) == true) {
            return ((Redstone) md).isPowered();
        }
        return false;
	}
	
	/**
	 * The piston counts as powered if the game reports power into its body, or if any of the six
	 * neighbours is a powered redstone component.
	 */
	protected boolean isPowered() {
		boolean isPowered = false;
		if (body.isBlockPowered()) {
			isPowered = true;
		} else if (blockIsPoweredRedstone(body.getFace(BlockFace.UP)) ||
			blockIsPoweredRedstone(body.getFace(BlockFace.DOWN)) ||
			blockIsPoweredRedstone(body.getFace(BlockFace.NORTH)) ||
			blockIsPoweredRedstone(body.getFace(BlockFace.SOUTH)) ||
			blockIsPoweredRedstone(body.getFace(BlockFace.WEST)) ||
			blockIsPoweredRedstone(body.getFace(BlockFace.EAST))) {
			isPowered = true;
		}
		return isPowered;
	}

	protected void update() {
		if (dead) {
			return;
		}
		
		boolean isPowered = isPowered();
		
		// Nothing happens when state and power already agree, so repeated updates are harmless.
		if (extended && !isPowered) {
			contract();
		} else if (!extended && isPowered) {
			extend();
		}
		// Cleared last, so an invalidate made while the update runs returns early, except the one
		// extend makes after resetting the flag itself.
		invalidated = false;
	}
	
	protected void contract() {
		if (piston != null) {
			synchronized(pistonBlocks) {
				// The head is cleared only if it is still iron, so a block that has since replaced
				// it is left alone.
				if (piston.getTypeId() == Material.IRON_BLOCK.getId()) {
					piston.setType(Material.AIR);
				}
				pistonBlocks.remove(piston);
			}
		}
		piston = null;
		extended = false;
	}
	
	/**
	 * Returns true when the push may overwrite the block: replaceable blocks vanish without a
	 * drop, and destructible ones drop one item. False means the block must be moved along
	 * instead.
	 */
	protected boolean destoryBlock(Block block) {
		int id = block.getTypeId();
		
		if (blockIsReplaceable(id)) {
			return true;
		} else if (blockIsDestructible(id)) {
	    	// Maps placed-block ids to the item they drop, e.g. redstone wire drops redstone and
	    	// an unlit torch drops a lit torch item.
	    	if (id == Material.REDSTONE_WIRE.getId()) {
	    		id = Material.REDSTONE.getId();
	    	} else if (id == Material.REDSTONE_TORCH_OFF.getId()) {
	    		id = Material.REDSTONE_TORCH_ON.getId();
	    	} else if (id == Material.DIODE_BLOCK_OFF.getId() ||
	    			   id == Material.DIODE_BLOCK_ON.getId()) {
	    		id = Material.DIODE.getId();
	    	} else if (id == Material.WOODEN_DOOR.getId()) {
	    		id = Material.WOOD_DOOR.getId();
	    	} else if (id == Material.IRON_DOOR_BLOCK.getId()) {
	    		id = Material.IRON_DOOR.getId();
	    	} else if (id == Material.SIGN_POST.getId() ||
	    			   id == Material.WALL_SIGN.getId()) {
	    		id = Material.SIGN.getId();
	    	} else if (id == Material.BED_BLOCK.getId()) {
	    		id = Material.BED.getId();
	    	} else if (id == Material.CROPS.getId()) {
	    		id = Material.SEEDS.getId();
	    	} else if (id == Material.SUGAR_CANE_BLOCK.getId()) {
	    		id = Material.SUGAR_CANE.getId();
	    	} 
	    	// Drops at the block's centre in x and z, one block higher unless the piston pushes
	    	// downward.
	    	Location loc = block.getLocation();
	    	loc.setX(loc.getX()+0.5);
	    	loc.setZ(loc.getZ()+0.5);
	    	if (!extface.equals(BlockFace.DOWN)) {
	    		loc.setY(loc.getY()+1.0);
	    	}
	    	Item item = block.getWorld().dropItem(loc, new ItemStack( id, 1));
	    	BukkitPistonMain.debugbroadcast(item.getVelocity().toString());
			return true;
		}
		
		return false;
	}
	

	protected boolean blockIsReplaceable(int id) {
		if (id == Material.AIR.getId() ||
			id == Material.WATER.getId() ||
			id == Material.STATIONARY_WATER.getId() ||
			id == Material.LAVA.getId() ||
			id == Material.STATIONARY_LAVA.getId() ||
			id == Material.FIRE.getId() ||
			id == Material.CAKE_BLOCK.getId()
			) {
			return true;
		}
		
		return false;
	}
	
	protected boolean blockIsDestructible(int id) {
		if (id == Material.SAPLING.getId() ||
			id == Material.BED_BLOCK.getId() ||
			id == Material.YELLOW_FLOWER.getId() ||
			id == Material.RED_ROSE.getId() ||
			id == Material.BROWN_MUSHROOM.getId() ||
			id == Material.RED_MUSHROOM.getId() ||
			id == Material.TORCH.getId() ||
			id == Material.REDSTONE_WIRE.getId() ||
			id == Material.CROPS.getId() ||
			id == Material.SIGN_POST.getId() ||
			id == Material.WOODEN_DOOR.getId() ||
			id == Material.LADDER.getId() ||
			id == Material.RAILS.getId() ||
			id == Material.WALL_SIGN.getId() ||
			id == Material.LEVER.getId() ||
			id == Material.STONE_PLATE.getId() ||
			id == Material.IRON_DOOR_BLOCK.getId() ||
			id == Material.WOOD_PLATE.getId() ||
			id == Material.REDSTONE_TORCH_OFF.getId() ||
			id == Material.REDSTONE_TORCH_ON.getId() ||
			id == Material.STONE_BUTTON.getId() ||
			id == Material.CACTUS.getId() ||
			id == Material.SUGAR_CANE_BLOCK.getId() ||
			id == Material.DIODE_BLOCK_OFF.getId() ||
			id == Material.DIODE_BLOCK_ON.getId()
			) {
			return true;
		}
		return false;
	}
	
	/**
	 * Iron is listed so that a piston cannot push another piston's body or head.
	 */
	protected boolean blockIsImmoveable(int id) {	
		if (id == Material.BEDROCK.getId() ||
				id == Material.OBSIDIAN.getId() ||
				id == Material.MOB_SPAWNER.getId() ||
				id == Material.PORTAL.getId() ||
				id == Material.IRON_BLOCK.getId()
					) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a box from the first block in front of the body to end, and gives every entity inside
	 * a velocity of one unit along extface. Block coordinates are corners, so the high side is
	 * widened by 1.3 and the low side by 0.3. For UP, with body at y 64 and end at y 66, the box
	 * spans y 64.01 to 66.99.
	 */
	protected void pushEntities(Block end) {
		double ex, ey, ez;
		double sx, sy, sz;
		
		Block start = body.getFace(extface);
        sx = start.getX();
        sy = start.getY();
		sz = start.getZ();
        
		ex = end.getX();
        ey = end.getY();
		ez = end.getZ();
		
		if (ex < sx) { double tmp = ex; ex = sx; sx = tmp; }
		if (ey < sy) { double tmp = ey; ey = sy; sy = tmp; }
		if (ez < sz) { double tmp = ez; ez = sz; sz = tmp; }

		if (extface.equals(BlockFace.UP)) {
			sx -= 0.3; ex += 1.3;
			sy -= 0.99; ey += 0.99;
			sz -= 0.3; ez += 1.3;
		} else { 
			sx -= 0.3; ex += 1.3;
			sy -= 1.3; ey += 1.3;
			sz -= 0.3; ez += 1.3;			
		}
				
		for (Entity ent : this.body.getWorld().getEntities()) {
			Location loc = ent.getLocation();			
			if ((loc.getX() >= sx && loc.getX() <= ex) &&
				(loc.getY() >= sy && loc.getY() <= ey) &&
				(loc.getZ() >= sz && loc.getZ() <= ez)) {
				Vector vel = new Vector(extface.getModX(), extface.getModY(), extface.getModZ());
				ent.setVelocity(vel);
				
				if (ent instanceof LivingEntity) {
					Block aboveHitAgainst;
					Block hitAgainst; 
					// A living entity takes 10 damage when the block it is pushed into, or the one
					// above that, is neither destructible nor replaceable. When pushed down, those
					// are the third and second blocks below its position.
					if (extface.equals(BlockFace.DOWN)) {
						aboveHitAgainst = this.body.getWorld().getBlockAt(loc).getFace(BlockFace.DOWN).getFace(BlockFace.DOWN);
						hitAgainst = aboveHitAgainst.getFace(BlockFace.DOWN);
					} else { 
						hitAgainst = this.body.getWorld().getBlockAt(loc).getFace(extface);
						aboveHitAgainst = hitAgainst.getFace(BlockFace.UP);
					}
					if ((!blockIsDestructible(hitAgainst.getTypeId()) && !blockIsReplaceable(hitAgainst.getTypeId())) ||
						(!blockIsDestructible(aboveHitAgainst.getTypeId()) && !blockIsReplaceable(aboveHitAgainst.getTypeId()))) {
						LivingEntity livingEnt = (LivingEntity) ent;
						livingEnt.damage(10);
					}
				}
			}
		}
	}
	
	/**
	 * Example: with stone one block in front and air two in front, the scan stops at i == 1.
	 * shiftAway(1) moves the stone into the air spot and puts the iron head where the stone was.
	 * An immoveable block, or 16 blocks without a free spot, leaves the piston retracted.
	 */
	protected void extend() {
		if (extended) {
			contract();
		}
		if (dead) {
			return;
		}
		
		Block current = body;
		for (int i = 0; i < 16; i++) {
			current = current.getFace(extface);
			if (blockIsImmoveable(current.getTypeId())){
				return;
			}
			// destoryBlock has already dropped the item for a breakable block, so the shift may
			// overwrite it.
			if (destoryBlock(current)) {
				BukkitPistonMain.debugbroadcast("Found empty space at " + current.getX() + " " + current.getY() + " " + current.getZ());
				pushEntities(current);
				shiftAway(i);
				piston = body.getFace(extface);
				extended = true;
				synchronized (pistonBlocks) {
					pistonBlocks.put(piston,this);
				}
				// The update that calls extend still holds invalidated true, which would make
				// invalidate return early; resetting the flag first schedules a check on the next
				// tick.
				invalidated = false;
				invalidate();
				return;
			}
		}
		BukkitPistonMain.debugbroadcast("Piston Blocked");
	}
	
	
	/**
	 * Walks iCount + 1 blocks outward. Each block takes the id, data and container items of the
	 * block before it, and the first takes iron with data 0 as the new head. The last block,
	 * cleared by extend, is overwritten, and its old contents are not carried further.
	 */
	private void shiftAway(int iCount) {
		
		Block current = body;
		int lastId = Material.IRON_BLOCK.getId();
		byte lastData = 0;
		ItemStack[] lastItem = null;
		
		for (int j = 0; j <= iCount; j++) {
			BukkitPistonMain.debugbroadcast("extending");
			ItemStack[] currentItem = null;
			current = current.getFace(extface);
			byte currentData = current.getData();
			int currentId = current.getTypeId();
			
			{
				Block below = current.getFace(BlockFace.DOWN);
				// Sand or gravel pushed upward into open space is launched as a falling entity of its own
				// kind, and the shift stops there.
				if (lastId == Material.GRAVEL.getId() || lastId == Material.SAND.getId()) {
					if (extface.equals(BlockFace.UP) && blockIsReplaceable(current.getTypeId())) {
						WorldServer world = ((CraftWorld) body.getWorld()).getHandle();
						EntityFallingSand sand = new EntityFallingSand(world, current.getX() + 0.5, current.getY() + 0.5, current.getZ() + 0.5, lastId == Material.SAND.getId() ? Material.SAND.getId() : Material.GRAVEL.getId());
						sand.getBukkitEntity().setVelocity(new Vector(0,1,0));
			            world.a(sand);
			            return;
					}
					
					if (below.getTypeId() == Material.SNOW.getId()) {
						below.setType(Material.AIR);
					}
					
				}
				// A container is emptied whatever pushes it, sand and gravel included, so that its
				// items move with it.
				if (current.getState() instanceof ContainerBlock ) {
					Inventory inv = ((ContainerBlock)current.getState()).getInventory();
					int iSize = inv.getSize();
					ItemStack[] cbItems = inv.getContents();
					// Only type id and amount are copied, so each stack is rebuilt from those two
					// values; the source slots are emptied.
					currentItem = new ItemStack[iSize];
					for (int i = 0; i < iSize; i++) {
						if (cbItems[i] != null) {
							currentItem[i] = new ItemStack(cbItems[i].getTypeId(), cbItems[i].getAmount());
							inv.remove(cbItems[i]);
						}
					}
				}
			}

			current.setTypeId(lastId);
			current.setData(lastData);
			
			// The carried items go into the block just placed only if that block is a container in
			// its new spot.
			if (lastItem != null) {
				if (current.getState() instanceof ContainerBlock ) {
					((ContainerBlock)current.getState()).getInventory().setContents(lastItem);
				}
			}
			
			lastId = currentId;
			lastData = currentData;
			lastItem = currentItem;
		}
					

	}

	/**
	 * block is the part being broken. The other part is set to air here, while the broken one is
	 * left for the break to clear. Marking the piston dead stops any queued update from acting.
	 */
	public void remove(Block block) {
		synchronized(pistonBlocks) {
			if (extended) {
				pistonBlocks.remove(piston);
				if (!block.equals(piston)) {
					piston.setType(Material.AIR);
				}
			}
			if (!block.equals(body)) {
				body.setType(Material.AIR);
			}
			pistonBlocks.remove(body);
			dead = true;
			piston = null;
			body = null;
		}
	}
	

	/**
	 * Writes version 1, then a count, then one object per piston. Copying the map values into a
	 * HashSet removes duplicates: an extended piston appears under both body and head, so its two
	 * map entries give one saved object.
	 */
	public static void savePistons(ObjectOutputStream out) throws IOException {
		out.writeLong(1); // version
		synchronized(pistonBlocks) {
			Collection<PistonBlock> pistons = pistonBlocks.values();
			HashSet<PistonBlock> savelist = new HashSet<PistonBlock>();
			savelist.addAll(pistons);
			out.writeLong(savelist.size());
	
			BukkitPistonMain.debuglog("Writing " + savelist.size() + " pistons");
			Iterator<PistonBlock> iterator = savelist.iterator();
			while (iterator.hasNext()) {
				PistonBlock piston = iterator.next();
				if (piston.dead) {
					continue;
				}
				out.writeObject(piston);
			}
		}
	}
	
	/**
	 * Reads back what savePistons wrote, ignoring the version, and maps each piston under its body
	 * and, if still extended, under its head. An entry that fails with ClassNotFoundException is
	 * logged and skipped; any other exception propagates to the caller.
	 */
	public static void loadPistons(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readLong(); // version
		long count = in.readLong();
		
		BukkitPistonMain.debuglog("Loading " + count + " pistons");
		
		synchronized(pistonBlocks) {
			for (int i = 0; i < count; i++) {
				try {
					PistonBlock piston = (PistonBlock)in.readObject();
					pistonBlocks.put(piston.body, piston);
					if (piston.extended && piston.piston != null) {
							pistonBlocks.put(piston.piston, piston);
					}
				} catch (ClassNotFoundException cnfe) {
					BukkitPistonMain.server.getLogger().log(Level.WARNING, "Could not load piston: " + cnfe);
				}
			}
		}
	}
	
	/**
	 * Blocks are transient, so after extended and extface the body's coordinates and world name
	 * are stored for readObject.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeInt(body.getX());
		stream.writeInt(body.getY());
		stream.writeInt(body.getZ());
		stream.writeObject(body.getWorld().getName());
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException, InvalidClassException {
		stream.defaultReadObject();
		dead = false;
		invalidated = false;
		int x = stream.readInt();
		int y = stream.readInt();
		int z = stream.readInt();
		String worldName = (String)stream.readObject();
		
		World world = BukkitPistonMain.server.getWorld(worldName);
		if (world == null) {
			throw new ClassNotFoundException("World " + worldName + " not found");
		} 
		
		body = world.getBlockAt(x, y, z);
		// Thrown as ClassNotFoundException, which the stream raises only after reading past this
		// entry, so that loadPistons skips just this entry.
		if (body.getTypeId() != Material.IRON_BLOCK.getId()) {
			throw new ClassNotFoundException("Piston @" + x + ", " + y + "," + z + " removed");
		}
		// A head that is no longer iron makes the loaded piston retracted.
		if (extended) {
			piston = body.getFace(extface);
			if (piston.getTypeId() != Material.IRON_BLOCK.getId()) {
				piston = null;
				extended = false;
				BukkitPistonMain.debuglog("pistonerror");
			}
			BukkitPistonMain.debuglog("piston ext loaded");
		} else {
			BukkitPistonMain.debuglog("piston loaded");
		}

	}

}
