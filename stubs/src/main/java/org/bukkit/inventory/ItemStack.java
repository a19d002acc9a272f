// Stand-in for the Minecraft server's API: a stack of items, equal by id and amount.
package org.bukkit.inventory;

public class ItemStack {
	private final int typeId, amount;

	public ItemStack(int typeId, int amount) {
		this.typeId = typeId;
		this.amount = amount;
	}

	public int getTypeId() { return typeId; }
	public int getAmount() { return amount; }

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && ((ItemStack) o).typeId == typeId && ((ItemStack) o).amount == amount;
	}

	@Override
	public int hashCode() {
		return typeId * 31 + amount;
	}
}
