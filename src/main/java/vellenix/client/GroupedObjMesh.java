/*
 * Parses Wavefront OBJ text into named groups of ScannerMesh.Vertex lists. Every face is stored as
 * four vertices, and a triangle repeats its last one. read collects positions, texture coordinates
 * and normals as it goes. It files each face under the most recent "g" name, which starts as
 * "default". Runtime parse failures are rethrown as an IOException that quotes the line. The
 * canonical constructor copies the groups into immutable lists and an immutable map.
 */
package vellenix.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record GroupedObjMesh(Map<String, List<ScannerMesh.Vertex>> groups) {
    public GroupedObjMesh {
        LinkedHashMap<String, List<ScannerMesh.Vertex>> copy = new LinkedHashMap<>();
        groups.forEach((name, vertices) -> copy.put(name, List.copyOf(vertices)));
        groups = Map.copyOf(copy);
    }

    public static GroupedObjMesh read(Reader input) throws IOException {
        ArrayList<float[]> positions = new ArrayList<>();
        ArrayList<float[]> uvs = new ArrayList<>();
        ArrayList<float[]> normals = new ArrayList<>();
        LinkedHashMap<String, List<ScannerMesh.Vertex>> groups = new LinkedHashMap<>();
        String group = "default";
        try (BufferedReader lines = new BufferedReader(input)) {
            String line;
            while ((line = lines.readLine()) != null) {
                // A blank line splits to a single empty word that matches no case. Comment lines
                // and keywords such as "o" or "usemtl" are skipped the same way.
                String[] words = line.trim().split("\\s+");
                try {
                    switch (words[0]) {
                        case "v" -> positions.add(vector(words, 3));
                        case "vt" -> uvs.add(vector(words, 2));
                        case "vn" -> normals.add(vector(words, 3));
                        // A bare "g" with no name fails on words[1] and becomes an IOException;
                        // any names after the first are ignored.
                        case "g" -> group = words[1];
                        case "f" -> {
                            if (words.length != 4 && words.length != 5) {
                                throw new IOException("Expected triangle or quad");
                            }
                            List<ScannerMesh.Vertex> vertices = groups.computeIfAbsent(group, key -> new ArrayList<>());
                            ScannerMesh.Vertex last = null;
                            for (int i = 1; i < words.length; i++) {
                                // Each corner needs all three indices, as in "p/t/n": "1//2"
                                // leaves an empty texture index, which fails to parse and is
                                // reported as an invalid line.
                                String[] indices = words[i].split("/");
                                float[] p = positions.get(index(indices[0], positions.size()));
                                float[] uv = uvs.get(index(indices[1], uvs.size()));
                                float[] n = normals.get(index(indices[2], normals.size()));
                                last = new ScannerMesh.Vertex(p[0], p[1], p[2],
                                        uv[0], 1.0F - uv[1], n[0], n[1], n[2]);
                                vertices.add(last);
                            }
                            // Repeating the third corner turns a triangle into a degenerate quad,
                            // so every face contributes exactly four vertices.
                            if (words.length == 4) vertices.add(last);
                        }
                    }
                } catch (RuntimeException malformed) {
                    throw new IOException("Invalid OBJ line: " + line, malformed);
                }
            }
        }
        // Groups are created only by "f" lines, so this means the input had no faces.
        if (groups.isEmpty()) {
            throw new IOException("OBJ has no faces");
        }
        return new GroupedObjMesh(groups);
    }

    /**
     * Positive indices are one-based and negative ones count back from the end: with 10 entries,
     * "3" gives 2 and "-1" gives 9. Zero gives count, which is out of range and is caught as an
     * invalid line.
     */
    private static int index(String word, int count) {
        int value = Integer.parseInt(word);
        return value > 0 ? value - 1 : count + value;
    }

    /**
     * Reads the first count numbers after the keyword and ignores any extras. Too few numbers are
     * reported as an invalid line. A nonfinite value raises a plain IOException, which is not a
     * RuntimeException, so it passes the catch without the line text.
     */
    private static float[] vector(String[] words, int count) throws IOException {
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            result[i] = Float.parseFloat(words[i + 1]);
            if (!Float.isFinite(result[i])) throw new IOException("Nonfinite OBJ coordinate");
        }
        return result;
    }
}
