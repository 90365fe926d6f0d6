// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
    public enum Row { TOP, BOTTOM }
    @FunctionalInterface public interface DisplayItemsGenerator { void m_257865_(ItemDisplayParameters parameters, Output output); }
    public record ItemDisplayParameters(FeatureFlagSet f_268709_, boolean f_268429_, HolderLookup.Provider f_268485_) { }
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);
        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }
    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> { };
        public Builder m_257941_(Component title) { this.displayName = title; return this; }
        public Builder title(Component title) { return m_257941_(title); }
        public Builder m_257737_(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }
        public Builder icon(Supplier<ItemStack> icon) { return m_257737_(icon); }
        public Builder m_257501_(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { return m_257501_(generator); }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
        public CreativeModeTab build() { return m_257652_(); }
    }
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private Collection<ItemStack> displayItems = new ArrayList<>();
    private Set<ItemStack> displayItemsSearchTab = new LinkedHashSet<>();
    protected CreativeModeTab(Builder builder) { this.displayName = builder.displayName; this.iconGenerator = builder.iconGenerator; this.displayItemsGenerator = builder.displayItemsGenerator; }
    public static Builder builder() { return new Builder(); }
    /**
     * Adds every stack it is given, whereas Minecraft throws when a stack's count is not one or
     * the same stack is added twice to the parent tab; Forge's contents event is not fired either.
     */
    public void m_269498_(ItemDisplayParameters parameters) { List<ItemStack> parent = new ArrayList<>(); Set<ItemStack> search = new LinkedHashSet<>(); displayItemsGenerator.m_257865_(parameters, (stack, visibility) -> { if (visibility != TabVisibility.SEARCH_TAB_ONLY) parent.add(stack); if (visibility != TabVisibility.PARENT_TAB_ONLY) search.add(stack); }); this.displayItems = parent; this.displayItemsSearchTab = search; }
    public Collection<ItemStack> m_260957_() { return displayItems; }
    public Collection<ItemStack> m_261235_() { return displayItemsSearchTab; }
}
