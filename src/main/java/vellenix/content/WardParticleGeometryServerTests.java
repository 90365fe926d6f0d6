/*
 * Checks WardParticleGeometry.transform against coordinates computed by hand for every face. Each
 * face is tried at five rotations, with four quad corners at ±0.7 each.
 */
package vellenix.content;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.joml.Vector3f;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class WardParticleGeometryServerTests {
    @GameTest(template = "wand_test_empty")
    public static void wardParticleSixFacesMatchLegacyVertexTransforms(GameTestHelper test) {
        int checked = 0;
        for (Direction face : Direction.values()) {
            // Angles include 0, a right angle, odd values and values just past and just short of a
            // half and a full turn, so any error in sign or axis would show.
            for (int degrees : new int[]{0, 37, 90, 183, 359}) {
                for (float x : new float[]{-0.7F, 0.7F}) for (float y : new float[]{-0.7F, 0.7F}) {
                    double angle = Math.toRadians(degrees);
                    // Standard 2D rotation of the corner by the angle. SOUTH mirrors x first to
                    // match the extra half turn about Y that the transform applies for that face.
                    double rotatedX = (face == Direction.SOUTH ? -x : x) * Math.cos(angle)
                            - y * Math.sin(angle);
                    double rotatedY = (face == Direction.SOUTH ? -x : x) * Math.sin(angle)
                            + y * Math.cos(angle);
                    // Each face maps the rotated quad plane onto its own axes, pushed 0.505
                    // outward along the face normal. For UP, for instance, rotated x and y become
                    // world x and z at height 0.505.
                    double[] expected = switch (face) {
                        case UP -> new double[]{rotatedX, 0.505D, rotatedY};
                        case DOWN -> new double[]{rotatedX, -0.505D, -rotatedY};
                        case EAST -> new double[]{0.505D, rotatedY, rotatedX};
                        case WEST -> new double[]{-0.505D, rotatedY, -rotatedX};
                        case NORTH -> new double[]{rotatedY, -rotatedX, -0.505D};
                        case SOUTH -> new double[]{-rotatedY, rotatedX, 0.505D};
                    };
                    Vector3f actual = WardParticleGeometry.transform(face, degrees)
                            .transformPosition(new Vector3f(x, y, 0F));
                    // A 2e-6 tolerance absorbs float rounding in the matrix path. The message
                    // names the face, the angle and the corner on failure.
                    test.m_246336_(Math.abs(actual.x - expected[0]) < 2e-6
                            && Math.abs(actual.y - expected[1]) < 2e-6
                            && Math.abs(actual.z - expected[2]) < 2e-6,
                            "Legacy transformed corner: " + face + " " + degrees + " " + x + "," + y);
                    checked++;
                }
            }
        }
        // 6 faces × 5 angles × 4 corners gives 120 checked corners.
        VelleNix.LOGGER.info("PASS wardParticleSixFacesMatchLegacyVertexTransforms: {} corners across six faces and five rotations", checked);
        test.m_177412_();
    }
}
