/*
 * Builds a server-backed TestLevel, adds one shapeless arcane recipe decoded from inline JSON, and
 * places a workbench whose wand slot first holds an empty wand. A menu over the table is opened
 * for a player. While the wand lacks vis, the menu still reports the recipe's cost and preview,
 * but the output slot is empty. Swapping in a charged wand and refreshing fills the output. Taking
 * it is then checked against the wand's charge, the used and kept inputs, and the cleared cost.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** Arcane crafting: an arcane recipe's output shows only while the table's wand can pay its vis, and taking it debits the wand once. */
class ArcaneWorkbenchTest {
    private static final BlockPos POS = new BlockPos(2, 64, 2);

    @BeforeAll
    static void registries() { TestMod.load(); }

    @Test
    void outputNeedsTheVisAndTakingItPaysOnceAndKeepsThePearl() {
        TestLevel level = TestLevel.withServer();
        // The recipe needs a hellbat focus and a primordial pearl in any slots, gives a warding
        // focus and costs 5 aer.
        level.recipes.m_44024_(List.of(TCArcane.RECIPE_SERIALIZER.get().m_6729_(new ResourceLocation("thaumcraft", "test_focus"),
                JsonParser.parseString("""
                        {"mode": "shapeless", "ingredients": [{"item": "thaumcraft:focus_hellbat"}, {"item": "thaumcraft:primordial_pearl"}],
                         "result": {"item": "thaumcraft:focus_warding"}, "vis": {"aer": 5}}""").getAsJsonObject())));
        ArcaneWorkbenchBlockEntity table = level.add(new ArcaneWorkbenchBlockEntity(POS, TCArcane.BLOCK.get().m_49966_()));
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "crafter"));
        CastingWandItem casting = (CastingWandItem) TCItems.CASTING_WAND.get();
        ItemStack wand = casting.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
        Aspect air = TCAspects.catalog().require("aer");
        // The charged wand gets 12 aer but is held back; the table first receives an uncharged
        // wand with the same parts.
        casting.addVis(wand, air, 12, true, true);
        table.m_6836_(ArcaneWorkbenchBlockEntity.WAND, casting.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false));
        table.m_6836_(0, new ItemStack(TCItems.HELLBAT_FOCUS.get()));
        // Slots 0 and 4 hold the two ingredients, and their positions do not matter because the
        // recipe is shapeless.
        table.m_6836_(4, new ItemStack(TCItems.PRIMORDIAL_PEARL.get()));

        ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(0, player.m_150109_(), table);
        // Menu slot 0 is the crafting output.
        Slot output = menu.f_38839_.get(0);
        // Cost and preview come from the matched recipe alone, so both show even though the output
        // is empty.
        assertEquals(Map.of(air, 5), menu.visCost());
        assertTrue(menu.preview().m_150930_(TCItems.WARDING_FOCUS.get()));
        assertTrue(output.m_7993_().m_41619_());

        table.m_6836_(ArcaneWorkbenchBlockEntity.WAND, wand);
        // The output is recomputed only when refresh is called after the wand slot changes.
        menu.refresh();
        assertTrue(output.m_7993_().m_150930_(TCItems.WARDING_FOCUS.get()));
        ItemStack taken = output.m_6201_(1);
        // Removing the stack and then running the take callback follows a player's click, and the
        // vis is checked only after both steps.
        output.m_142406_(player, taken);
        // Iron caps (cost 1.0) pay vis at full price: 12 stored less 5 leaves 7 (kept in hundredths).
        assertEquals(700, wand.m_41783_().m_128451_("aer"));
        assertTrue(table.m_8020_(0).m_41619_());
        // The focus in slot 0 is used up, while the pearl in slot 4 stays.
        assertTrue(table.m_8020_(4).m_150930_(TCItems.PRIMORDIAL_PEARL.get()));
        assertTrue(output.m_7993_().m_41619_());
        // With the focus gone no recipe matches, so the output and the cost are both empty again.
        assertTrue(menu.visCost().isEmpty());
    }
}
