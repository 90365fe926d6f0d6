// Stand-in for Forge's net.minecraftforge.gametest.GameTestHolder: only what this mod calls, with plain bodies.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface GameTestHolder {
    String value() default "minecraft";
}
