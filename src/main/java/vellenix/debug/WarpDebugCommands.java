/*
 * Builds a warp_effect command with one literal per warp event except NONE. Each literal forces
 * that event on the source player at strength 60, or on selected players, optionally with an
 * explicit strength from 10 to 100. The result is 1 for the self form and the number of selected
 * players otherwise.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

import vellenix.content.WarpEventRules;
import vellenix.content.WarpEvents;

public class WarpDebugCommands {
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("warp_effect");
        for (WarpEventRules.Event effect : WarpEventRules.Event.values()) {
            if (effect == WarpEventRules.Event.NONE) continue;
            // Lowercasing with Locale.ROOT keeps the literal the same whatever the server's
            // default locale.
            root.then(Commands.m_82127_(effect.name().toLowerCase(Locale.ROOT))
                    .executes(c -> {
                        WarpEvents.force(c.getSource().m_81375_(), effect, 60);
                        return 1;
                    })
                    .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                            .executes(c -> {
                                // The returned count is the number of players the event was forced
                                // on, using the same default strength 60 as the self form.
                                Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "players");
                                for (ServerPlayer p : players) WarpEvents.force(p, effect, 60);
                                return players.size();
                            })
                            .then(Commands.m_82129_("strength", IntegerArgumentType.integer(10, 100))
                                    .executes(c -> {
                                        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "players");
                                        for (ServerPlayer p : players)
                                            WarpEvents.force(p, effect, IntegerArgumentType.getInteger(c, "strength"));
                                        return players.size();
                                    })
                            )
                    )
            );
        }
        return root;
    }
}
