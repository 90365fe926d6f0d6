/*
 * Tracks, for each thread, the golem performing the current interaction, with scopes meant for
 * try-with-resources. Constructing a scope saves the outer golem and installs the new one, and
 * close restores or clears it.
 */
package thaumcraft.api.golems;

import java.util.Objects;
import java.util.Optional;

import vellenix.content.GolemWorkHost;

/**
 * Scopes the golem performing the current interaction on this thread.
 * Closing restores the previously active golem.
 */
public class GolemInteraction implements AutoCloseable {

    private static final ThreadLocal<GolemWorkHost> CURRENT = new ThreadLocal<>();

    /**
     * Field initialisers run before the constructor body, so this holds the enclosing scope's
     * golem.
     */
    private final GolemWorkHost previous = CURRENT.get();

    private GolemInteraction(GolemWorkHost golem) {
        CURRENT.set(Objects.requireNonNull(golem));
    }

    public static GolemInteraction enter(GolemWorkHost golem) {
        return new GolemInteraction(golem);
    }

    public static Optional<GolemWorkHost> current() {
        return Optional.ofNullable(CURRENT.get());
    }

    @Override
    public void close() {
        if (previous == null)
            CURRENT.remove();
        else
            CURRENT.set(previous);
    }
}
