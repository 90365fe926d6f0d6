/*
 * Supplies item stacks for legacy loot definitions. decode either returns a copy of the shared
 * charged amulet or builds a stack from JSON with optional SNBT. stopped drops the template when
 * the server stops, so the next start rolls new charges.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Random;

import net.minecraft.nbt.TagParser;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.aspect.TCAspects;

/** Lazily creates one randomly charged amulet template; callers always receive copies of it. */
public class LegacyLootTemplates {
    private static ItemStack chargedAmulet;

    private LegacyLootTemplates() {}

    /**
     * Synchronized so that concurrent first calls build only one template. It is seeded from the
     * clock, each primal gets random.nextInt(5), a value from 0 to 4, and every call until stopped
     * returns a copy of those same charges.
     */
    public static synchronized ItemStack prechargedAmulet() {
        if (chargedAmulet == null) {
            chargedAmulet = new ItemStack(TCItems.LESSER_VIS_AMULET.get());
            var random = new Random(System.currentTimeMillis());
            var item = (VisAmuletItem) chargedAmulet.m_41720_();
            for (var aspect : TCAspects.catalog().primals())
                item.addVis(chargedAmulet, aspect, random.nextInt(5), true, true);
        }
        return chargedAmulet.m_41777_();
    }

    public static ItemStack decode(JsonObject definition) {
        if (GsonHelper.m_13855_(definition, "precharged_amulet", false)) return prechargedAmulet();
        var stack = ShapedRecipe.m_151274_(definition);
        // An nbt string replaces the stack's tag, and a syntax error becomes an
        // IllegalArgumentException that keeps the parser's failure as its cause.
        if (definition.has("nbt")) try {
            stack.m_41751_(TagParser.m_129359_(GsonHelper.m_13906_(definition, "nbt")));
        } catch (CommandSyntaxException failure) {
            throw new IllegalArgumentException("Invalid legacy loot NBT", failure);
        }
        return stack;
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        chargedAmulet = null;
    }
}
