// The host's part, played by hand on the stand-in server in stubs/: it loads target/BukkitPiston.jar,
// places a piston and a torch, lets ticks pass, and restarts the server. Run it after the build:
//   java -cp stubs/target/classes example/PistonExample.java
import java.io.File;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class PistonExample {
	public static void main(String[] args) throws Exception {
		// Deleting is a no-op when the file is absent, so the first enable always starts empty.
		new File("plugins/BukkitPiston/save.bin").delete(); // start with no saved pistons
		World world = new CraftWorld("world");
		Server server = new Server(world);
		PluginManager pm = server.getPluginManager();
		JavaPlugin plugin = pm.loadPlugin(new File("target/BukkitPiston.jar"));
		pm.enablePlugin(plugin);

		// Stone in front of the piston, so the row shows it pushed from x = 1 to x = 2.
		world.getBlockAt(1, 64, 0).setType(Material.STONE);
		Block piston = world.getBlockAt(0, 64, 0);
		piston.setType(Material.IRON_BLOCK);
		// Placed against the stone at x = 1, the piston faces SOUTH (+x).
		pm.callEvent(new BlockPlaceEvent(piston, world.getBlockAt(1, 64, 0)));
		Block torch = world.getBlockAt(0, 64, 1);
		torch.setType(Material.REDSTONE_TORCH_ON);
		// The torch beside the piston takes effect only after a tick, hence the tick before
		// printing.
		pm.callEvent(new BlockPlaceEvent(torch, world.getBlockAt(0, 63, 1)));
		server.getScheduler().tick();
		printRow("torch placed", world);

		// The break event comes before the cell turns to air, as on a server.
		pm.callEvent(new BlockBreakEvent(torch));
		torch.setType(Material.AIR);
		server.getScheduler().tick();
		printRow("torch broken", world);
		pm.disablePlugin(plugin);

		// A fresh server with the same world: the piston comes back from save.bin, still facing the stone.
		Server restarted = new Server(world);
		pm = restarted.getPluginManager();
		plugin = pm.loadPlugin(new File("target/BukkitPiston.jar"));
		pm.enablePlugin(plugin);
		// The plugin only sees events, so the torch is placed again through a place event.
		torch.setType(Material.REDSTONE_TORCH_ON);
		pm.callEvent(new BlockPlaceEvent(torch, world.getBlockAt(0, 63, 1)));
		restarted.getScheduler().tick();
		printRow("restarted, torch placed", world);
		pm.disablePlugin(plugin);
	}

	/** Prints the cells x = 0 to 3 of the piston's row, as the world holds them. */
	static void printRow(String when, World world) {
		StringBuilder row = new StringBuilder(when + ":");
		for (int x = 0; x <= 3; x++) {
			int id = world.getBlockAt(x, 64, 0).getTypeId();
			// A linear search by id; a cell whose id matches no Material prints nothing.
			for (Material material : Material.values()) {
				if (material.getId() == id) {
					row.append(' ').append(material);
				}
			}
		}
		System.out.println(row);
	}
}
