/*
 * Makes alumentum a furnace fuel and a throwable item. Using it spends one item unless the
 * player's m_150110_().f_35937_ flag is set, plays a throw sound and launches an AlumentumEntity
 * from the player. setup registers a dispenser behaviour so that dispensers fire the same
 * projectile, without an owner.
 */
package vellenix.content;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public class AlumentumItem extends Item implements StoredAspectItem {
    public AlumentumItem() {
        super(new Item.Properties());
    }

    @Override
    public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        // 6400 ticks of burn time, which is 320 seconds at 20 ticks per second.
        return 6400;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // Pitch is 0.4 divided by a random value between 0.8 and 1.2. A random draw of 0 gives
        // 0.5, and draws near 1 approach 0.4 / 1.2, about 0.333.
        level.m_6269_(player, player, SoundEvents.f_11687_, SoundSource.PLAYERS, 0.3F,
                0.4F / (level.f_46441_.m_188501_() * 0.4F + 0.8F));
        // Only one side spawns the entity. The sound and the stack change above run on both sides.
        if (!level.f_46443_) {
            level.m_7967_(new AlumentumEntity(level, player));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    public static void setup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread rather than on the parallel setup
        // thread.
        event.enqueueWork(() -> DispenserBlock.m_52672_(TCItems.ALUMENTUM.get(),
                new AbstractProjectileDispenseBehavior() {
                    @Override
                    protected Projectile m_6895_(Level level, Position position, ItemStack stack) {
                        // Dispensed projectiles have no owner and start at the position the
                        // behaviour passes in.
                        AlumentumEntity projectile = new AlumentumEntity(TCEntities.ALUMENTUM.get(), level);
                        projectile.m_6034_(position.m_7096_(), position.m_7098_(), position.m_7094_());
                        return projectile;
                    }

                    @Override
                    protected void m_6823_(BlockSource source) {
                        // Replaces the behaviour's sound step with level event 1009 at the
                        // dispenser's position.
                        source.m_7727_().m_46796_(1009, source.m_7961_(), 0);
                    }
                }));
    }
}
