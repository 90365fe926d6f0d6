package vellenix.content;

/**
 * The two legacy village professions; their trades are data driven (VillagerTradeData).
 */
public final class LegacyVillagerTrades {
    public enum Role { WIZARD, BANKER }

    /**
     * Holds only the Role enum, so it is never instantiated.
     */
    private LegacyVillagerTrades() {
    }
}
