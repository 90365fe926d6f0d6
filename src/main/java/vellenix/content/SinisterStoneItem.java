/*
 * A rare item that stacks to one, whose warp value depends on a LegacyActive flag in its tag, and
 * which refreshes a client view on every inventory tick.
 */
package vellenix.content;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import vellenix.client.SinisterStoneView;

public class SinisterStoneItem extends Item implements WarpingGear {
    public SinisterStoneItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    public static int legacyMetadata(ItemStack stack) {
        // Gives 1 only when the stack has a tag whose LegacyActive boolean is true, so warp is 1
        // for a plain stack and 0 once the flag is set.
        return stack.m_41782_() && stack.m_41783_().m_128471_("LegacyActive") ? 1 : 0;
    }

    @Override
    public int warp(ItemStack stack, Player player) {
        return legacyMetadata(stack) == 0 ? 1 : 0;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only when the level is client-side, so the server never calls the view update.
        if (level.f_46443_) SinisterStoneView.update(level, entity);
    }
}
