/*
 * Per-side contract for essentia tubing: connection, input and output permission, suction aspect
 * and strength, stored essentia, and take or add transfers; only renderExtendedTube has a default
 * (false).
 */
package vellenix.content;

import net.minecraft.core.Direction;

import vellenix.aspect.Aspect;

public interface EssentiaTransport {
    default boolean renderExtendedTube(){ return false;}
    boolean connectable(Direction side);
    boolean canInput(Direction side);
    boolean canOutput(Direction side);
    Aspect suctionType(Direction side);
    int suction(Direction side);
    int minimumSuction();
    Aspect essentiaType(Direction side);
    int essentiaAmount(Direction side);
    int takeEssentia(Aspect aspect, int amount, Direction side);
    int addEssentia(Aspect aspect, int amount, Direction side);
}
