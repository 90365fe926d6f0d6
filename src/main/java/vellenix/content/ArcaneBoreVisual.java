/*
 * Drives the client-side animation of an arcane bore from the server state synced into its block
 * entity. Each tick follows facing changes, decides whether the bore looks active by the same
 * power, pick and rotation checks the server uses, and eases the beam aim toward the newest
 * target. A new visual sequence number marks a new target. The beam then extends, stays up for a
 * pause derived from hardness, and shortens. A ray along the current aim spawns debris where it
 * meets a block.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.client.ArcaneBoreDebris;
import vellenix.client.ArcaneBoreSound;

/** Client-only presentation state of an arcane bore. */
public class ArcaneBoreVisual {
    public final ArcaneBoreRotation rotation = new ArcaneBoreRotation();
    public float aimX, aimZ;
    public int topRotation;
    public int beamLength;
    /**
     * paused counts ticks since the last target and maxPause is how long the beam holds. beamFade
     * rises to 4 while idle, and beamAge restarts after a full fade.
     */
    public int paused = 100, maxPause = 100, beamAge, beamFade = 4;
    private long nextSound;
    private float targetX, targetZ, stepX, stepZ;
    private int sequence;
    private Direction direction;

    public void tick(ArcaneBoreBlockEntity bore) {
        // The first tick has a null direction, so the rotation snaps instead of turning and the
        // aim resets.
        if (direction != bore.facing()) {
            boolean initial = direction == null;
            direction = bore.facing();
            rotation.face(direction, initial);
            paused = 100;
            stepZ = stepX = targetZ = targetX = 0;
        }
        rotation.tick();
        Level level = bore.m_58904_();
        // The support is the block opposite the mount, one step vertically, where the base sits.
        BlockPos support = bore.m_58899_()
                .m_7918_(0, -bore.m_58900_().m_61143_(ArcaneBoreBlock.MOUNT).m_122430_(), 0);
        ArcaneBoreEquipment equipment = ArcaneBoreEquipment.inspect(bore.focus(), bore.pick());
        boolean active = (level.m_276867_(bore.m_58899_()) || level.m_276867_(support))
                && equipment.canDig(bore.pick()) && rotation.settled();
        if (!active) {
            beamFade = Math.min(4, beamFade + 1);
            // Idle tops settle on the next multiple of 90 by at most 10 per tick, for example 75
            // to 85 to 90.
            if (topRotation % 90 != 0) topRotation += Math.min(10, 90 - topRotation % 90);
            aimX *= 0.9f;
            aimZ *= 0.9f;
            return;
        }
        if (beamFade >= 4) beamAge = 0;
        beamFade = 0;
        beamAge++;
        paused++;
        if (beamLength > 0 && paused > maxPause) beamLength--;
        // Sound timing uses wall-clock milliseconds, so it plays at most once every 1200–1299 ms
        // while the beam holds.
        if (paused < maxPause && System.currentTimeMillis() > nextSound) {
            nextSound = System.currentTimeMillis() + 1200 + level.f_46441_.m_188503_(100);
            ArcaneBoreSound.play(bore, 0.9f + level.f_46441_.m_188501_() * 0.2f);
        }
        // Only a changed sequence counts as a new target, so re-syncing the same target does not
        // restart the beam.
        if (sequence != bore.visualSequence() && bore.visualTarget() != null) {
            sequence = bore.visualSequence();
            paused = 0;
            beamLength = 64;
            BlockPos target = bore.visualTarget(), origin = bore.m_58899_();
            float hardness = level.m_8055_(target).m_60800_(level, target);
            // Matches ArcaneBoreScan.delay plus 10 ticks; hardness 1.5 at speed 1 gives 19, or 76
            // once multiplied when acceleration is not positive.
            maxPause = 10 + Math.max(10 - equipment.speed(),
                    (int) (hardness * 2) - equipment.speed() * 2);
            if (bore.work().acceleration() <= 0) maxPause *= 4;
            double x = origin.m_123341_() - target.m_123341_();
            double y = origin.m_123342_() - target.m_123342_();
            double z = origin.m_123343_() - target.m_123343_();
            // Yaw and pitch toward the target are in degrees, offset by the current body rotation.
            targetX = Mth.m_14177_(rotation.x()) + (float) (Math.atan2(z, x) * 180 / Math.PI);
            if (direction == Direction.EAST) targetX = Mth.m_14177_(targetX);
            targetZ = (float) (-Math.atan2(y, Math.sqrt(x * x + z * z)) * 180 / Math.PI)
                    + 90 - rotation.z();
            // Vertical mounts flip the pitch and move aimX by 360 so that it turns the short way
            // toward targetX.
            if (direction.m_122434_() == Direction.Axis.Y) {
                targetZ += 180;
                if (aimX - targetX >= 180) aimX -= 360;
                if (aimX - targetX <= -180) aimX += 360;
            }
            // Each step starts at one sixth of the gap and shrinks by 10% per tick, so the aim
            // eases in.
            stepX = Math.abs((aimX - targetX) / 6);
            stepZ = Math.abs((aimZ - targetZ) / 6);
        }
        if (paused < maxPause) {
            if (aimX < targetX) aimX += stepX;
            else if (aimX > targetX) aimX -= stepX;
            if (aimZ < targetZ) aimZ += stepZ;
            else if (aimZ > targetZ) aimZ -= stepZ;
        } else {
            aimX *= 0.9f;
            aimZ *= 0.9f;
        }
        stepX *= 0.9f;
        stepZ *= 0.9f;
        // Integer division spins the top by 10 degrees per tick at full beam length and stops it
        // at 5 or less.
        topRotation += beamLength / 6;

        // The aim angles become a unit ray that starts one block out from the bore centre and
        // reaches beamLength blocks.
        float yaw = (rotation.x() + 90 - aimX) / 180 * 3.1415927F;
        float pitch = (rotation.z() + 90 - aimZ) / 180 * 3.1415927F;
        Vec3 ray = new Vec3(Mth.m_14031_(yaw) * Mth.m_14089_(pitch), Mth.m_14031_(pitch),
                Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
        Vec3 origin = Vec3.m_82512_(bore.m_58899_());
        BlockHitResult hit = level.m_45547_(new ClipContext(
                origin.m_82549_(ray), origin.m_82549_(ray.m_82490_(beamLength)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            BlockPos target = BlockPos.m_274446_(hit.m_82450_());
            ArcaneBoreDebris.spawn(level, target, bore.m_58899_().m_121945_(direction),
                    level.m_8055_(target));
        }
    }
}
