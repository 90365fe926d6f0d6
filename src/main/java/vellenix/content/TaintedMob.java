package vellenix.content;

/**
 * Marker interface for mobs that won't be affected by {@link TCEffects#FLUX_TAINT}.
 */
public interface TaintedMob {}
