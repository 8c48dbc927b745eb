/*
 * States of a game: running, won, lost or out of time.
 */
package engine.helper;

public enum GameStatus {
    RUNNING, WIN, LOSE, TIME_OUT
}
