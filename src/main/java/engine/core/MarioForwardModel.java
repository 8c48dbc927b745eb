package engine.core;

import engine.helper.SpriteType;

import java.util.ArrayList;

/**
 * What an agent may read of a world: MarioGame hands it a copy, so reading cannot change the game.
 */
public class MarioForwardModel {
    private final MarioWorld world;

    public MarioForwardModel(MarioWorld world) {
        this.world = world;
    }

    public boolean getMarioCanJumpHigher() {
        return world.mario.jumpTime > 0;
    }

    public boolean mayMarioJump() {
        return world.mario.mayJump;
    }

    public boolean isMarioOnGround() {
        return world.mario.onGround;
    }

    /**
     * Mario's middle and bottom, in pixels.
     */
    public float[] getMarioFloatPos() {
        return new float[] { world.mario.x, world.mario.y };
    }

    public int getMarioFacing() {
        return world.mario.facing;
    }

    /**
     * The middle and bottom of every living enemy, x and y in turn.
     */
    public ArrayList<float[]> getEnemiesFloatPos() {
        ArrayList<float[]> enemies = new ArrayList<>();
        for (MarioSprite sprite : world.sprites)
            if (sprite.type != SpriteType.MARIO && sprite.alive)
                enemies.add(new float[] { sprite.x, sprite.y });
        return enemies;
    }

    /**
     * The level character at a tile, as in the legend of MarioWorld.
     */
    public char getTile(int tileX, int tileY) {
        return world.getTile(tileX, tileY);
    }

    public int getNumCollectedCoins() {
        return world.coins;
    }

    public int getTick() {
        return world.currentTick;
    }

    public int getLevelWidth() {
        return world.widthInPixels();
    }
}
