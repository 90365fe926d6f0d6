// Stand-in for TerraBlender's terrablender.api.RegionType: only what this mod calls, with plain bodies.
package terrablender.api;

public enum RegionType { OVERWORLD, NETHER }
