/*
 * Tests that repeating a remembered infusion takes the center and component items from the
 * player's inventory and puts them on the pedestals, even when every inventory slot is full. A
 * server-backed level holds one registered recipe, the matrix, a center pedestal, one side
 * pedestal and four pillars.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** Repeating an infusion: the remembered layout is refilled from the player's inventory (the infusion itself needs a live world). */
class InfusionRepeatTest {
    private static final BlockPos MATRIX = new BlockPos(0, 66, 0);

    @BeforeAll
    static void registries() { TestMod.load(); }

    @Test
    void aFullInventorySwapsAForeignCenterWhenTakingTheRememberedOneFreesItsSlot() {
        TestLevel level = TestLevel.withServer();
        ResourceLocation id = new ResourceLocation("thaumcraft", "test_repeat");
        // The recipe needs an iron ingot center and one diamond, and has no research, instability
        // or aspects.
        level.recipes.m_44024_(List.of(new InfusionRecipe.Serializer().m_6729_(id, JsonParser.parseString("""
                {"research": "", "instability": 0, "aspects": {}, "center": {"ingredient": {"item": "minecraft:iron_ingot"}},
                 "components": [{"ingredient": {"item": "minecraft:diamond"}}], "result": {"item": "minecraft:gold_ingot"}}""").getAsJsonObject())));
        InfusionMatrixBlockEntity matrix = level.add(new InfusionMatrixBlockEntity(MATRIX, TCArcane.INFUSION_MATRIX.get().m_49966_()));
        // The center pedestal sits two blocks below the matrix, and the side one three blocks east
        // of that.
        ArcanePedestalBlockEntity center = level.add(new ArcanePedestalBlockEntity(MATRIX.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_()));
        ArcanePedestalBlockEntity side = level.add(new ArcanePedestalBlockEntity(MATRIX.m_7918_(3, -2, 0), TCArcane.ARCANE_PEDESTAL.get().m_49966_()));
        // Pillars fill the four diagonal corners two blocks below the matrix.
        for (int x : new int[] { -1, 1 }) for (int z : new int[] { -1, 1 })
            level.states.put(MATRIX.m_7918_(x, -2, z), TCArcane.INFUSION_PILLAR.get().m_49966_());
        // The center starts with an item the remembered layout does not ask for.
        center.setFromInfusion(new ItemStack(Items.f_42398_));
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "infuser"));
        player.m_6034_(1, 66, 0);
        // Every slot is taken: the one iron ingot, the one diamond and full stacks of gold.
        List<ItemStack> inventory = player.m_150109_().f_35974_;
        for (int i = 0; i < inventory.size(); i++) inventory.set(i, new ItemStack(Items.f_42417_, 64));
        inventory.set(0, new ItemStack(Items.f_42416_));
        inventory.set(1, new ItemStack(Items.f_42415_));
        InfusionRepeat repeat = new InfusionRepeat(id, new ItemStack(Items.f_42416_),
                List.of(new InfusionRepeat.Entry(side.m_58899_(), new ItemStack(Items.f_42415_))));

        // Taking the iron ingot from slot 0 frees that slot, so the displaced center item goes
        // there, and taking the one diamond leaves slot 1 empty.
        assertTrue(repeat.place(matrix, player));
        assertTrue(center.m_8020_(0).m_150930_(Items.f_42416_));
        assertTrue(side.m_8020_(0).m_150930_(Items.f_42415_));
        assertTrue(inventory.get(0).m_150930_(Items.f_42398_));
        assertTrue(inventory.get(1).m_41619_());
    }
}
