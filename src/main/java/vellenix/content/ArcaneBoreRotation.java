/*
 * Eases the bore cone's two angles, in degrees, toward targets fixed by the facing direction, with
 * a speed that rises by one each tick while an angle is short.
 */
package vellenix.content;

import net.minecraft.core.Direction;

/** Bore cone orientation, easing toward the target angles for the facing direction. */
public class ArcaneBoreRotation {
    private int x;
    private int z;
    private int targetX;
    private int targetZ;
    private int speedX;
    private int speedZ;

    public int x() { return x; }
    public int z() { return z; }
    public int speedX() { return speedX; }
    public int speedZ() { return speedZ; }
    public boolean settled() { return x == targetX && z == targetZ; }

    /**
     * With immediate set, the angles jump to the targets, so no easing follows.
     */
    public void face(Direction direction, boolean immediate) {
        targetX = switch (direction) {
            case NORTH -> 270;
            case SOUTH -> 90;
            case EAST -> 180;
            default -> 0;
        };
        targetZ = switch (direction) {
            case DOWN -> 180;
            case UP -> 0;
            default -> 90;
        };
        if (immediate) {
            x = targetX;
            z = targetZ;
        }
    }

    public void tick() {
        if (x < targetX) {
            x += speedX;
            // Starting at 0 toward 90, x goes 0, 1, 3, 6 as speed climbs 1, 2, 3. On reaching or
            // passing the target, speed drops to a third, rounded toward zero, so an overshoot
            // slows and swings back.
            speedX = x < targetX ? speedX + 1 : (int) (speedX / 3.0F);
        } else if (x > targetX) {
            x += speedX;
            speedX = x > targetX ? speedX - 1 : (int) (speedX / 3.0F);
        } else speedX = 0;
        if (z < targetZ) {
            z += speedZ;
            speedZ = z < targetZ ? speedZ + 1 : (int) (speedZ / 3.0F);
        } else if (z > targetZ) {
            z += speedZ;
            speedZ = z > targetZ ? speedZ - 1 : (int) (speedZ / 3.0F);
        } else speedZ = 0;
    }
}
