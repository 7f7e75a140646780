import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The per-frame draw queue and image cache. Each draw call queues one shape in world coordinates
 * with a depth; GameCanvas.drawSprites sorts the slots by depth, draws each with drawSprite and
 * empties the queue. drawRegionNow and drawTile draw at once in screen coordinates.
 */
public final class Painter {
    static final byte ROUND_RECT = 0;
    static final byte RECT = 1;
    static final byte ARC = 2;
    static final byte LINE = 3;
    static final byte TEXT = 4;
    static final byte OUTLINED_TEXT = 5;
    static final byte CLIPPED_TEXT = 6;
    static final byte IMAGE = 7;

    // Slots in the per-frame queue.
    static final int MAX_SPRITES = 1024;

    static int spriteCount;

    static short[] spriteOrder = new short[MAX_SPRITES];

    static int[] spriteDepth = new int[MAX_SPRITES];

    static byte[] spriteShape = new byte[MAX_SPRITES];

    static int[][] spriteArgs = new int[MAX_SPRITES][];

    static String[] spriteText = new String[MAX_SPRITES];

    // Ids from 400 are the tile images, 400 + tile type.
    static final int TILE_BASE = 400;

    static String[] names = new String[TILE_BASE + 64];

    static Image[] images = new Image[names.length];

    static {
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
    }

    /** Queues one shape with its arguments. */
    private static void queue(byte shape, int depth, String text, int[] args) {
        int n = spriteCount++;
        spriteDepth[n] = depth;
        spriteOrder[n] = (short) n;
        spriteShape[n] = shape;
        spriteText[n] = text;
        spriteArgs[n] = args;
    }

    /** Image region. */
    static void draw(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte trans, int depth) {
        queue(IMAGE, depth, null, new int[] {id, x, y, srcX, srcY, w, h, anchor, trans});
    }

    /** Whole image. */
    static void draw(int id, int x, int y, int anchor, byte trans, int depth) {
        Image img = getImage(id);
        draw(id, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, trans, depth);
    }

    /** Image region given as a clip {sx, sy, w, h}. */
    static void draw(int id, int x, int y, byte[] clip, int anchor, byte trans, int depth) {
        draw(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, depth);
    }

    static void draw(int id, int x, int y, short[] clip, int anchor, byte trans, int depth) {
        draw(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, depth);
    }

    static void draw(int id, int x, int y, int[] clip, int anchor, byte trans, int depth) {
        draw(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, depth);
    }

    /** Rectangle, type 1. */
    static void draw(byte type, int x, int y, int w, int h, boolean fill, int anchor, int rgb, int depth) {
        queue(RECT, depth, null, new int[] {x, y, w, h, fill ? 1 : 0, anchor, rgb});
    }

    /** Round rectangle (type 0, arc width and height) or arc (type 2, start and arc angle). */
    static void draw(byte type, int x, int y, int w, int h, int arc1, int arc2, boolean fill, int anchor, int rgb,
            int depth) {
        queue(type, depth, null, new int[] {x, y, w, h, arc1, arc2, fill ? 1 : 0, anchor, rgb});
    }

    /** Line, type 3. */
    static void draw(byte type, int x1, int y1, int x2, int y2, int rgb, int depth) {
        queue(LINE, depth, null, new int[] {x1, y1, x2, y2, rgb});
    }

    /** Text, type 4. */
    static void draw(byte type, String s, int x, int y, int anchor, int rgb, int depth) {
        queue(TEXT, depth, s, new int[] {x, y, anchor, rgb});
    }

    /** Text in rgb over a one-pixel outline in outlineRgb, type 5. */
    static void draw(byte type, String s, int x, int y, int anchor, int outlineRgb, int rgb, int depth) {
        queue(OUTLINED_TEXT, depth, s, new int[] {x, y, anchor, rgb, outlineRgb});
    }

    /** Text drawn inside a clip rectangle, type 6. */
    static void draw(byte type, String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor, int rgb,
            int depth) {
        queue(CLIPPED_TEXT, depth, s, new int[] {x, y, clipX, clipY, clipW, clipH, anchor, rgb});
    }

    /**
     * One frame of a multi-part sprite. Each part is 5 values {clip index, dx, dy, dx mirrored,
     * transform}; see MainScene.drawSpriteFrames.
     */
    static void draw(int id, byte[][] frames, byte[][] clips, int x, int y, int frame, boolean mirror, int depth) {
        MainScene.drawSpriteFrames((short) id, frames[frame], clips, x, y, mirror, depth);
    }

    static void draw(int id, short[][] frames, byte[][] clips, int x, int y, int frame, boolean mirror, int depth) {
        short[] parts = frames[frame];
        for (int i = 0; i < parts.length; i += 5) {
            draw(id, x + parts[i + (!mirror ? 1 : 3)], y + parts[i + 2], clips[parts[i]], 36,
                    (byte) (!mirror ? parts[i + 4] : (parts[i + 4] ^ 1)), depth);
        }
    }

    /** Draws one queued slot, shifted from world to screen coordinates. */
    static void drawSprite(Graphics g, int slot) {
        int[] a = spriteArgs[slot];
        int dx = MapScene.scrollX;
        int dy = MapScene.scrollY;
        switch (spriteShape[slot]) {
            case IMAGE:
                drawRegionNow(g, a[0], a[1] - dx, a[2] - dy, a[3], a[4], a[5], a[6], a[7], a[8]);
                break;
            case RECT: {
                int x = anchorX(a[0] - dx, a[2], a[5]);
                int y = anchorY(a[1] - dy, a[3], a[5]);
                g.setColor(a[6]);
                if (a[4] != 0) {
                    g.fillRect(x, y, a[2], a[3]);
                } else {
                    g.drawRect(x, y, a[2], a[3]);
                }
                break;
            }
            case ROUND_RECT:
            case ARC: {
                int x = anchorX(a[0] - dx, a[2], a[7]);
                int y = anchorY(a[1] - dy, a[3], a[7]);
                g.setColor(a[8]);
                if (spriteShape[slot] == ROUND_RECT) {
                    if (a[6] != 0) {
                        g.fillRoundRect(x, y, a[2], a[3], a[4], a[5]);
                    } else {
                        g.drawRoundRect(x, y, a[2], a[3], a[4], a[5]);
                    }
                } else {
                    if (a[6] != 0) {
                        g.fillArc(x, y, a[2], a[3], a[4], a[5]);
                    } else {
                        g.drawArc(x, y, a[2], a[3], a[4], a[5]);
                    }
                }
                break;
            }
            case LINE:
                g.setColor(a[4]);
                g.drawLine(a[0] - dx, a[1] - dy, a[2] - dx, a[3] - dy);
                break;
            case TEXT:
                g.setColor(a[3]);
                g.drawString(spriteText[slot], a[0] - dx, a[1] - dy, a[2]);
                break;
            case OUTLINED_TEXT: {
                String s = spriteText[slot];
                int x = a[0] - dx;
                int y = a[1] - dy;
                g.setColor(a[4]);
                g.drawString(s, x - 1, y, a[2]);
                g.drawString(s, x + 1, y, a[2]);
                g.drawString(s, x, y - 1, a[2]);
                g.drawString(s, x, y + 1, a[2]);
                g.setColor(a[3]);
                g.drawString(s, x, y, a[2]);
                break;
            }
            case CLIPPED_TEXT:
                g.setClip(a[2] - dx, a[3] - dy, a[4], a[5]);
                g.setColor(a[7]);
                g.drawString(spriteText[slot], a[0] - dx, a[1] - dy, a[6]);
                g.setClip(0, 0, 240, 320);
                break;
        }
    }

    /** Left edge of a w wide box placed at x by the anchor. */
    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    /** Top edge of an h high box placed at y by the anchor. */
    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    /** Transform byte (0 none, 1 mirror, 2 vertical flip, 3 rotate 180) to its Sprite constant. */
    private static int toSpriteTransform(int trans) {
        switch (trans) {
            case 1:
                return Sprite.TRANS_MIRROR;
            case 2:
                return Sprite.TRANS_MIRROR_ROT180;
            case 3:
                return Sprite.TRANS_ROT180;
            default:
                return Sprite.TRANS_NONE;
        }
    }

    /** Draws an image region at once, in screen coordinates. */
    static void drawRegionNow(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int trans) {
        g.drawRegion(getImage(id), sx, sy, w, h, toSpriteTransform(trans), x, y, anchor);
    }

    /** Draws a tile image region at once; variant is its transform byte. */
    static void drawTile(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int variant) {
        drawRegionNow(g, id, x, y, sx, sy, w, h, anchor, variant);
    }

    /** The image for id, loaded from /img/{names[id]}.png on first use. */
    static Image getImage(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/img/" + names[id] + ".png");
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return images[id];
    }

    /** Names the tile images 400 + t after the map's tile table and loads them. */
    static void loadTileImages(String[] tileNames, int group) {
        for (int t = 0; t < tileNames.length; t++) {
            if (!tileNames[t].equals(names[TILE_BASE + t])) {
                names[TILE_BASE + t] = tileNames[t];
                images[TILE_BASE + t] = null;
            }
            getImage(TILE_BASE + t);
        }
    }

    static void releaseImage(int id) {
        images[id] = null;
    }

    /** Drops the cached tile images except the ids in keep. */
    static void releaseImages(int[] keep) {
        for (int i = TILE_BASE; i < images.length; i++) {
            if (!contains(keep, i)) {
                images[i] = null;
            }
        }
    }

    /** Drops the cached single (non-tile) images except the ids in keep. */
    static void releaseEffectImages(int[] keep) {
        for (int i = 0; i < TILE_BASE; i++) {
            if (!contains(keep, i)) {
                images[i] = null;
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    static boolean hasFlag(int flags, int bit) {
        return (flags >> bit & 1) != 0;
    }

    /**
     * Whether two rectangles overlap; touching edges count. Each is given by its bottom-left
     * corner, as sprites stand on the map (their y is the bottom edge of their tile).
     */
    static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 - h1 <= y2 && y2 - h2 <= y1;
    }

    static int unsignedByte(byte b) {
        return MapScene.toUnsigned(b);
    }
}
