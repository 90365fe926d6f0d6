/*
 * Exposes TaintedMob under this API package without adding any members.
 */
package thaumcraft.api.entities;

import vellenix.content.TaintedMob;

public interface ITaintedMob extends TaintedMob {
}
