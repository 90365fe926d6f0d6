/*
 * Registers the thaumcraft command tree with Brigadier and turns every branch into one flat string
 * array that a shared routine carries out. The research, aspect and warp branches call forTargets,
 * which loops over the selected players and builds an array of action, player slot and arguments;
 * execute reaches the same routine from a single space-separated string, taking the target from
 * its second word. apply checks the array again, changes the stored player knowledge through
 * KnowledgeSavedData, sends warp gain packets, flushes knowledge sync and messages both target and
 * sender. research turns a key into that research plus everything it needs, or handles the all and
 * reset keywords.
 */
package vellenix.research;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;

/**
 * Registered as an automatic event subscriber so the static register method receives
 * RegisterCommandsEvent; the private constructor leaves the class with static members only.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ThaumcraftCommands {
    private ThaumcraftCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The root's own executor shows help when no subcommand follows, and its requires
        // predicate gates every branch below it.
        var root = Commands.m_82127_("thaumcraft")
                .requires(source -> source.m_6761_(2))
                .executes(context -> help(context.getSource()));
        root.then(Commands.m_82127_("help").executes(context -> help(context.getSource())));
        // The research value is a greedy string, so it takes the rest of the input; suggestions
        // offer all, reset and the keys of enabled research only.
        root.then(Commands.m_82127_("research")
                .then(Commands.m_82127_("list").executes(context -> execute(context.getSource(), "research list")))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("research", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                        Stream.concat(Stream.of("all", "reset"),
                                                ResearchCatalogs.catalog().all().stream()
                                                        .filter(ResearchCatalogs::enabled)
                                                        .map(ResearchDefinition::key)), builder))
                                .executes(context -> forTargets(context, "research",
                                        StringArgumentType.getString(context, "research"))))));
        // The amount bounds 1 to Short.MAX_VALUE match the range apply checks again before casting
        // the amount to short.
        root.then(Commands.m_82127_("aspect")
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("aspect", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                        Stream.concat(Stream.of("all"),
                                                TCAspects.catalog().all().stream().map(Aspect::tag)), builder))
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, Short.MAX_VALUE))
                                        .executes(context -> forTargets(context, "aspect",
                                                StringArgumentType.getString(context, "aspect"),
                                                Integer.toString(IntegerArgumentType.getInteger(context, "amount"))))))));
        // The targets node is shared by add and set, but each operation gets its own amount node,
        // because add takes -100 to 100 while set takes 0 to Integer.MAX_VALUE.
        var warp = Commands.m_82127_("warp");
        var targets = Commands.m_82129_("targets", EntityArgument.m_91470_());
        for (var operation : List.of("add", "set")) {
            var amount = Commands.m_82129_("amount", IntegerArgumentType.integer(
                    operation.equals("add") ? -100 : 0,
                    operation.equals("add") ? 100 : Integer.MAX_VALUE));
            // Ending the command right after the amount behaves as if the normal literal was
            // typed.
            amount.executes(context -> warp(context, operation, "normal"));
            for (var kind : List.of("normal", "permanent", "temporary")) {
                amount.then(Commands.m_82127_(kind)
                        .executes(context -> warp(context, operation, kind)));
            }
            targets.then(Commands.m_82127_(operation).then(amount));
        }
        warp.then(targets);
        root.then(warp);
        // register returns the built root node; each alias repeats the root's requirement and help
        // executor and then redirects into that node, so /tc warp ... parses like /thaumcraft warp
        // ....
        var actual = event.getDispatcher().register(root);
        for (String alias : List.of("thaum", "tc")) {
            event.getDispatcher().register(Commands.m_82127_(alias)
                    .requires(source -> source.m_6761_(2))
                    .executes(context -> help(context.getSource()))
                    .redirect(actual));
        }
    }

    private static int warp(CommandContext<CommandSourceStack> context, String operation, String kind)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return forTargets(context, "warp", operation,
                Integer.toString(IntegerArgumentType.getInteger(context, "amount")),
                kind.equals("permanent") ? "PERM" : kind.equals("temporary") ? "TEMP" : "");
    }

    /**
     * Returns the number of players processed, since apply returns 1 per player; an exception from
     * apply for one player stops the loop, and players handled earlier keep their changes.
     */
    private static int forTargets(CommandContext<CommandSourceStack> context, String action, String... arguments)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        int count = 0;
        for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
            String[] command = new String[arguments.length + 2];
            command[0] = action;
            // Slot 1 mirrors the player word of the execute string form; apply takes its target
            // from the separate player argument, not from this slot.
            command[1] = player.m_6302_();
            System.arraycopy(arguments, 0, command, 2, arguments.length);
            count += apply(context.getSource(), player, action, command);
        }
        return count;
    }

    /**
     * Always returns 1, so help counts as one success.
     */
    private static int help(CommandSourceStack source) {
        for (String line : List.of(
                "Aliases: /thaumcraft, /thaum, /tc",
                "/thaumcraft research <list|player> <all|reset|research>",
                "/thaumcraft aspect <player> <aspect|all> <amount>",
                "/thaumcraft warp <targets> <add|set> <amount> [normal|permanent|temporary]",
                "Player selectors are supported; press Tab for names and research keys.")) {
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line)
                    .m_130940_(net.minecraft.ChatFormatting.DARK_AQUA), false);
        }
        return 1;
    }

    /**
     * Only the action word is lowercased; the other words keep their case and are compared
     * case-insensitively later. research list is checked before the length test, so it works with
     * just two words.
     */
    static int execute(CommandSourceStack source, String command) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // An empty or blank command splits to a single empty word, which matches no action and
        // fails the length test below.
        var parts = command.trim().split("\\s+");
        String action = parts[0].toLowerCase(java.util.Locale.ROOT);
        if (action.equals("help")) {
            return help(source);
        }
        if (action.equals("research") && parts.length >= 2 && parts[1].equalsIgnoreCase("list")) {
            for (ResearchDefinition definition : ResearchCatalogs.catalog().all()) {
                if (ResearchCatalogs.enabled(definition)) {
                    source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(definition.key())
                            .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE), false);
                }
            }
            return 1;
        }
        if (parts.length < 3) {
            throw error("Invalid arguments. Use /thaumcraft help.");
        }
        // Parses the second word as an entity argument and resolves it against the source to one
        // player.
        ServerPlayer target = EntityArgument.m_91466_().parse(new StringReader(parts[1]))
                .m_121163_(source);
        return apply(source, target, action, parts);
    }

    /**
     * parts is laid out as action, player slot, then the action's own arguments; every validation
     * failure throws before KnowledgeSavedData is changed.
     */
    static int apply(CommandSourceStack source, ServerPlayer target, String action, String[] parts)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        KnowledgeSavedData data = KnowledgeSavedData.get(source.m_81377_());
        String success;
        switch (action) {
            case "research" -> {
                // Exactly three parts are needed, so a key containing spaces works from the
                // Brigadier branch but fails when passed through execute, which splits on
                // whitespace.
                if (parts.length != 3) throw error("Expected research <player> <all|reset|research>.");
                String key = parts[2];
                // all and reset skip the lookup; any other key must exist in the catalog and be
                // enabled.
                if (!key.equalsIgnoreCase("all") && !key.equalsIgnoreCase("reset")
                        && ResearchCatalogs.catalog().find(key)
                                .filter(ResearchCatalogs::enabled)
                                .isEmpty()) {
                    throw error("Research does not exist.");
                }
                // The mutation returns the list of completions from research, and update hands
                // that list back here.
                var completions = data.update(target.m_20148_(), target.m_217043_()::m_188503_,
                        knowledge -> research(knowledge, key));
                // Each completion's permanent and sticky warp is reported separately, and only
                // when positive.
                for (var completion : completions) {
                    if (completion.permanentWarp() > 0)
                        TCNetwork.send(target, new WarpGainPacket(PlayerKnowledge.WarpKind.PERMANENT, completion.permanentWarp()));
                    if (completion.stickyWarp() > 0)
                        TCNetwork.send(target, new WarpGainPacket(PlayerKnowledge.WarpKind.STICKY, completion.stickyWarp()));
                }
                success = key.equalsIgnoreCase("reset")
                        ? " has reset your research."
                        : key.equalsIgnoreCase("all")
                        ? " has given you all research."
                        : " gave you " + key + " research and its requisites.";
            }
            case "aspect" -> {
                if (parts.length != 4) throw error("Expected aspect <player> <aspect|all> <amount>.");
                // The range is checked again because the execute path gets no Brigadier bounds.
                int amount = number(parts[3], 1, Short.MAX_VALUE);
                // The word is matched case-insensitively against each aspect's display name, or
                // selects every aspect when it is all.
                var aspects = TCAspects.catalog().all().stream()
                        .filter(aspect -> parts[2].equalsIgnoreCase("all") || parts[2].equalsIgnoreCase(aspect.displayName()))
                        .toList();
                if (aspects.isEmpty()) throw error("Aspect does not exist.");
                // An ArithmeticException raised inside the update becomes a command error.
                try {
                    data.update(target.m_20148_(), target.m_217043_()::m_188503_, knowledge -> {
                        for (var aspect : aspects)
                            knowledge.changePool(aspect, (short) amount);
                        return true;
                    });
                } catch (ArithmeticException exception) {
                    throw error("Aspect pool is too large.");
                }
                success = " gave you " + amount + " " + parts[2] + ".";
            }
            case "warp" -> {
                // A fifth part is optional; with six or more parts the category falls back to an
                // empty word and the kind becomes STICKY.
                if (parts.length < 4 || (!parts[2].equalsIgnoreCase("add") && !parts[2].equalsIgnoreCase("set")))
                    throw error("Expected warp <player> <add|set> <amount> [PERM|TEMP].");
                boolean add = parts[2].equalsIgnoreCase("add");
                int amount = number(parts[3], add ? -100 : 0, add ? 100 : Integer.MAX_VALUE);
                String category = parts.length == 5 ? parts[4] : "";
                // PERM selects PERMANENT and TEMP selects TEMPORARY, ignoring case; any other
                // word, including the empty one, selects STICKY.
                var kind = category.equalsIgnoreCase("PERM")
                        ? PlayerKnowledge.WarpKind.PERMANENT
                        : category.equalsIgnoreCase("TEMP")
                        ? PlayerKnowledge.WarpKind.TEMPORARY
                        : PlayerKnowledge.WarpKind.STICKY;
                data.update(target.m_20148_(), target.m_217043_()::m_188503_, knowledge -> {
                    if (add) knowledge.changeWarp(kind, amount);
                    else knowledge.setWarp(kind, amount);
                    return true;
                });
                // Only add with a nonzero amount sends a gain packet, and a negative add sends a
                // negative amount; set never sends one.
                if (add && amount != 0) TCNetwork.send(target, new WarpGainPacket(kind, amount));
                success = add ? " added " + amount + " warp to your total." : " set your warp to " + amount;
            }
            default -> throw error("Invalid action. Use /thaumcraft help.");
        }
        // Reached only after a branch succeeds, since every failure throws earlier, so the flush
        // and both messages follow an actual change.
        KnowledgeSync.flushBeforeScreen(target);
        target.m_213846_(net.minecraft.network.chat.Component.m_237113_(source.m_81368_() + success)
                .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Success!")
                .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE), false);
        return 1;
    }

    /**
     * reset forgets every marker and then reapplies automatic unlocks; all completes each enabled
     * definition in catalog order; any other key is expanded depth-first through its requisites.
     */
    static List<ResearchProgression.Completion> research(PlayerKnowledge knowledge, String key) {
        var progression = ResearchCatalogs.progression();
        boolean noWarp = TCConfig.SERVER.disableWarp.get();
        if (key.equalsIgnoreCase("reset")) {
            // Iterates over a copy because forgetResearch changes the marker set being looped
            // over.
            for (String marker : List.copyOf(knowledge.researchMarkers())) knowledge.forgetResearch(marker);
            return progression.unlockAutomatic(knowledge, noWarp);
        }
        ArrayList<ResearchProgression.Completion> changed = new ArrayList<>();
        if (key.equalsIgnoreCase("all")) {
            for (var definition : ResearchCatalogs.catalog().all()) {
                if (ResearchCatalogs.enabled(definition))
                    progression.completeTrusted(knowledge, definition.key(), noWarp).ifPresent(changed::add);
            }
        } else {
            // An explicit stack replaces recursion; a key is completed before its requisites are
            // pushed.
            ArrayDeque<String> pending = new ArrayDeque<>();
            pending.push(key);
            while (!pending.isEmpty()) {
                String current = pending.pop();
                // Already-marked keys are skipped, which also stops cycles and keys reached by
                // more than one path.
                if (knowledge.researchMarkers().contains(current)) continue;
                // completeTrusted is tried even for keys that are unknown or disabled; only the
                // expansion below is limited to enabled definitions.
                progression.completeTrusted(knowledge, current, noWarp).ifPresent(changed::add);
                ResearchCatalogs.catalog().find(current).filter(ResearchCatalogs::enabled).ifPresent(definition -> {
                    var groups = new ArrayList<>(definition.parents());
                    groups.addAll(definition.hiddenParents());
                    groups.addAll(definition.siblings());
                    // Pushing in reverse makes the first group member pop first. Example: parents
                    // [A, B] and hidden parent [C] give [A, B, C], pushed as C, B, A, so A is
                    // handled next.
                    for (int index = groups.size() - 1; index >= 0; index--) pending.push(groups.get(index));
                });
            }
        }
        // Returns an unmodifiable copy of the collected completions.
        return List.copyOf(changed);
    }

    /**
     * Parses text and accepts it only within the inclusive range; non-numeric and out-of-range
     * text get the same message. Example: number("150", -100, 100) throws "Number must be between
     * -100 and 100.".
     */
    private static int number(String text, int minimum, int maximum)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        try {
            int value = Integer.parseInt(text);
            if (value >= minimum && value <= maximum) return value;
        } catch (NumberFormatException ignored) {
        }
        throw error("Number must be between " + minimum + " and " + maximum + ".");
    }

    /**
     * Builds a fresh CommandSyntaxException with the literal message on each call; callers throw
     * it.
     */
    private static com.mojang.brigadier.exceptions.CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(net.minecraft.network.chat.Component.m_237113_(message)).create();
    }
}
