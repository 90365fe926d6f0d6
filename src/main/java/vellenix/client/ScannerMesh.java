package vellenix.client;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Ungrouped OBJ mesh, four vertices per face, so it can be drawn as quads.
 */
public record ScannerMesh(List<Vertex> vertices) {
    public static ScannerMesh read(Reader input) throws IOException {
        // Same OBJ dialect as the grouped meshes; the groups are simply drawn together. Their
        // order does not matter for drawing.
        List<Vertex> vertices = new ArrayList<>();
        GroupedObjMesh.read(input).groups().values().forEach(vertices::addAll);
        // The list is immutable. Each group must hold whole four-vertex faces for quad drawing to
        // stay aligned.
        return new ScannerMesh(List.copyOf(vertices));
    }

    /** Position, texture coordinate (v already flipped to top-down) and normal. */
    public record Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {}
}
