// Stand-in for Mixin's org.spongepowered.asm.mixin.Final: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS) @Target({ElementType.FIELD, ElementType.METHOD})
public @interface Final {}
