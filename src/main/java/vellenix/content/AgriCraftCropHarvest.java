/*
 * Bridges to the AgriCraft crop API through reflection, so this code works whether or not that mod
 * is loaded. The nested Holder resolves the crop interface and its two methods once, on first use.
 * It yields empty if the mod is absent or the lookup fails. mature and harvest return empty when
 * the API is missing or the block entity is not a crop, and they rethrow reflection failures
 * unchecked.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModList;

import thaumcraft.api.golems.GolemCropRegistry;

final class AgriCraftCropHarvest {
    private record Api(Class<?> crop, Method mature, Method harvest) {}

    private static final class Holder {
        /**
         * Set when Holder is first touched; JVM class initialisation runs this once, even across
         * threads.
         */
        static final Optional<Api> API = load();

        private static Optional<Api> load() {
            if (!ModList.get().isLoaded("agricraft")) {
                return Optional.empty();
            }
            try {
                Class<?> crop = Class.forName("com.agricraft.agricraft.api.crop.AgriCrop");
                return Optional.of(new Api(
                        crop,
                        crop.getMethod("canBeHarvested"),
                        crop.getMethod("harvest", Consumer.class, LivingEntity.class)
                ));
            } catch (ReflectiveOperationException exception) {
                LogUtils.getLogger().warn("AgriCraft crop API unavailable", exception);
                return Optional.empty();
            }
        }
    }

    static Optional<Boolean> mature(ServerLevel level, BlockPos pos) {
        var entity = level.m_7702_(pos);
        // isInstance is false for a null block entity, so an empty position gives empty. Only a
        // Boolean.TRUE result counts as mature; null or any other value gives false.
        return Holder.API.filter(api -> api.crop.isInstance(entity)).map(api -> {
            try {
                return Boolean.TRUE.equals(api.mature.invoke(entity));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("AgriCraft maturity check failed", exception);
            }
        });
    }

    static Optional<Boolean> harvest(GolemCropRegistry.Context context) {
        var entity = context.level().m_7702_(context.pos());
        return Holder.API.filter(api -> api.crop.isInstance(entity)).map(api -> {
            // A crop the context does not allow at its position gives false rather than empty, so
            // it still counts as an AgriCraft crop that was not harvested.
            if (!context.allowed(context.pos())) {
                return false;
            }
            // Each stack AgriCraft hands back is popped as an item at the crop's position.
            Consumer<ItemStack> drops = stack ->
                    Block.m_49840_(context.level(), context.pos(), stack);
            try {
                return Boolean.TRUE.equals(api.harvest.invoke(entity, drops, context.player()));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("AgriCraft harvest failed", exception);
            }
        });
    }

    private AgriCraftCropHarvest() {}
}
