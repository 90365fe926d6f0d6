/*
 * Defines a bag item in three rarity tiers that rolls a loot table when used and drops the results
 * at the player's position. Kind holds per-tier data, and its path picks the table
 * thaumcraft:bags/<path>. The roll and the sound happen only on the server, while the stack
 * shrinks on both sides so client and server stay in step.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootBagItem extends Item {
    /**
     * This class reads only path and rarity; metadata and texture are kept for other code.
     */
    public enum Kind {
        COMMON(0, "common_loot_bag", "lootbag", Rarity.COMMON),
        UNCOMMON(1, "uncommon_loot_bag", "lootbagunc", Rarity.UNCOMMON),
        RARE(2, "rare_loot_bag", "lootbagrare", Rarity.RARE);

        public final int metadata;
        public final String path;
        public final String texture;
        public final Rarity rarity;

        Kind(int metadata, String path, String texture, Rarity rarity) {
            this.metadata = metadata;
            this.path = path;
            this.texture = texture;
            this.rarity = rarity;
        }
    }

    private final Kind kind;

    public LootBagItem(Kind kind) {
        // Bags stack to 16 and take their tier's rarity.
        super(new Properties().m_41487_(16).m_41497_(kind.rarity));
        this.kind = kind;
    }

    @Override
    public Rarity m_41460_(ItemStack stack) { return kind.rarity; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tc.lootbag"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Loot is rolled only on the server, which owns the loot tables and spawns the item
        // entities.
        if (!level.f_46443_) {
            ServerLevel serverLevel = (ServerLevel)level;
            // The parameters carry the player's position, the player as this entity, and the
            // player's luck, so luck-dependent table entries can apply.
            LootParams params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287239_(player.m_36336_())
                .m_287235_(LootContextParamSets.f_81411_);
            LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(ResourceLocation.parse("thaumcraft:bags/" + kind.path));
            for (ItemStack loot : table.m_287195_(params)) {
                level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), loot));
            }
            // With no excluded player, the coin sound is heard by everyone nearby, including the
            // user.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), TCSounds.COINS.get(), SoundSource.MASTER, 0.75F, 1.0F);
        }
        // One bag is used per click on both sides; the loot comes only from the server branch.
        stack.m_41774_(1);
        // Reports success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
