// Stand-in for Forge's net.minecraftforge.client.model.generators.IGeneratedBlockState: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;

public interface IGeneratedBlockState { JsonObject toJson(); }
