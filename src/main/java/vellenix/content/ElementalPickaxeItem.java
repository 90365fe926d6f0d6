/*
 * Makes a pickaxe whose hits call m_20254_(2) on targets. Using it on a block costs 5 durability,
 * scans the area around the clicked block with ElementalProspecting, and sends the marks to that
 * player only.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import vellenix.network.ElementalProspectingPacket;
import vellenix.network.TCNetwork;

public class ElementalPickaxeItem extends PickaxeItem implements RepairableItem {
    public ElementalPickaxeItem() {
        super(ElementalToolTier.INSTANCE, 1, -2.8F, new Item.Properties().m_41497_(Rarity.RARE));
    }

    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // This runs on the server only. Player targets are affected only when the server's
        // m_129799_ allows it; all other targets always are. The normal attack handling still runs
        // afterwards.
        if (!player.m_9236_().f_46443_ && (!(target instanceof Player) || player.m_20194_() != null && player.m_20194_().m_129799_())) {
            target.m_20254_(2);
        }
        return super.onLeftClickEntity(stack, player, target);
    }

    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }

        // Durability is charged before the side check, so it is taken on both sides, even where no
        // scan is sent.
        context.m_43722_().m_41622_(5, player, owner -> owner.m_21190_(context.m_43724_()));
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!level.f_46443_) {
            level.m_5594_(null, pos, TCSounds.WAND_FAIL.get(), SoundSource.BLOCKS, 0.2F, 0.2F + level.f_46441_.m_188501_() * 0.2F);
            if (player instanceof ServerPlayer serverPlayer) {
                // The packet carries the dimension id, the clicked position and the scan marks,
                // whose offsets are relative to that position.
                TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new ElementalProspectingPacket(level.m_46472_().m_135782_(), pos, ElementalProspecting.scan(serverPlayer.m_284548_(), pos)));
            }
        } else {
            player.m_6674_(context.m_43724_());
        }
        // The result is PASS even after a scan has been sent.
        return InteractionResult.PASS;
    }
}
