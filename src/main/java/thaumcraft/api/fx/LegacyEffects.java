/*
 * Sends a named particle effect either to the local renderer or over the network to nearby
 * clients. emit builds one LegacyEffectPacket from the level and the effect parameters. When the
 * level's f_46443_ flag is set, emit runs the client handler through DistExecutor. Otherwise it
 * sends the packet to players within 64 blocks of the start point. The other methods fix a style,
 * lifetime and unused fields, then delegate to emit.
 */
package thaumcraft.api.fx;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

import vellenix.client.LegacyAddonEffects;
import vellenix.network.LegacyEffectPacket;
import vellenix.network.TCNetwork;

/** Server-safe helper for senders whose renderer class belongs to client-only code. */
public class LegacyEffects {

    public static void emit(Level level, String style, Vec3 from, Vec3 to,
            int color, float scale, int life, int count, float spread, float gravity) {
        // A null level turns every helper into a silent no-op.
        if (level == null)
            return;
        var packet = new LegacyEffectPacket(level.m_46472_().m_135782_(), style,
                from, to, color, scale, life, count, spread, gravity);
        if (level.f_46443_) {
            // The nested lambda means LegacyAddonEffects is only touched when running on the
            // client distribution.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> LegacyAddonEffects.emit(packet));
        } else {
            // Receivers are picked around from alone, so for a long beam only players near its
            // start get the packet.
            TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() ->
                    new PacketDistributor.TargetPoint(from.f_82479_, from.f_82480_, from.f_82481_, 64,
                            level.m_46472_())), packet);
        }
    }

    public static void sparkle(Level level, Vec3 at, int color, float size,
            int count, float spread) {
        // Point effects pass Vec3.f_82478_ as the end point they do not use.
        emit(level, "sparkle", at, Vec3.f_82478_, color, size, 18, count, spread, 0);
    }

    public static void wisp(Level level, Vec3 at, int color, float size,
            int count, float spread, float gravity) {
        emit(level, "wisp", at, Vec3.f_82478_, color, size, 40, count, spread, gravity);
    }

    public static void beam(Level level, Vec3 from, Vec3 to, int color,
            float width, int life) {
        emit(level, "beam", from, to, color, width, life, 1, 0, 0);
    }

    public static void wandBeam(Player player, Vec3 end, int type, int color,
            float endScale, boolean reverse) {
        // The style string packs the beam type, the player's m_19879_ value and the reverse flag;
        // for example, type 2, value 17 and reverse true give "wand:2:17:1". endScale is floored
        // at 0.0001.
        emit(player.m_9236_(), "wand:" + type + ":" + player.m_19879_() + ":"
                + (reverse ? 1 : 0), player.m_20182_(), end, color,
                Math.max(0.0001f, endScale), 8, 1, 0, 0);
    }

    public static void smokeSpiral(Level level, Vec3 at, float radius, double floor,
            int color, int count) {
        // The to vector carries radius and floor here, not a position.
        emit(level, "spiral", at, new Vec3(radius, floor, 0), color, 1, 25, count, 0, 0);
    }
}
