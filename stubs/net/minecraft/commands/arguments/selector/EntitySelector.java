// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: only what this mod calls, with plain bodies.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String text;
    private final boolean playersOnly;
    private final boolean single;
    public EntitySelector(String text, boolean playersOnly, boolean single) { this.text = text; this.playersOnly = playersOnly; this.single = single; }
    private List<Entity> resolve(CommandSourceStack source) {
        List<Entity> result = new ArrayList<>();
        switch (text) {
            case "@s": if (source.m_81373_() != null) result.add(source.m_81373_()); break;
            // Takes the source's own player, else the first listed player; Minecraft picks the
            // nearest and a random player.
            case "@p": case "@r": if (source.m_81373_() instanceof ServerPlayer p) result.add(p); else if (!players(source).isEmpty()) result.add(players(source).get(0)); break;
            // @e lists only players here; Minecraft lists all entities.
            case "@a": case "@e": result.addAll(players(source)); break;
            default: for (ServerPlayer p : players(source)) if (p.m_7755_().getString().equals(text) || p.m_20149_().equals(text)) result.add(p);
        }
        if (playersOnly) result.removeIf(e -> !(e instanceof ServerPlayer));
        return result;
    }
    private static List<ServerPlayer> players(CommandSourceStack source) { return source.m_81377_() == null ? List.of() : source.m_81377_().m_6846_().m_11314_(); }
    public List<? extends Entity> m_121160_(CommandSourceStack source) { return resolve(source); }
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException { List<ServerPlayer> l = m_121166_(source); if (l.size() != 1) throw new CommandSyntaxException(Component.m_237115_(l.isEmpty() ? "argument.entity.notfound.player" : "argument.player.toomany")); return l.get(0); }
    public List<ServerPlayer> m_121166_(CommandSourceStack source) { List<ServerPlayer> l = new ArrayList<>(); for (Entity e : resolve(source)) if (e instanceof ServerPlayer p) l.add(p); return l; }
}
