/*
 * Generates and restores a rectangular maze stored as packed cells, each holding a passage bitmask
 * (1 for -z, 2 for +z, 4 for +x, 8 for -x) and a small feature number. A seeded Builder places a
 * 2x2 boss room in a random corner and an entrance near the centre, blocks some cells with
 * temporary obstacles, then grows a passage tree out from the entrance through a shared frontier
 * list. It then links the boss room to that tree, carving a new branch if no reached cell touches
 * it, and marks dead ends and random cells with features. generate retries successive seeds until
 * an attempt succeeds, while restore rebuilds a layout from exported cells.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

public class EldritchMazeLayout {
    public record Cell(int passages, int feature) {
        public Cell {
            // Passages use only the low six bits and feature stays within 0..127, so the packed
            // form always fits a positive short (at most 0x7f3f).
            if ((passages & ~0x3f) != 0 || feature < 0 || feature > 0x7f) throw new IllegalArgumentException("Invalid maze cell");
        }
        /**
         * Example: passages 5 with feature 6 packs to 0x0605.
         */
        public short packed() { return (short)(passages | feature << 8); }
        /**
         * The masks drop bits 6 and 7 and anything above bit 14; 0x6305 unpacks to passages 5,
         * feature 99.
         */
        public static Cell unpack(int packed) { return new Cell(packed & 0x3f, packed >>> 8 & 0x7f); }
        public boolean opens(int direction) { return (passages & direction) != 0; }
    }
    public record Point(int x, int z) {}

    /**
     * Cells are row-major, so (x, z) sits at index z * width + x.
     */
    private final int width, height; private final long seed; private final short[] cells;

    private EldritchMazeLayout(int width, int height, long seed, int[][] grid) {
        this.width = width; this.height = height; this.seed = seed;
        cells = new short[width * height];
        // Negative builder values become 0, an empty cell.
        for (int z = 0; z < height; z++) for (int x = 0; x < width; x++) cells[z * width + x] = (short)Math.max(0, grid[z][x]);
    }

    public int width() { return width; }
    public int height() { return height; }
    public long seed() { return seed; }
    /**
     * Matches the Builder's start cell; a 7x7 maze gives (4, 4).
     */
    public Point entrance() { return new Point(1 + width / 2, 1 + height / 2); }
    /**
     * Coordinates outside the grid read as a closed, featureless cell instead of throwing.
     */
    public Cell cell(int x, int z) { return x < 0 || z < 0 || x >= width || z >= height ? new Cell(0, 0) : Cell.unpack(cells[z * width + x]); }
    public short[] packedCells() { return cells.clone(); }

    /**
     * Expects the row-major order produced by packedCells, so the array length must equal width *
     * height.
     */
    public static EldritchMazeLayout restore(int width, int height, long seed, int[] packed) {
        dimensions(width, height);
        if (packed.length != width * height) throw new IllegalArgumentException("Truncated maze cells");
        int[][] grid = new int[height][width];
        for (int z = 0; z < height; z++) for (int x = 0; x < width; x++) {
            int value = packed[z * width + x];
            // Rejects values beyond 15 bits or with bits 6 or 7 set, which unpack would otherwise
            // drop without notice.
            if (value < 0 || value > 0x7fff || (value & 0xc0) != 0) throw new IllegalArgumentException("Malformed maze cell");
            grid[z][x] = value;
        }
        return new EldritchMazeLayout(width, height, seed, grid);
    }

    public static Optional<EldritchMazeLayout> attempt(int width, int height, long seed) { dimensions(width, height); return new Builder(width, height, seed).generate(); }
    public static EldritchMazeLayout generate(int width, int height, long seed) {
        // Tries seed, seed + 1, and so on for up to 4096 seeds; the returned layout records the
        // seed that succeeded, which can differ from the one passed in.
        for (int i = 0; i < 4096; i++) { var maze = attempt(width, height, seed + i); if (maze.isPresent()) return maze.get(); }
        throw new IllegalStateException("Unable to generate a connected eldritch maze");
    }

    /**
     * Only the four horizontal bits have opposites; 16 and 32 throw.
     */
    public static int opposite(int direction) { return switch (direction) { case 1 -> 2; case 2 -> 1; case 4 -> 8; case 8 -> 4; default -> throw new IllegalArgumentException("Not a horizontal maze direction"); }; }
    public static int dx(int direction) { return direction == 4 ? 1 : direction == 8 ? -1 : 0; }
    /**
     * Together with dx, 4 moves to (+1, 0) and 1 to (0, -1); any other value moves nowhere.
     */
    public static int dz(int direction) { return direction == 1 ? -1 : direction == 2 ? 1 : 0; }

    private static void dimensions(int width, int height) { if (width < 7 || height < 7 || width > 63 || height > 63) throw new IllegalArgumentException("Maze dimensions outside safe legacy-sized bounds"); }

    private static class Builder {
        /**
         * directions is reshuffled before every use; frontier is shared by the main growth and
         * extendBoss, and each loop runs until it is empty.
         */
        final int width, height; final long seed; final int[][] grid; final Random random; final List<Integer> directions = new ArrayList<>(List.of(1,2,4,8));
        final ArrayList<Point> frontier = new ArrayList<>();
        Builder(int width, int height, long seed) { this.width=width; this.height=height; this.seed=seed; grid=new int[height][width]; random=new Random(seed); }
        /**
         * Excludes the outer ring, so carving never reaches the border, where only boss cells can
         * lie.
         */
        boolean inside(int x, int z) { return x > 0 && z > 0 && x < width - 1 && z < height - 1; }
        // Mostly grows from the newest frontier cell, sometimes from a random or the oldest one
        int index() { float f=random.nextFloat(); return f<=.45F? frontier.size()-1 : f<=.9F? random.nextInt(frontier.size()) : 0; }
        /**
         * Sets the bit on both cells so passages stay symmetric; the neighbour must be inside the
         * grid.
         */
        void join(int x,int z,int dir) { grid[z][x]|=dir; grid[z+dz(dir)][x+dx(dir)]|=opposite(dir); }
        Optional<EldritchMazeLayout> generate() {
            // Corner 0 gives (0, 0), 1 gives (w-2, h-2), 2 gives (w-2, 0) and 3 gives (0, h-2).
            int bossCorner=random.nextInt(4), bx=(bossCorner==1||bossCorner==2)?width-2:0, bz=(bossCorner==1||bossCorner==3)?height-2:0;
            // Boss cells get features 2 to 5 and the entrance feature 1, with no passages; being
            // nonzero, they are never carved into.
            grid[bz][bx]=512; grid[bz][bx+1]=768; grid[bz+1][bx]=1024; grid[bz+1][bx+1]=1280; int sx=1+width/2, sz=1+height/2; grid[sz][sx]=256;
            // Temporary obstacles (-1) keep the carved passages from filling every cell
            for(int r=0,room=(width+height)/4;r<room;r++){int size=1+random.nextInt(3);if(size==3)room--;int rx=random.nextInt(width-size),rz=random.nextInt(height-size);for(int x=rx;x<rx+size;x++)for(int z=rz;z<rz+size;z++)if(grid[z][x]==0)grid[z][x]=-1;}
            // The first neighbour is freed from any obstacle and joined to the entrance before
            // growth, so the tree is anchored there.
            Collections.shuffle(directions,random); int d=directions.get(0); int sx1=sx+dx(d), sz1=sz+dz(d); if(grid[sz1][sx1]<0) grid[sz1][sx1]=0; join(sx,sz,d); frontier.add(new Point(sx1,sz1));
            // Carves only into inside cells still 0 and drops a frontier cell once it has no such
            // neighbour; grown records whether anything was carved beyond the first step.
            boolean grown=false; while(!frontier.isEmpty()){int index=index();Point p=frontier.get(index);Collections.shuffle(directions,random);boolean carved=false;for(int dir:directions){int nx=p.x()+dx(dir),nz=p.z()+dz(dir);if(inside(nx,nz)&&grid[nz][nx]==0){join(p.x(),p.z(),dir);frontier.add(new Point(nx,nz));carved=grown=true;break;}}if(!carved)frontier.remove(index);}
            // Cleared obstacles stay without passages unless extendBoss later carves through them.
            if(!grown)return Optional.empty(); for(int z=0;z<height;z++)for(int x=0;x<width;x++)if(grid[z][x]<0)grid[z][x]=0;
            // Each reached neighbour of the entrance gets a 50% chance of an extra opening, which
            // can form loops.
            Collections.shuffle(directions,random); for(int dir:directions){int nx=sx+dx(dir),nz=sz+dz(dir); if(inside(nx,nz)&&grid[nz][nx]>0&&random.nextBoolean())join(sx,sz,dir);}
            // The feature check skips the entrance and the other boss cells, so the room joins
            // only an ordinary carved cell.
            Collections.shuffle(directions,random); boolean joined=false; loop:for(int ox=0;ox<2;ox++)for(int oz=0;oz<2;oz++)for(int dir:directions){int nx=bx+ox+dx(dir),nz=bz+oz+dz(dir); if(inside(nx,nz)&&grid[nz][nx]>0&&Cell.unpack(grid[nz][nx]).feature()==0){join(bx+ox,bz+oz,dir);joined=true;break loop;}}
            if(!joined&&!extendBoss(bx,bz))return Optional.empty();
            // Branch cells keep their passages but lose feature 99; a dead end has exactly one of
            // the four passage bits and no feature.
            ArrayList<Point> dead=new ArrayList<>(); for(int z=0;z<height;z++)for(int x=0;x<width;x++){if(Cell.unpack(grid[z][x]).feature()==99)grid[z][x]&=0x3f; if(Integer.bitCount(grid[z][x]&15)==1&&Cell.unpack(grid[z][x]).feature()==0)dead.add(new Point(x,z));}
            // One random dead end receives the key, feature 6.
            if(dead.isEmpty())return Optional.empty(); Point key=dead.remove(random.nextInt(dead.size())); grid[key.z()][key.x()]|=0x600;
            // The bound is recomputed as the list shrinks: from 10 remaining entries, 3 receive
            // features 7 to 9.
            for(int i=0;i<dead.size()/2;i++){Point p=dead.remove(random.nextInt(dead.size()));grid[p.z()][p.x()]|=(7+random.nextInt(3))<<8;}
            // Each carved, featureless cell has a 1 in 25 chance; f from 0 to 7 maps to 8, 10, 11,
            // 11, 12, 12, 13, 14.
            for(int z=0;z<height;z++)for(int x=0;x<width;x++)if(Cell.unpack(grid[z][x]).feature()==0&&(grid[z][x]&15)!=0&&random.nextInt(25)==0){int f=random.nextInt(8);grid[z][x]|=(f==0?8:f==1?10:f==2||f==3?11:f==4||f==5?12:f==6?13:14)<<8;}
            return Optional.of(new EldritchMazeLayout(width,height,seed,grid));
        }
        // Carves a fresh branch from the boss room until it meets the existing maze; the branch is marked with feature 99 until then
        boolean extendBoss(int bx,int bz){ArrayList<Integer> exits=new ArrayList<>(List.of(1,2,4,8));Collections.shuffle(exits,random);
            // Tries each boss cell's empty inside neighbour in turn; because branch cells carry
            // feature 99, a branch never counts itself as the maze it is looking for, and a branch
            // that fails keeps its carved cells.
            for(int ox=0;ox<2;ox++)for(int oz=0;oz<2;oz++)for(int d:exits){int sx=bx+ox+dx(d),sz=bz+oz+dz(d);if(!inside(sx,sz)||grid[sz][sx]!=0)continue;frontier.add(new Point(sx,sz));while(!frontier.isEmpty()){int index=index();Point p=frontier.get(index);Collections.shuffle(directions,random);boolean step=false;for(int dir:directions){int nx=p.x()+dx(dir),nz=p.z()+dz(dir);if(!inside(nx,nz))continue;if(grid[nz][nx]==0){join(p.x(),p.z(),dir);grid[p.z()][p.x()]|=0x6300;grid[nz][nx]|=0x6300;frontier.add(new Point(nx,nz));step=true;break;}if(Cell.unpack(grid[nz][nx]).feature()==0){join(p.x(),p.z(),dir);join(bx+ox,bz+oz,d);frontier.clear();return true;}}if(!step)frontier.remove(index);}}
            return false;}
    }
}
