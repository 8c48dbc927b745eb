package engine.core;

import engine.helper.SpriteType;

/**
 * A moving thing of the world. x is the middle of its box and y its bottom, in pixels.
 */
public abstract class MarioSprite implements Cloneable {
    public SpriteType type;
    /**
     * Stable name from the sprite's place in the level, so copies of a world can be matched.
     */
    public String initialCode;
    public float x, y, xa, ya;
    public int width = 12, height = 16;
    public int facing = 1;
    public boolean alive = true;
    public MarioWorld world;

    public MarioSprite(SpriteType type, String initialCode, float x, float y) {
        this.type = type;
        this.initialCode = initialCode;
        this.x = x;
        this.y = y;
    }

    public String getInitialCode() {
        return initialCode;
    }

    public abstract void update();

    /**
     * A copy that still points at this sprite's world; MarioWorld.clone points it at the new one.
     */
    @Override
    public MarioSprite clone() {
        try {
            return (MarioSprite) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean overlaps(MarioSprite other) {
        return Math.abs(x - other.x) < (width + other.width) / 2f && y > other.y - other.height && other.y > y - height;
    }

    /**
     * Moves horizontally until a solid tile; returns false when blocked.
     */
    protected boolean moveX(float dx) {
        float half = width / 2f;
        float nx = x + dx;
        float edge = dx > 0 ? nx + half - 0.01f : nx - half;
        if (world.isSolid(edge, y - 0.01f) || world.isSolid(edge, y - height) || world.isSolid(edge, y - height / 2f)) {
            int column = (int) Math.floor(edge / 16);
            x = dx > 0 ? column * 16 - half : (column + 1) * 16 + half;
            xa = 0;
            return false;
        }
        x = nx;
        return true;
    }

    /**
     * Moves vertically until a solid tile; returns false when blocked.
     */
    protected boolean moveY(float dy) {
        float half = width / 2f - 1;
        float ny = y + dy;
        float edge = dy > 0 ? ny : ny - height;
        if (world.isSolid(x - half, edge) || world.isSolid(x + half, edge)) {
            int row = (int) Math.floor(edge / 16);
            y = dy > 0 ? row * 16 : (row + 1) * 16 + height;
            ya = 0;
            return false;
        }
        y = ny;
        return true;
    }
}
