/*
 * JSON-defined crafting recipe that turns exactly one label plus at most one source item into the
 * result. A source must be a `StoredAspectItem` holding exactly one aspect whose total equals
 * `source_amount`. The result then stores that aspect at amount zero. `phial` holds the grid check
 * shared by matching and assembly. The network serializer ships the retained JSON text and
 * rebuilds the recipe from it.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import vellenix.aspect.AspectAmounts;

public class JarLabelRecipe extends CustomRecipe {
    /**
     * `definition` is a deep copy, so the text sent to clients is unaffected by later edits to the
     * caller's JSON.
     */
    private final JsonObject definition;private final Ingredient label;private final Ingredient source;private final ItemStack output;private final int sourceAmount;
    /**
     * All four keys are required. A missing `source_amount` makes Gson's `get` return null, and
     * `getAsInt` then throws.
     */
    public JarLabelRecipe(ResourceLocation id,JsonObject json){super(id,CraftingBookCategory.MISC);definition=json.deepCopy();label=Ingredient.m_43917_(json.get("label"));source=Ingredient.m_43917_(json.get("source"));output=ShapedRecipe.m_151274_(json.getAsJsonObject("result"));sourceAmount=json.get("source_amount").getAsInt();}
    /**
     * Returns null for no match, `EMPTY` for a lone label, or the source stack. Any slot matching
     * neither ingredient rejects the grid. The label test runs first, so an item matching both
     * counts as a label. Example: a label with two sources gives `sources` equal to 2, so null.
     */
    private ItemStack phial(CraftingContainer grid){int labels=0,sources=0;ItemStack match=ItemStack.f_41583_;for(int i=0;i<grid.m_6643_();i++){ItemStack stack=grid.m_8020_(i);if(stack.m_41619_())continue;if(label.test(stack))labels++;else if(source.test(stack)){sources++;match=stack;}else return null;}if(labels!=1||sources>1)return null;
        // With `source_amount` 10, a source holding 10 of one aspect passes. A total of 10 split
        // over two aspects fails the size check, and 8 of one aspect fails the total.
        if(sources==1){if(!(match.m_41720_()instanceof StoredAspectItem item))return null;var stored=item.storedAspects(match);if(stored.size()!=1||stored.total()!=sourceAmount)return null;}return match;}
    public boolean matches(CraftingContainer grid,Level level){return phial(grid)!=null;}
    /**
     * A lone label yields a plain copy of the output. The cast to `StoredAspectItem` holds because
     * `phial` returns a non-empty stack only after that type check.
     */
    public ItemStack assemble(CraftingContainer grid,RegistryAccess access){ItemStack phial=phial(grid);if(phial==null)return ItemStack.f_41583_;ItemStack result=output.m_41777_();if(!phial.m_41619_()&&result.m_41720_()instanceof StoredAspectItem item)item.setStoredAspects(result,new AspectAmounts().add(((StoredAspectItem)phial.m_41720_()).storedAspects(phial).aspects().get(0),0));return result;}
    /**
     * Every slot whose stack matches `source` leaves a one-count copy of it behind, so the source
     * is returned rather than used up, while labels are consumed.
     */
    public NonNullList<ItemStack>getRemainingItems(CraftingContainer grid){NonNullList<ItemStack>items=NonNullList.m_122780_(grid.m_6643_(),ItemStack.f_41583_);for(int i=0;i<grid.m_6643_();i++)if(source.test(grid.m_8020_(i))){ItemStack copy=grid.m_8020_(i).m_41777_();copy.m_41764_(1);items.set(i,copy);}return items;}
    /**
     * Any grid with at least one slot qualifies, since placement is checked by content, not shape.
     */
    @Override public boolean m_8004_(int width,int height){return width*height>=1;}
    @Override public RecipeSerializer<?>m_7707_(){return TCArcane.JAR_LABEL_SERIALIZER.get();}
    /**
     * These three overrides cast the container and delegate to the typed methods above.
     */
    @Override public NonNullList m_7457_(Container container){return getRemainingItems((CraftingContainer)container);}
    @Override public ItemStack m_5874_(Container container,RegistryAccess access){return assemble((CraftingContainer)container,access);}
    @Override public boolean m_5818_(Container container,Level level){return matches((CraftingContainer)container,level);}

    public static class Serializer implements RecipeSerializer<JarLabelRecipe>{
        @Override public JarLabelRecipe m_6729_(ResourceLocation id,JsonObject json){return new JarLabelRecipe(id,json);}
        /**
         * Reading parses the JSON string written below back into a full recipe, so both sides
         * build it through the same constructor.
         */
        @Override public JarLabelRecipe m_8005_(ResourceLocation id,FriendlyByteBuf buffer){return m_6729_(id,JsonParser.parseString(buffer.m_130277_()).getAsJsonObject());}
        @Override public void m_6178_(FriendlyByteBuf buffer,JarLabelRecipe recipe){buffer.m_130070_(recipe.definition.toString());}
    }
}
