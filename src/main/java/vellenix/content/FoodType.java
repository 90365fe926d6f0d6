/*
 * Lists the nugget foods and the meat treat, each with a registry path, texture name and legacy
 * name. create builds the item. The treat gets values 6 and 0.8, two extra builder flags, and a
 * 100-tick effect at amplifier 0 with 0.66 probability; it is passed 32 to LegacyFoodItem. Every
 * nugget gets values 1 and 0.3 and is passed 10.
 */
package vellenix.content;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

public enum FoodType {
    CHICKEN("chicken_nugget", "nuggetchicken", "ItemNuggetChicken"),
    BEEF("beef_nugget", "nuggetbeef", "ItemNuggetBeef"),
    PORK("pork_nugget", "nuggetpork", "ItemNuggetPork"),
    FISH("fish_nugget", "nuggetfish", "ItemNuggetFish"),
    TRIPLE_MEAT_TREAT("triple_meat_treat", "tripletreat", "TripleMeatTreat");

    private final String path;
    private final String texture;
    private final String legacyName;

    FoodType(String path, String texture, String legacyName) {
        this.path = path;
        this.texture = texture;
        this.legacyName = legacyName;
    }

    public String path() {
        return path;
    }

    public String texture() {
        return texture;
    }

    public String legacyName() {
        return legacyName;
    }

    public Item create() {
        FoodProperties food = this == TRIPLE_MEAT_TREAT
            ? new FoodProperties.Builder().m_38760_(6).m_38758_(0.8F)
                .m_38757_().m_38765_()
                .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 100, 0), 0.66F)
                .m_38767_()
            : new FoodProperties.Builder().m_38760_(1).m_38758_(0.3F).m_38767_();
        return new LegacyFoodItem(new Item.Properties().m_41489_(food), this == TRIPLE_MEAT_TREAT ? 32 : 10);
    }
}
