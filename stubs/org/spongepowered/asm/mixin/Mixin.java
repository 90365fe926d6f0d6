// Stand-in for Mixin's org.spongepowered.asm.mixin.Mixin: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS) @Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value() default {};
    String[] targets() default {};
    int priority() default 1000;
    boolean remap() default true;
}
