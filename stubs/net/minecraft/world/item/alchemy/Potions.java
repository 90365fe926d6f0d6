// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions: only what this mod calls, with plain bodies.
package net.minecraft.world.item.alchemy;

public class Potions {
    /**
     * None of these is registered or carries effects here; the game registers every potion.
     */
    public static final Potion f_43584_ = new Potion();
    public static final Potion f_43587_ = new Potion();
    public static final Potion f_43598_ = new Potion();
    public static final Potion f_43599_ = new Potion();
    public static final Potion f_43612_ = new Potion();
    public static final Potion f_43614_ = new Potion();
    public static final Potion f_43623_ = new Potion();
}
