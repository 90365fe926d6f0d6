package vellenix.content;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;

/** Transform placing a ward particle quad on the given block face, rotated by the given angle. */
public class WardParticleGeometry {
    private WardParticleGeometry() {
    }

    public static Matrix4f transform(Direction face, float yawDegrees) {
        // A quarter turn about the face normal's axis lays the quad on the face; the in-plane spin
        // follows, then the quad is pushed 0.505 out so it sits just off the block surface.
        Matrix4f transform = new Matrix4f()
                .rotate(1.5707964F, face.m_122430_(), -face.m_122429_(), face.m_122431_())
                .rotateZ((float) Math.toRadians(yawDegrees))
                .translate(0F, 0F, face == Direction.SOUTH ? 0.505F : -0.505F);
        // South would otherwise come out mirrored; the half turn matches the expected corners,
        // which flip x for that face.
        if (face == Direction.SOUTH) transform.rotateY(-(float) Math.PI);
        return transform;
    }
}
