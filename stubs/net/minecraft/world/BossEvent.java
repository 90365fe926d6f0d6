// Stand-in for Minecraft's net.minecraft.world.BossEvent: only what this mod calls, with plain bodies.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
    protected Component f_18840_;
    protected float f_146638_ = 1.0F;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;
    private final UUID id;
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) { this.id = id; this.f_18840_ = name; this.f_18842_ = color; this.f_18843_ = overlay; }
    public void m_6456_(Component name) { this.f_18840_ = name; }
    public void m_142711_(float progress) { this.f_146638_ = progress; }
}
