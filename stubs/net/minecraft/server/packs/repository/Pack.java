// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    public enum Position { TOP, BOTTOM }
    @FunctionalInterface public interface ResourcesSupplier { PackResources m_247679_(String id); }
    public record Info(Component description, int format) {}
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final Info info;
    private final Position defaultPosition;
    private final boolean fixedPosition;
    private final PackSource source;
    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, Info info, Position defaultPosition, boolean fixedPosition, PackSource source) { this.id = id; this.title = title; this.required = required; this.resources = resources; this.info = info; this.defaultPosition = defaultPosition; this.fixedPosition = fixedPosition; this.source = source; }
    /**
     * Description and format are fixed here, and the result is null only if opening fails; the
     * game reads them from pack.mcmeta.
     */
    public static Info m_246334_(String id, ResourcesSupplier resources) { try (PackResources r = resources.m_247679_(id)) { return new Info(Component.m_237113_(id), 15); } catch (Exception e) { return null; } }
    public static Pack m_245512_(String id, Component title, boolean required, ResourcesSupplier resources, Info info, PackType type, Position position, boolean fixedPosition, PackSource source) { return info == null ? null : new Pack(id, title, required, resources, info, position, fixedPosition, source); }
    public String m_10446_() { return id; }
}
