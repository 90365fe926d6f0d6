/*
 * Builds a one-line diagnostic summary of a player's knowledge: the sizes of the aspect, research
 * and three scan collections, the total warp and warp counter, and a hex SHA-256 of the UTF-8 text
 * of the NBT form, so two states can be compared without dumping them.
 */
package vellenix.research.sync;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import vellenix.research.KnowledgeNbt;
import vellenix.research.PlayerKnowledge;

/** Counts and a content digest of a player's knowledge, for diagnostics output. */
public class KnowledgeDiagnostics {
    /**
     * Static-only helper; never instantiated.
     */
    private KnowledgeDiagnostics() {
    }

    public static String describe(PlayerKnowledge knowledge) {
        final String digest;
        try {
            digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(KnowledgeNbt.write(knowledge).toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run; it
            // is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(impossible);
        }
        // Scan counts print as OBJECT/ENTITY/PHENOMENON, in that order.
        return "aspects=" + knowledge.knownAspects().size()
                + "; research=" + knowledge.researchMarkers().size()
                + "; scans=" + knowledge.scannedKeys(PlayerKnowledge.ScanKind.OBJECT).size()
                + "/" + knowledge.scannedKeys(PlayerKnowledge.ScanKind.ENTITY).size()
                + "/" + knowledge.scannedKeys(PlayerKnowledge.ScanKind.PHENOMENON).size()
                + "; warp=" + knowledge.totalWarp()
                + "; counter=" + knowledge.warpCounter()
                + "; SHA256=" + digest;
    }
}
