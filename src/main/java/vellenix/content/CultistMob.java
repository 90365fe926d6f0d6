package vellenix.content;

/**
 * Marker for cultist entities so their factions ignore each other.
 */
public interface CultistMob {
}
