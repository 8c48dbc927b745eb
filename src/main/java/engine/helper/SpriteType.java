/*
 * Sprite kinds; the forward model treats every non-MARIO living sprite as enemy.
 */
package engine.helper;

public enum SpriteType {
    MARIO, ENEMY
}
