// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: only what this mod calls, with plain bodies.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE("vignette"), SPYGLASS("spyglass"), HELMET("helmet"), FROSTBITE("frostbite"), PORTAL("portal"), HOTBAR("hotbar"), CROSSHAIR("crosshair"),
    BOSS_EVENT_PROGRESS("boss_event_progress"), PLAYER_HEALTH("player_health"), ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"),
    EXPERIENCE_BAR("experience_bar"), ITEM_NAME("item_name"), CHAT_PANEL("chat_panel"), PLAYER_LIST("player_list"), DEBUG_TEXT("debug_text");
    private final ResourceLocation id;
    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }
    public ResourceLocation id() { return id; }
}
