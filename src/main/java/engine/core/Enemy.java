/*
 * Enemy sprite that walks half a pixel per frame, reverses when moveX is blocked, falls with
 * gravity capped at 10, and removes itself once below the level.
 */
package engine.core;

import engine.helper.SpriteType;

/**
 * Walks, turns at walls, falls into pits.
 */
public class Enemy extends MarioSprite {
    public Enemy(String initialCode, float x, float y) {
        super(SpriteType.ENEMY, initialCode, x, y);
        facing = -1;
    }

    @Override
    public void update() {
        xa = facing * 0.5f;
        ya = Math.min(ya + 0.8f, 10);
        if (!moveX(xa))
            facing = -facing;
        moveY(ya);
        if (y - height > world.heightInPixels()) {
            alive = false;
            world.removeSprite(this);
        }
    }
}
