/*
 * Single-stack item that builds an eldritch altar and obelisk above the block it is used on. It
 * checks seven positions upward first, and only on the server side places the altar one block up,
 * the obelisk three up and segments from four to seven up.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ObeliskPlacerItem extends Item {
    public ObeliskPlacerItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // Only a use on the top face by a player goes ahead; any other use passes to normal
        // handling.
        if (context.m_43719_() != Direction.UP || context.m_43723_() == null) {
            return InteractionResult.PASS;
        }
        Level level = context.m_43725_();
        BlockPos base = context.m_8083_();
        Player player = context.m_43723_();
        // The hand swings before any check, so it swings even when the use later fails or passes.
        player.m_6674_(context.m_43724_());

        // At each height the permission checks run before the emptiness check, so the lowest
        // failing height decides the result. A position refused by any check gives FAIL. A
        // non-empty position at heights 1 to 6 gives PASS. Height 7 is checked for permission
        // only.
        for (int height = 1; height <= 7; height++) {
            BlockPos pos = base.m_6630_(height);
            if (level.m_151570_(pos) || !level.m_7966_(player, pos)
                    || !player.m_36204_(pos, Direction.UP, stack)) {
                return InteractionResult.FAIL;
            }
            if (height <= 6 && !level.m_46859_(pos)) {
                return InteractionResult.PASS;
            }
        }

        // Height 2 is never written, and the altar and obelisk placements leave it as the loop
        // found it.
        if (!level.f_46443_) {
            level.m_7731_(base.m_7494_(), TCEldritch.ALTAR.get().m_49966_(), 3);
            level.m_7731_(base.m_6630_(3), TCEldritch.OBELISK.get().m_49966_(), 3);
            for (int height = 4; height <= 7; height++) {
                level.m_7731_(base.m_6630_(height),
                        TCEldritch.OBELISK_SEGMENT.get().m_49966_(), 3);
            }
        }
        // The returned result depends on the f_46443_ flag, so each side gets a different success
        // value.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the aura node's creative translation key in italics.
        tooltip.add(Component.m_237115_("item.thaumcraft.aura_node.creative")
                .m_130940_(ChatFormatting.ITALIC));
    }
}
