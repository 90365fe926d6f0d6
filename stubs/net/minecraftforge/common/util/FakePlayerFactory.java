// Stand-in for Forge's net.minecraftforge.common.util.FakePlayerFactory: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private static final Map<String, FakePlayer> PLAYERS = new HashMap<>();
    public static FakePlayer getMinecraft(ServerLevel level) { return get(level, MINECRAFT); }
    public static synchronized FakePlayer get(ServerLevel level, GameProfile username) {
        String key = System.identityHashCode(level) + "/" + username.getId() + "/" + username.getName();
        return PLAYERS.computeIfAbsent(key, k -> new FakePlayer(level, username));
    }
}
