// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: only what this mod calls, with plain bodies.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER("master"), MUSIC("music"), RECORDS("record"), WEATHER("weather"), BLOCKS("block"), HOSTILE("hostile"), NEUTRAL("neutral"), PLAYERS("player"), AMBIENT("ambient"), VOICE("voice");
    private final String name;
    SoundSource(String name) { this.name = name; }
}
