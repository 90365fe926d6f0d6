// Stand-in for Forge's net.minecraftforge.client.model.data.ModelProperty: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.data;

import java.util.function.Predicate;

public class ModelProperty<T> implements Predicate<T> {
    private final Predicate<T> predicate;
    public ModelProperty() { this(t -> true); }
    public ModelProperty(Predicate<T> predicate) { this.predicate = predicate; }
    @Override public boolean test(T value) { return predicate.test(value); }
}
