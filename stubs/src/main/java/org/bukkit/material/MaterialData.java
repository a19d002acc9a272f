// Stand-in for the Minecraft server's API: the data of a block with no redstone meaning.
package org.bukkit.material;

public class MaterialData {
}
