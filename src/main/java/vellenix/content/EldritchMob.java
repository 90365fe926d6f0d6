package vellenix.content;

/** Marker for eldritch mobs. */
public interface EldritchMob {}
