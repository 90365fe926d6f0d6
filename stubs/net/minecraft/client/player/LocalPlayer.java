// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only what this mod calls, with plain bodies.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
}
