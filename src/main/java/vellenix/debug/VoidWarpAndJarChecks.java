/*
 * Provides a self-test for two equipment and block rules. Every void-tier tool and every void
 * armor or robe item must give a positive warp modifier only in its own slot, with none in the
 * offhand. Every essentia jar block must report its visual source point at the jar mouth and keep
 * a full-height collision box. The jar checks swap block states at one fixed position inside a
 * snapshot that is restored afterwards. Each failure throws IllegalStateException with a message
 * naming the offending item or block.
 */
package vellenix.debug;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.EssentiaJarBlock;
import vellenix.content.EssentiaSources;
import vellenix.content.TCAttributes;
import vellenix.content.VoidArmorItem;
import vellenix.content.VoidRobeArmorItem;
import vellenix.content.VoidToolTier;

public class VoidWarpAndJarChecks {
    public static int verify(CommandSourceStack source) {
        int equipment = 0;
        int jars = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            // Tools are recognised by their tier, and armor by the two void armor classes, so each
            // registered item is tested once.
            boolean tool = item instanceof TieredItem tiered && tiered.m_43314_() == VoidToolTier.INSTANCE;
            if (!(tool || item instanceof VoidArmorItem || item instanceof VoidRobeArmorItem)) continue;
            var stack = new ItemStack(item);
            require(stack.m_41638_(EquipmentSlot.OFFHAND).get(TCAttributes.WARP.get()).isEmpty(), "Offhand warp: " + ForgeRegistries.ITEMS.getKey(item));
            // Armor is checked in its own armor slot and everything else in the main hand.
            EquipmentSlot slot = item instanceof ArmorItem armor ? armor.m_40402_() : EquipmentSlot.MAINHAND;
            require(stack.m_41638_(slot).get(TCAttributes.WARP.get()).stream().anyMatch(m -> m.m_22218_() > 0), "Equipped warp lost: " + ForgeRegistries.ITEMS.getKey(item));
            equipment++;
        }
        // The count is a floor, so registering more void items still passes while losing any of
        // the expected ones fails.
        require(equipment >= 12, "Void equipment coverage incomplete");

        // Jar checks run on a scratch block whose original state is restored afterwards.
        var level = source.m_81372_();
        var pos = new BlockPos(128, 200, 128);
        // The chunk at the fixed position is loaded before the snapshot, so the snapshot and the
        // block writes act on a loaded chunk.
        level.m_46745_(pos);
        var backup = BlockSnapshot.create(level.m_46472_(), level, pos);
        try {
            for (Block block : ForgeRegistries.BLOCKS) {
                if (!(block instanceof EssentiaJarBlock)) continue;
                // Flag 2 sends the change to clients without neighbour updates, and each jar's
                // default state replaces the previous one in turn.
                level.m_7731_(pos, block.m_49966_(), 2);
                Vec3 origin = EssentiaSources.visualOrigin(level, pos);
                // X and z must be exactly the block centre, while y must sit 0.885 above the block
                // floor within 1e-8 to absorb floating-point error.
                require(origin.f_82479_ == pos.m_123341_() + .5 && origin.f_82481_ == pos.m_123343_() + .5 && Math.abs(origin.f_82480_ - pos.m_123342_() - .885) < 1.0E-8, "Jar mouth origin: " + ForgeRegistries.BLOCKS.getKey(block));
                require(level.m_8055_(pos).m_60812_(level, pos).m_83297_(Direction.Axis.Y) == 1.0, "Jar collision rule changed unexpectedly");
                jars++;
            }
            // A non-jar block at the same spot must report the plain block centre, which shows the
            // mouth offset applies to jars only.
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
            require(EssentiaSources.visualOrigin(level, pos).equals(pos.m_252807_()), "Non-jar source origin changed");
        } finally {
            // Restoring in finally puts the original block back even when a check throws partway
            // through the loop.
            backup.restore(true, false);
        }
        require(jars >= 2, "Normal and void jars not checked");
        String result = "0918_1 passed: " + equipment + " void equipment items, no offhand warp; equipped warp preserved; " + jars + " jar origins at model mouth; collision and other origins unchanged.";
        source.m_288197_(() -> Component.m_237113_(result), false);
        return 1;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
