/*
 * Drives the compiled plugin end to end: each test builds a fresh world and server, loads the
 * plugin's classes, fires block, redstone, player and spawn events at it, and advances the
 * scheduler by hand with tick(). Assertions read the world's cells, entities and inventories, or
 * the piston that PistonBlock.GetPiston returns. Blocks move only on a later tick, so most tests
 * place, tick once, then check. Disabling the plugin writes plugins/BukkitPiston/save.bin, which
 * the restart test loads into a new server.
 */
package com.elbenix.redspider.bukkitPiston;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.ContainerBlock;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plugin as a server runs it: loaded from plugin.yml by the stand-in server, handed events, and
 * ticked. The tests play the host's part. Each test has its own world, as the piston registry is
 * shared.
 */
public class BukkitPistonTest {
	/**
	 * Bumped by every test so each world gets its own name (world0, world1, ...); the restart test
	 * also uses the current value to name its second world.
	 */
	private static int worlds;
	private World world;
	private Server server;
	private PluginManager pm;
	private JavaPlugin plugin;

	@Before
	public void enable() throws Exception {
		world = new CraftWorld("world" + worlds++);
		startServer(world);
	}

	@After
	public void disable() {
		// Runs after every test, including those that restarted the server, since startServer
		// replaces plugin and pm.
		pm.disablePlugin(plugin);
	}

	/**
	 * Replaces server, pm and plugin, so the helpers below then talk to the new server; ../classes
	 * is resolved against the working directory.
	 */
	private void startServer(World... worlds) throws Exception {
		server = new Server(worlds);
		pm = server.getPluginManager();
		plugin = pm.loadPlugin(new File("../classes"));
		pm.enablePlugin(plugin);
	}

	private Block block(int x, int y, int z) {
		return world.getBlockAt(x, y, z);
	}

	private Block place(Material type, Block block, Block against) {
		// The type is set before the event, so the listener already sees the new block.
		block.setType(type);
		pm.callEvent(new BlockPlaceEvent(block, against));
		return block;
	}

	private void breakBlock(Block block) {
		// Opposite order to place: the event fires while the cell still holds the broken type, and
		// only then does it turn to air.
		pm.callEvent(new BlockBreakEvent(block));
		block.setType(Material.AIR);
	}

	/** Places a piston at (0, 64, z) facing SOUTH (+x), then a lit torch under it, and lets a tick pass. */
	private PistonBlock pushSouth(int z) {
		// Placed against its +x neighbour, so it faces SOUTH; the torch below makes isBlockPowered
		// true.
		place(Material.IRON_BLOCK, block(0, 64, z), block(1, 64, z));
		place(Material.REDSTONE_TORCH_ON, block(0, 63, z), block(0, 62, z));
		// One tick lets the plugin act on the placements, so the piston is extended on return
		// unless something blocks it.
		server.getScheduler().tick();
		return PistonBlock.GetPiston(block(0, 64, z));
	}

	@Test
	public void enableAndDisablePrintTheVersionAndWriteTheSaveFile() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured only around the disable/enable pair and restored before asserting, so
		// a failing assert still prints to the console.
		System.setOut(new PrintStream(out, true));
		pm.disablePlugin(plugin);
		pm.enablePlugin(plugin);
		System.setOut(console);
		assertTrue(out.toString().contains("Unloading BukkitPiston 1.0"));
		assertTrue(out.toString().contains("Loading BukkitPiston 1.0"));
		assertTrue(new File("plugins/BukkitPiston/save.bin").isFile());
	}

	@Test
	public void placedIronFacesTheBlockItWasPlacedAgainst() {
		for (BlockFace face : BlockFace.values()) {
			// Bodies sit 10 cells apart along z so no body lands on another's neighbour: WEST
			// (ordinal 3) puts the body at z 30 and its neighbour at z 31.
			Block body = block(0, 64, 10 * face.ordinal());
			place(Material.IRON_BLOCK, body, body.getFace(face));
			assertEquals(face, PistonBlock.GetPiston(body).extface);
		}
	}

	@Test
	public void aTorchBesideExtendsItNextTickAndBreakingTheTorchRetractsIt() {
		place(Material.STONE, block(1, 64, 0), block(1, 63, 0));
		place(Material.IRON_BLOCK, block(0, 64, 0), block(1, 64, 0));
		// Beside the body at +z, not below, so isBlockPowered stays false and the power has to be
		// seen through the neighbouring torch.
		Block torch = place(Material.REDSTONE_TORCH_ON, block(0, 64, 1), block(0, 63, 1));
		// Still stone right after the placements: nothing moves before the tick.
		assertEquals(Material.STONE.getId(), block(1, 64, 0).getTypeId());
		server.getScheduler().tick();
		assertEquals(Material.IRON_BLOCK.getId(), block(1, 64, 0).getTypeId());
		assertEquals(Material.STONE.getId(), block(2, 64, 0).getTypeId());

		breakBlock(torch);
		server.getScheduler().tick();
		assertFalse(PistonBlock.GetPiston(block(0, 64, 0)).isExtended());
		assertEquals(Material.AIR.getId(), block(1, 64, 0).getTypeId());
		// Retraction leaves the pushed stone at x 2; only the head cell is cleared.
		assertEquals(Material.STONE.getId(), block(2, 64, 0).getTypeId());
	}

	@Test
	public void powerFromWireOrALeverIsSeenFromAnEdgeNeighbour() {
		// Powered wire beside it, placed.
		place(Material.IRON_BLOCK, block(0, 64, 0), block(1, 64, 0));
		block(0, 64, 1).setTypeId(Material.REDSTONE_WIRE.getId());
		// Any wire data above 0 reads as powered.
		block(0, 64, 1).setData((byte) 15);
		pm.callEvent(new BlockPlaceEvent(block(0, 64, 1), block(0, 63, 1)));
		// A lever that is on beside it, then a redstone change one step up a slope from it.
		place(Material.IRON_BLOCK, block(0, 64, 4), block(1, 64, 4));
		// The lever is set with no event of its own; the only event near this piston is the
		// redstone change at (1, 65, 4), which shares an edge with the body.
		block(0, 64, 5).setTypeId(Material.LEVER.getId());
		// Bit 8 is the lever's on flag.
		block(0, 64, 5).setData((byte) 8);
		pm.callEvent(new BlockRedstoneEvent(block(1, 65, 4)));
		server.getScheduler().tick();
		assertTrue(PistonBlock.GetPiston(block(0, 64, 0)).isExtended());
		assertTrue(PistonBlock.GetPiston(block(0, 64, 4)).isExtended());
	}

	@Test
	public void retractingLeavesAHeadThatWasReplaced() {
		pushSouth(0);
		// The head cell is overwritten while extended, and retraction is expected to leave that
		// stone in place.
		block(1, 64, 0).setType(Material.STONE);
		breakBlock(block(0, 63, 0));
		server.getScheduler().tick();
		assertFalse(PistonBlock.GetPiston(block(0, 64, 0)).isExtended());
		assertEquals(Material.STONE.getId(), block(1, 64, 0).getTypeId());
	}

	@Test
	public void pushesTheColumnAndTheCreaturesInFrontOfIt() {
		block(1, 64, 0).setType(Material.STONE);
		block(2, 64, 0).setType(Material.STONE);
		// Data 3 on the far stone is checked after the push, to show data travels with the block.
		block(2, 64, 0).setData((byte) 3);
		// The water cell is where the column ends; after the push the stone carrying data 3 stands
		// there.
		block(3, 64, 0).setType(Material.WATER);
		// At x 1.5 the creature is in the first pushed cell; the one at x 5.5 is beyond the column
		// and must stay still.
		LivingEntity pressed = new LivingEntity(new Location(world, 1.5, 64, 0.5));
		Entity beyond = new Entity(new Location(world, 5.5, 64, 0.5));
		world.getEntities().add(pressed);
		world.getEntities().add(beyond);
		assertTrue(pushSouth(0).isExtended());
		assertEquals(Material.IRON_BLOCK.getId(), block(1, 64, 0).getTypeId());
		assertEquals(Material.STONE.getId(), block(3, 64, 0).getTypeId());
		assertEquals(3, block(3, 64, 0).getData());
		// Velocity (1, 0, 0) is SOUTH's offset; health drops from 20 to 10.
		assertEquals("1.0,0.0,0.0", pressed.getVelocity().toString());
		assertEquals(10, pressed.getHealth());
		assertEquals("0.0,0.0,0.0", beyond.getVelocity().toString());
	}

	@Test
	public void destructibleBlocksDropAsTheirItems() {
		Material[] placed = { Material.REDSTONE_WIRE, Material.REDSTONE_TORCH_OFF, Material.DIODE_BLOCK_ON, Material.SAPLING,
			Material.WOODEN_DOOR, Material.IRON_DOOR_BLOCK, Material.WALL_SIGN, Material.BED_BLOCK, Material.CROPS, Material.SUGAR_CANE_BLOCK };
		Material[] dropped = { Material.REDSTONE, Material.REDSTONE_TORCH_ON, Material.DIODE, Material.SAPLING,
			Material.WOOD_DOOR, Material.IRON_DOOR, Material.SIGN, Material.BED, Material.SEEDS, Material.SUGAR_CANE };
		for (int i = 0; i < placed.length; i++) {
			block(1, 64, 3 * i).setType(placed[i]);
			assertTrue(pushSouth(3 * i).isExtended());
			// Each push adds exactly one entity, the drop, so the i-th entity belongs to the i-th
			// row; it lies at y 65, one above the row.
			Item item = (Item) world.getEntities().get(i);
			assertEquals(dropped[i].getId(), item.getItemStack().getTypeId());
			assertEquals(65.0, item.getLocation().getY(), 0);
		}
	}

	@Test
	public void anImmovableBlockOrSixteenFullCellsKeepItRetracted() {
		// Row 0: stone then obsidian, which stops the push. Row 3: stone fills x 1 to 16, sixteen
		// cells, so the push is refused and x 17 stays air.
		block(2, 64, 0).setType(Material.OBSIDIAN);
		block(1, 64, 0).setType(Material.STONE);
		for (int x = 1; x <= 16; x++) {
			block(x, 64, 3).setType(Material.STONE);
		}
		assertFalse(pushSouth(0).isExtended());
		assertFalse(pushSouth(3).isExtended());
		assertEquals(Material.STONE.getId(), block(1, 64, 0).getTypeId());
		assertEquals(Material.AIR.getId(), block(17, 64, 3).getTypeId());
	}

	@Test
	public void sandPushedUpIsLaunchedAndSnowUnderMovedSandIsCleared() {
		block(0, 65, 0).setType(Material.SAND);
		// Placed against the sand above it, so this piston faces UP.
		place(Material.IRON_BLOCK, block(0, 64, 0), block(0, 65, 0));
		place(Material.REDSTONE_TORCH_ON, block(0, 63, 0), block(0, 62, 0));
		server.getScheduler().tick();
		assertEquals(Material.IRON_BLOCK.getId(), block(0, 65, 0).getTypeId());
		assertEquals(Material.AIR.getId(), block(0, 66, 0).getTypeId());
		// The sand is not moved as a block: it becomes the only entity, launched with velocity (0,
		// 1, 0), and y 66 stays air.
		assertEquals(1, world.getEntities().size());
		assertEquals("0.0,1.0,0.0", world.getEntities().get(0).getVelocity().toString());

		block(1, 64, 3).setType(Material.GRAVEL);
		// The snow sits under the cell the gravel is pushed into, (2, 64, 3).
		block(2, 63, 3).setType(Material.SNOW);
		pushSouth(3);
		assertEquals(Material.GRAVEL.getId(), block(2, 64, 3).getTypeId());
		assertEquals(Material.AIR.getId(), block(2, 63, 3).getTypeId());
	}

	@Test
	public void chestsKeepTheirContentsWhenPushed() {
		for (int x = 1; x <= 2; x++) {
			// The type is set before the contents, because this World drops a cell's inventory
			// when its type changes.
			block(x, 64, 0).setType(Material.CHEST);
			((ContainerBlock) block(x, 64, 0).getState()).getInventory().setContents(new ItemStack[] { new ItemStack(x, 5) });
		}
		pushSouth(0);
		for (int x = 2; x <= 3; x++) {
			ItemStack[] items = ((ContainerBlock) block(x, 64, 0).getState()).getInventory().getContents();
			// The chest from x 1 held item id 1 and now stands at x 2, so each chest at x holds id
			// x - 1.
			assertEquals(x - 1, items[0].getTypeId());
			assertEquals(5, items[0].getAmount());
		}

		// A chest right behind sand is pushed with its contents too.
		block(1, 64, 3).setType(Material.SAND);
		block(2, 64, 3).setType(Material.CHEST);
		((ContainerBlock) block(2, 64, 3).getState()).getInventory().setContents(new ItemStack[] { new ItemStack(7, 5) });
		pushSouth(3);
		assertEquals(7, ((ContainerBlock) block(3, 64, 3).getState()).getInventory().getContents()[0].getTypeId());
	}

	@Test
	public void breakingTheBodyOrTheHeadRemovesTheWholePiston() {
		PistonBlock first = pushSouth(0);
		// Body broken: the head at x 1 turns to air and the registry hands out a different piston
		// for that cell.
		breakBlock(block(0, 64, 0));
		assertEquals(Material.AIR.getId(), block(1, 64, 0).getTypeId());
		assertNotSame(first, PistonBlock.GetPiston(block(1, 64, 0)));

		PistonBlock second = pushSouth(3);
		breakBlock(block(1, 64, 3));
		assertEquals(Material.AIR.getId(), block(0, 64, 3).getTypeId());
		assertNotSame(second, PistonBlock.GetPiston(block(0, 64, 3)));
	}

	@Test
	public void pistonsComeBackAfterARestartAndBrokenOnesAreSkipped() throws Exception {
		// Only the first server below is given this world.
		World gone = new CraftWorld("gone" + worlds);
		pm.disablePlugin(plugin);
		startServer(world, gone);
		pushSouth(0);
		// Placed against z 2, so this piston faces EAST, whose offset is z - 1.
		place(Material.IRON_BLOCK, block(0, 64, 3), block(0, 64, 2));
		pushSouth(6);
		pushSouth(9);
		Block elsewhere = gone.getBlockAt(0, 64, 0);
		place(Material.IRON_BLOCK, elsewhere, elsewhere.getFace(BlockFace.UP));
		pm.disablePlugin(plugin);
		// While the plugin is off, piston 6's head and piston 9's body are replaced by stone.
		block(1, 64, 6).setType(Material.STONE);
		block(0, 64, 9).setType(Material.STONE);

		// Built by hand rather than with startServer so the log handler is attached before enable,
		// when the save file is read and the warnings are logged.
		server = new Server(world);
		List<String> warnings = new ArrayList<String>();
		server.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) { warnings.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
		pm = server.getPluginManager();
		plugin = pm.loadPlugin(new File("../classes"));
		pm.enablePlugin(plugin);

		PistonBlock extended = PistonBlock.GetPiston(block(0, 64, 0));
		assertTrue(extended.isExtended());
		assertSame(extended, PistonBlock.GetPiston(block(1, 64, 0)));
		assertEquals(BlockFace.EAST, PistonBlock.GetPiston(block(0, 64, 3)).extface);
		// Piston 6 comes back, but retracted, since its head cell now holds stone.
		assertFalse(PistonBlock.GetPiston(block(0, 64, 6)).isExtended());
		assertTrue(warnings.toString(), warnings.toString().contains("World gone" + worlds + " not found"));
		assertTrue(warnings.toString(), warnings.toString().contains("Piston @0, 64,9 removed"));

		// The restored piston still answers power changes on the new server's scheduler.
		breakBlock(block(0, 63, 0));
		server.getScheduler().tick();
		assertFalse(extended.isExtended());
	}

	@Test
	public void aRightClickTurnsThePistonAndItPushesThatWay() {
		Block body = place(Material.IRON_BLOCK, block(0, 64, 0), block(1, 64, 0));
		// Set without an event; nothing moves until the tick below.
		block(0, 63, 0).setType(Material.REDSTONE_TORCH_ON);
		Player player = new Player(new Location(world, 0, 64, 2));
		pm.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, body, BlockFace.WEST));
		assertEquals(BlockFace.WEST, PistonBlock.GetPiston(body).extface);
		assertEquals(ChatColor.GRAY + "Piston orientation changed!", player.getMessages().get(0));
		server.getScheduler().tick();
		// After the turn the head goes to z 1, the WEST offset (0, 0, 1).
		assertEquals(Material.IRON_BLOCK.getId(), block(0, 64, 1).getTypeId());
	}

	@Test
	public void turningIsRefusedWhenExtendedOrTheSameFaceAndALeftClickDoesNothing() {
		Block extended = block(0, 64, 0);
		pushSouth(0);
		Block retracted = place(Material.IRON_BLOCK, block(0, 64, 3), block(1, 64, 3));
		Player player = new Player(new Location(world, 0, 64, 2));
		// Refused because it is extended; the next click picks the face it already has, and the
		// left click fails the listener's action check; none of them sends a message.
		pm.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, extended, BlockFace.UP));
		pm.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, retracted, BlockFace.SOUTH));
		pm.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, retracted, BlockFace.UP));
		assertEquals(BlockFace.SOUTH, PistonBlock.GetPiston(extended).extface);
		assertEquals(BlockFace.SOUTH, PistonBlock.GetPiston(retracted).extface);
		assertTrue(player.getMessages().isEmpty());
	}

	@Test
	public void spawningCreaturesAreSetOnFire() {
		LivingEntity creature = new LivingEntity(new Location(world, 0, 64, 0));
		pm.callEvent(new CreatureSpawnEvent(creature));
		assertEquals(10000, creature.getFireTicks());
	}
}
