// Stand-in for Forge's net.minecraftforge.items.wrapper.PlayerMainInvWrapper: only what this mod calls, with plain bodies.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;

/**
 * Has no insert override here, while Forge's also sets the pickup pop animation on the client.
 */
public class PlayerMainInvWrapper extends RangedWrapper {
    private final Inventory inventoryPlayer;
    public PlayerMainInvWrapper(Inventory inv) { super(new InvWrapper(inv), 0, inv.f_35974_.size()); inventoryPlayer = inv; }
}
