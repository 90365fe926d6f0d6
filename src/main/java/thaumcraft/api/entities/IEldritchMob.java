/*
 * Exposes EldritchMob under this API package without adding any members.
 */
package thaumcraft.api.entities;

import vellenix.content.EldritchMob;

public interface IEldritchMob extends EldritchMob {
}
