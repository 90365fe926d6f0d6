// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientboundUpdateRecipesPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final List<Recipe<?>> recipes;
    public ClientboundUpdateRecipesPacket(Collection<Recipe<?>> recipes) { this.recipes = new ArrayList<>(recipes); }
    public ClientboundUpdateRecipesPacket(FriendlyByteBuf buf) { this.recipes = buf.m_236838_(ArrayList::new, ClientboundUpdateRecipesPacket::fromNetwork); }
    public List<Recipe<?>> m_133644_() { return recipes; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_236828_(recipes, ClientboundUpdateRecipesPacket::toNetwork); }
    private static Recipe<?> fromNetwork(FriendlyByteBuf buf) {
        ResourceLocation type = buf.m_130281_(); ResourceLocation id = buf.m_130281_();
        RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(type);
        if (serializer == null) throw new IllegalArgumentException("Unknown recipe serializer " + type);
        return serializer.m_8005_(id, buf);
    }
    @SuppressWarnings("unchecked")
    private static <T extends Recipe<?>> void toNetwork(FriendlyByteBuf buf, T recipe) {
        buf.m_130085_(ForgeRegistries.RECIPE_SERIALIZERS.getKey(recipe.m_7707_()));
        buf.m_130085_(recipe.m_6423_());
        ((RecipeSerializer<T>) recipe.m_7707_()).m_6178_(buf, recipe);
    }
}
