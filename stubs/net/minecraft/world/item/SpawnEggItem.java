// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<? extends Mob>, SpawnEggItem> BY_ID = new HashMap<>();
    private final int backgroundColor;
    private final int highlightColor;
    private final EntityType<?> defaultType;
    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) { super(properties); this.defaultType = type; this.backgroundColor = backgroundColor; this.highlightColor = highlightColor; if (type != null) BY_ID.put(type, this); }
    /**
     * Always passes here; Minecraft's egg spawns its mob at the clicked block.
     */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /**
     * Only hands back the held stack; Minecraft's egg can also spawn into water.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    @Nullable public static SpawnEggItem m_43213_(@Nullable EntityType<?> type) { return BY_ID.get(type); }
    protected EntityType<?> getDefaultType() { return defaultType; }
}
