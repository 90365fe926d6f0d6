/*
 * Runs a fixed self-test of the research clue adapters as a command. It builds item, block and
 * entity clues with ResearchClues and checks them against catalog triggers and hand-made
 * ResearchDefinition.Stack values, then round-trips a CluePacket through the registered network
 * channel. Each expectation goes through require, so the first one that fails throws an
 * IllegalStateException with its message and ends the command before the PASS message. The bare
 * and tagged forms differ only in whether a renamed nugget is expected to yield the JARBRAIN
 * candidate.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.network.CluePacket;
import vellenix.network.TCNetwork;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchClues;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchRules;

public class ResearchClueDebugCommands {
    private ResearchClueDebugCommands() {}

    /**
     * Both forms run the same check; the tagged child passes true, which changes only the expected
     * nugget candidates.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.m_82127_("adapters")
            .executes(c -> check(c.getSource(), false))
            .then(Commands.m_82127_("tagged")
                .executes(c -> check(c.getSource(), true)));
    }

    private static int check(CommandSourceStack source, boolean expectTaggedNugget) {
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        // Uses the first item trigger of BONEBOW; orElseThrow fails the command if that research
        // has no item triggers.
        ResearchDefinition.Stack bowTrigger = catalog.require("BONEBOW").triggers().items().orElseThrow().get(0);
        ItemStack bow = new ItemStack(Items.f_42411_);
        bow.m_41721_(42);
        // captured is taken before the stack is renamed, so it stands for the plain damaged stack
        // in the snapshot check further down.
        var captured = ResearchClues.dropped(bow);
        require(captured.matches().test(bowTrigger), "Modern Damage tag blocked an ordinary damaged bow");
        bow.m_41714_(Component.m_237113_("Named test bow"));
        require(!ResearchClues.dropped(bow).matches().test(bowTrigger), "Named bow ignored NBT");
        // The earlier captured clue must still match after bow was renamed, which holds only if
        // dropped() kept its own view of the stack rather than reading the live one.
        require(captured.matches().test(bowTrigger), "Observed item retained the mutable original stack");
        ItemStack bone = new ItemStack(Items.f_42500_, 64);
        bone.m_41784_().m_128405_("x", 1);
        bone.m_41784_().m_128405_("y", 2);
        // The trigger writes the tags as y then x and asks for count 1, while the stack holds x
        // then y and 64 items, so a match shows NBT is compared by structure and count is ignored.
        ResearchDefinition.Stack boneTrigger = new ResearchDefinition.Stack(
            new RecipeAspectData.Key("minecraft:bone", 0), 1, false, Optional.of("{y:2,x:1}"),
            Optional.empty());
        require(ResearchClues.dropped(bone).matches().test(boneTrigger), "NBT compared text order or stack count");
        ResearchDefinition.Stack woolTrigger = catalog.require("TINYHAT").triggers().items().orElseThrow().get(0);
        // Builds the id minecraft:<colour>_wool for each DyeColor; every one must resolve and
        // match TINYHAT's first item trigger, so all colours fall under one trigger.
        for (DyeColor dye : DyeColor.values()) {
            net.minecraft.world.item.Item item = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse("minecraft:" + dye.m_41065_() + "_wool"));
            require(item != null && ResearchClues.dropped(new ItemStack(item)).matches().test(woolTrigger),
                "Flattened wool metadata mismatch: " + dye);
        }
        // A clue from a scanned block state must match anvil metadata 0 and not 2, and the
        // dropped-stack clue must do the reverse, so block clues use grouped metadata while item
        // clues keep their own.
        var grouped = ResearchClues.block(BlockScanTargets.target(Blocks.f_50324_.m_49966_()).orElseThrow());
        var damaged = ResearchClues.dropped(new ItemStack(Items.f_42148_));
        ResearchDefinition.Stack anvilZero = new ResearchDefinition.Stack(
            new RecipeAspectData.Key("minecraft:anvil", 0), 1, false, Optional.empty(), Optional.empty());
        ResearchDefinition.Stack anvilTwo = new ResearchDefinition.Stack(
            new RecipeAspectData.Key("minecraft:anvil", 2), 1, false, Optional.empty(), Optional.empty());
        require(grouped.matches().test(anvilZero) && !grouped.matches().test(anvilTwo),
            "Block clue did not use grouped metadata");
        require(damaged.matches().test(anvilTwo) && !damaged.matches().test(anvilZero),
            "Dropped clue discarded original metadata");
        // Creates a live entity in the command source's level; a null result or any clue other
        // than EntityClue("Enderman") fails.
        EnderMan enderman = EntityType.f_20566_.m_20615_(source.m_81372_());
        require(enderman != null
            && ResearchClues.entity(enderman).orElseThrow().equals(new ResearchRules.EntityClue("Enderman")),
            "Wrong entity clue identity");
        ItemStack nugget = new ItemStack(Items.f_42749_);
        nugget.m_41714_(Component.m_237113_("NBT must not block a material match"));
        // A fresh PlayerKnowledge and an empty aspect map make the result depend only on the clue
        // and the catalog rules.
        List<String> clues = ResearchCatalogs.rules().clueCandidates(
            new PlayerKnowledge(TCAspects.catalog()), ResearchClues.dropped(nugget), Map.of());
        require(clues.equals(expectTaggedNugget ? List.of("JARBRAIN") : List.of()),
            "Unexpected material-tag candidates: " + clues);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            CluePacket packet = new CluePacket("THAUMIUM");
            // Encoding through the channel writes the discriminator byte first; it must read as 4,
            // and the remaining bytes must decode to an equal packet.
            TCNetwork.CHANNEL.encodeMessage(packet, buffer);
            require(buffer.readUnsignedByte() == 4, "Wrong registered clue discriminator");
            require(packet.equals(CluePacket.decode(buffer)), "Clue packet did not round trip");
            // clear resets the indices so the buffer can be reused; encode writes only the packet
            // body, and the extra byte after it must make decode throw IllegalArgumentException.
            buffer.clear();
            packet.encode(buffer);
            buffer.writeByte(1);
            boolean rejected = false;
            try {
                CluePacket.decode(buffer);
            } catch (IllegalArgumentException ignored) {
                rejected = true;
            }
            require(rejected, "Trailing clue packet bytes were accepted");
        } finally {
            // Released in finally so the buffer is freed even when a require inside the try
            // throws.
            buffer.release();
        }
        // Each of these identities, empty, @-prefixed, containing a space, or 129 characters long,
        // must be refused by the constructor with IllegalArgumentException.
        for (String bad : List.of("", "@THAUMIUM", "two words", "x".repeat(129))) {
            boolean rejected = false;
            try {
                new CluePacket(bad);
            } catch (IllegalArgumentException ignored) {
                rejected = true;
            }
            require(rejected, "Malformed clue identity accepted");
        }
        source.m_288197_(() -> Component.m_237113_("Research clue adapters PASS: bow Damage/NBT/snapshot, structural NBT/count, 16 wool colors, grouped block vs dropped anvil, Enderman, materialTag=" + expectTaggedNugget + ", registered packet codec"), false);
        // Returns 1 only when every require passed; a failure never returns here because it
        // throws.
        return 1;
    }

    private static void require(boolean valid, String detail) {
        if (!valid) throw new IllegalStateException(detail);
    }
}
