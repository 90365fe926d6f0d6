// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: only what this mod calls, with plain bodies.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) { this(source, position, level, permissionLevel, textName, displayName, server, entity, false); }
    protected CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) { this.source = source; this.worldPosition = position; this.level = level; this.permissionLevel = permissionLevel; this.textName = textName; this.displayName = displayName; this.server = server; this.entity = entity; this.silent = silent; }
    /**
     * Moves the position to the entity here; Minecraft keeps the current position and changes only
     * the entity and names.
     */
    public CommandSourceStack m_81329_(Entity entity) { return new CommandSourceStack(source, entity.m_20182_(), level, permissionLevel, entity.m_7755_().getString(), entity.m_5446_(), server, entity, silent); }
    public CommandSourceStack m_81325_(int permissionLevel) { return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent); }
    @Override public boolean m_6761_(int level) { return permissionLevel >= level; }
    public Vec3 m_81371_() { return worldPosition; }
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return server; }
    public Entity m_81373_() { return entity; }
    public ServerPlayer m_81375_() throws com.mojang.brigadier.exceptions.CommandSyntaxException { if (entity instanceof ServerPlayer p) return p; throw new com.mojang.brigadier.exceptions.CommandSyntaxException(Component.m_237115_("permissions.requires.player")); }
    public String m_81368_() { return textName; }
    public ServerLevel getLevel() { return m_81372_(); }
    public MinecraftServer getServer() { return m_81377_(); }
    public Entity getEntity() { return m_81373_(); }
    /**
     * broadcastToOps is ignored in this stub; Minecraft also sends the message to operators when
     * it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { if (source.m_6999_() && !silent) source.m_213846_(message.get()); }
    public void m_81352_(Component message) { if (source.m_7028_() && !silent) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(net.minecraft.ChatFormatting.RED)); }
    public void m_243053_(Component message) { if (entity instanceof ServerPlayer p) p.m_213846_(message); else source.m_213846_(message); }
}
