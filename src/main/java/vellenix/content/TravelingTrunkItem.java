/*
 * Spawns a traveling trunk entity from a packed item, on the server only. The entity is placed
 * next to the clicked face and owned by the player's profile name. It takes the stack's custom
 * name and the upgrade and inventory from the stack's tag. The stack shrinks by one once the level
 * accepts the entity, unless f_35937_ is set.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.TravelingTrunkItemRenderer;

/**
 * Packed traveling trunk. Used on a block it unpacks into a trunk owned by the player, keeping the
 * name, upgrade and stored inventory the item was packed with.
 */
public class TravelingTrunkItem extends Item {
    public TravelingTrunkItem(Item.Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        if (player == null) return InteractionResult.PASS;
        // The client returns SUCCESS without spawning anything; only the server builds the entity.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        BlockPos place = context.m_8083_().m_121945_(context.m_43719_());
        TravelingTrunkEntity trunk = TCEntities.TRAVELING_TRUNK.get().m_20615_(level);
        if (trunk == null) return InteractionResult.FAIL;
        // Centred in x and z on the target block, with yaw turned 180 from the player's.
        trunk.m_7678_(place.m_123341_() + 0.5D, place.m_123342_(), place.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        trunk.ownerName(player.m_36316_().getName());
        if (stack.m_41788_()) trunk.m_6593_(stack.m_41786_());
        CompoundTag tag = stack.m_41783_();
        // With no tag the trunk keeps its defaults. A tag lacking "inventory" gives an empty list
        // of type 10.
        if (tag != null) {
            if (tag.m_128441_("upgrade")) trunk.upgrade(tag.m_128445_("upgrade"));
            trunk.loadInventory(tag.m_128437_("inventory", 10));
        }
        // A refused entity returns FAIL and leaves the stack untouched.
        if (!level.m_7967_(trunk)) return InteractionResult.FAIL;
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return TravelingTrunkItemRenderer.instance();
            }
        });
    }
}
