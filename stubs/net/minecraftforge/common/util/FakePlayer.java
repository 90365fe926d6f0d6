// Stand-in for Forge's net.minecraftforge.common.util.FakePlayer: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) { super(level.m_7654_(), level, name); }
}
