// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(Stream.empty());
    public interface Value { Collection<ItemStack> m_6223_(); JsonObject m_6544_(); }
    public static class ItemValue implements Value {
        private final ItemStack item;
        public ItemValue(ItemStack item) { this.item = item; }
        public Collection<ItemStack> m_6223_() { return Collections.singleton(item); }
        public JsonObject m_6544_() { JsonObject json = new JsonObject(); ResourceLocation key = ForgeRegistries.ITEMS.getKey(item.m_41720_()); json.addProperty("item", String.valueOf(key)); return json; }
    }
    public static class TagValue implements Value {
        private final TagKey<Item> tag;
        public TagValue(TagKey<Item> tag) { this.tag = tag; }
        public Collection<ItemStack> m_6223_() { List<ItemStack> out = new ArrayList<>(); for (Item item : ForgeRegistries.ITEMS.tags().getTag(tag)) out.add(new ItemStack(item)); return out; }
        public JsonObject m_6544_() { JsonObject json = new JsonObject(); json.addProperty("tag", String.valueOf(tag.f_203868_())); return json; }
    }
    private final Value[] values;
    @Nullable private ItemStack[] itemStacks;
    protected Ingredient(Stream<? extends Value> values) { this.values = values.toArray(Value[]::new); }
    public ItemStack[] m_43908_() { if (itemStacks == null) itemStacks = Arrays.stream(values).flatMap(v -> v.m_6223_().stream()).distinct().toArray(ItemStack[]::new); return itemStacks; }
    public boolean test(@Nullable ItemStack stack) { if (stack == null) return false; if (m_43947_()) return stack.m_41619_(); for (ItemStack s : m_43908_()) if (s.m_150930_(stack.m_41720_())) return true; for (Value v : values) if (v instanceof TagValue t && stack.m_204117_(t.tag)) return true; return false; }
    // On the network an ingredient is the stacks it matches.
    public void toNetwork(FriendlyByteBuf buf) { buf.m_236828_(Arrays.asList(m_43908_()), FriendlyByteBuf::m_130055_); }
    public static Ingredient fromNetwork(FriendlyByteBuf buf) { return m_43921_(buf.m_236838_(ArrayList::new, FriendlyByteBuf::m_130267_).stream()); }
    public JsonElement m_43942_() { if (values.length == 1) return values[0].m_6544_(); JsonArray array = new JsonArray(); for (Value v : values) array.add(v.m_6544_()); return array; }
    public boolean m_43947_() { return values.length == 0; }
    public boolean isEmpty() { return m_43947_(); }
    public static Ingredient m_43938_(Stream<? extends Value> values) { Ingredient i = new Ingredient(values); return i.values.length == 0 ? f_43901_ : i; }
    public static Ingredient m_43929_(ItemLike... items) { return m_43921_(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemLike... items) { return m_43929_(items); }
    public static Ingredient m_43921_(Stream<ItemStack> stacks) { return m_43938_(stacks.filter(s -> !s.m_41619_()).map(ItemValue::new)); }
    public static Ingredient m_204132_(TagKey<Item> tag) { return m_43938_(Stream.of(new TagValue(tag))); }
    public static Ingredient of(TagKey<Item> tag) { return m_204132_(tag); }
    public static Ingredient m_43917_(@Nullable JsonElement json) { return m_288218_(json, true); }
    /**
     * The allowEmpty flag is ignored here, so an empty array always gives the empty ingredient.
     * Minecraft throws a JsonSyntaxException for an empty array when allowEmpty is false.
     */
    public static Ingredient m_288218_(@Nullable JsonElement json, boolean allowEmpty) { if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null"); if (json.isJsonObject()) return m_43938_(Stream.of(m_43919_(json.getAsJsonObject()))); List<Value> out = new ArrayList<>(); for (JsonElement e : json.getAsJsonArray()) out.add(m_43919_(e.getAsJsonObject())); return m_43938_(out.stream()); }
    /**
     * Here an unknown item id gives an ingredient of the empty stack, and so does an object with
     * neither "tag" nor "item"; an object with both keys is read as a tag. Minecraft throws a
     * JsonSyntaxException in all three cases.
     */
    public static Value m_43919_(JsonObject json) { if (json.has("tag")) return new TagValue(ItemTags.create(ResourceLocation.parse(json.get("tag").getAsString()))); Item item = json.has("item") ? ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(json.get("item").getAsString())) : null; return new ItemValue(item == null ? ItemStack.f_41583_ : new ItemStack(item)); }
}
