// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    protected FoodData f_36097_ = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int experienceLevel;
    public int f_36079_;
    public int f_36101_;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        if (profile != null && profile.getId() != null) f_19820_ = profile.getId();
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public GameProfile m_36316_() { return gameProfile; }
    public FoodData m_36324_() { return f_36097_; }
    public abstract boolean m_7500_();
    @Override public abstract boolean m_5833_();
    public boolean m_7578_() { return false; }
    @Override public HumanoidArm m_5737_() { return mainArm; }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }
    public boolean m_36326_() { return f_36097_.m_38721_() || abilities.f_35934_; }

    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) { return m_7197_(stack, false, traceItem); }
    /**
     * Returns null here instead of the item entity that Minecraft builds for the dropped stack.
     */
    public ItemEntity m_7197_(ItemStack stack, boolean randomly, boolean traceItem) { return null; }
    /**
     * Never restricts anything here, while Minecraft refuses block actions in spectator mode and,
     * without the right tool, in adventure mode.
     */
    public boolean m_36187_(Level level, BlockPos pos, GameType mode) { return false; }
    public boolean m_36204_(BlockPos pos, Direction side, ItemStack stack) { return abilities.f_35938_; }
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_5700_(Entity target) {}
    public void m_5704_(Entity target) {}
    public boolean m_7099_(Player other) { return true; }
    public void m_6756_(int xp) { f_36079_ += xp; }
    public void m_36399_(float exhaustion) { if (!abilities.f_35934_) f_36097_.m_38703_(exhaustion); }
    public void m_36246_(Stat<?> stat) {}
    public void m_36222_(ResourceLocation stat, int amount) {}
    public void m_5661_(Component message, boolean actionBar) {}
    public OptionalInt m_5893_(MenuProvider provider) { return OptionalInt.empty(); }
    public void m_6915_() { f_36096_ = f_36095_; }
    public void m_6885_() {}
    public Component m_7755_() { return Component.m_237113_(gameProfile == null ? "player" : gameProfile.getName()); }
    public double getBlockReach() { return m_7500_() ? 5.0D : 4.5D; }
    /**
     * Both overloads always allow reach here, while Forge's versions compare the distance with the
     * player's reach.
     */
    public boolean canReach(BlockPos pos, double padding) { return true; }
    public boolean canReach(Entity entity, double padding) { return true; }
    public Component getDisplayName() { return m_7755_(); }
    public boolean isCreative() { return m_7500_(); }
    public GameProfile getGameProfile() { return m_36316_(); }
    public Abilities getAbilities() { return m_150110_(); }
    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }
    public boolean mayUseItemAt(BlockPos pos, Direction side, ItemStack stack) { return m_36204_(pos, side, stack); }
}
