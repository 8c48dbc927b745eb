/*
 * Holds the tile map and sprites and advances them one frame at a time. initializeLevel must run
 * first, since it builds map and sets mario, which update and the camera read. Each update flushes
 * sprites queued by removeSprite, moves the living ones, resolves stomps and hurts against Mario,
 * collects coins, then checks the exit, pit, timer and kill events before moving the camera.
 */
package engine.core;

import engine.helper.EventType;
import engine.helper.GameStatus;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;

/**
 * The level and everything in it. A level is text, one character a 16 px tile, 16 rows:
 * '-' empty, 'X' ground, '#' block, 'o' coin, 'g' walking enemy, 'M' Mario's start, 'F' exit.
 * Columns past the level's ends are walls; below the last row is a pit.
 */
public class MarioWorld {
    public static final int TILE = 16;
    public static final int ROWS = 16;
    public static final int TICK_MILLIS = 30;

    public GameStatus gameStatus = GameStatus.RUNNING;
    public boolean visuals = false;
    public int lives = 1;
    public int currentTick = 0;
    public int currentTimer = 0;
    public int coins = 0;
    public float cameraX = 0, cameraY = 0;
    public Mario mario;
    public ArrayList<MarioSprite> sprites = new ArrayList<>();
    public ArrayList<MarioEvent> lastFrameEvents = new ArrayList<>();
    public char[][] map = new char[0][ROWS];

    /**
     * A frame containing an event of the same type as any of these ends the game as a loss; null
     * means none.
     */
    private final MarioEvent[] killEvents;
    private ArrayList<MarioSprite> removedSprites = new ArrayList<>();
    private ArrayList<String> killedEnemies = new ArrayList<>();

    public MarioWorld(MarioEvent[] killEvents) {
        this.killEvents = killEvents;
    }

    public void initializeLevel(String level, int timer) {
        currentTimer = timer;
        // Each line is a row; missing rows and short lines read as '-', lines past ROWS are
        // ignored, and the longest line sets the width.
        String[] lines = level.split("\r?\n");
        int columns = 0;
        for (String line : lines)
            columns = Math.max(columns, line.length());
        map = new char[columns][ROWS];
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < ROWS; y++) {
                char c = y < lines.length && x < lines[y].length() ? lines[y].charAt(x) : '-';
                map[x][y] = c;
                if (c == 'M' || c == 'g') {
                    map[x][y] = '-';
                    // A sprite is centred in its tile and stands on its bottom: 'g' at column 3,
                    // row 10 gets x = 56, y = 176.
                    MarioSprite sprite = c == 'M' ? new Mario("M", x * TILE + TILE / 2f, (y + 1) * TILE)
                            : new Enemy("g_" + x + "_" + y, x * TILE + TILE / 2f, (y + 1) * TILE);
                    addSprite(sprite);
                    if (c == 'M')
                        mario = (Mario) sprite;
                }
            }
        }
        // Without an 'M', Mario starts at x 32 standing on y 224, the top of row 14.
        if (mario == null)
            addSprite(mario = new Mario("M", TILE * 2, TILE * (ROWS - 2)));
        updateCamera();
    }

    /**
     * The stand-in renderer draws coloured boxes, so there is no art to prepare.
     */
    public void initializeVisuals(GraphicsConfiguration graphicsConfig) {
        visuals = true;
    }

    private void addSprite(MarioSprite sprite) {
        sprite.world = this;
        sprites.add(sprite);
    }

    /**
     * Takes effect at the next update, so it may be called while iterating sprites.
     */
    public void removeSprite(MarioSprite sprite) {
        removedSprites.add(sprite);
    }

    public ArrayList<String> getListKilledEnemies() {
        return killedEnemies;
    }

    public int heightInPixels() {
        return ROWS * TILE;
    }

    public int widthInPixels() {
        return map.length * TILE;
    }

    public char getTile(int x, int y) {
        // Above and below the map is empty, so sprites can rise off the top and fall into the pit;
        // left and right of it is wall.
        if (y < 0 || y >= ROWS)
            return '-';
        if (x < 0 || x >= map.length)
            return 'X';
        return map[x][y];
    }

    public boolean isSolid(float x, float y) {
        // Math.floor keeps negative coordinates in negative tiles; a plain cast would put x = -5
        // in column 0.
        char tile = getTile((int) Math.floor(x / TILE), (int) Math.floor(y / TILE));
        return tile == 'X' || tile == '#';
    }

    public void lose() {
        gameStatus = GameStatus.LOSE;
    }

    public void update(boolean[] actions) {
        // Sprites queued during the previous frame are dropped before any loop, so the list never
        // changes while being iterated.
        sprites.removeAll(removedSprites);
        removedSprites.clear();
        lastFrameEvents.clear();
        if (gameStatus != GameStatus.RUNNING)
            return;
        currentTick++;
        currentTimer -= TICK_MILLIS;
        mario.setButtons(actions);
        for (MarioSprite sprite : sprites)
            if (sprite.alive)
                sprite.update();
        for (MarioSprite sprite : sprites) {
            if (sprite == mario || !sprite.alive || !sprite.overlaps(mario))
                continue;
            // A stomp needs Mario falling with his bottom at the start of the frame (y - ya) at
            // most 4 px below the enemy's top; e.g. enemy top 160, Mario from 163 to 168: 163 <=
            // 164, stomp.
            if (mario.ya > 0 && mario.y - mario.ya <= sprite.y - sprite.height + 4) {
                sprite.alive = false;
                removeSprite(sprite);
                killedEnemies.add(sprite.initialCode);
                lastFrameEvents.add(new MarioEvent(EventType.STOMP_KILL));
                // Bounce and cancel the held jump, so holding jump does not extend the bounce.
                mario.ya = -4;
                mario.jumpTime = 0;
            } else {
                mario.getHurt();
            }
        }
        // Every tile Mario's box covers; the -1 keeps an edge lying exactly on a tile border out
        // of the next tile.
        for (int x = (int) ((mario.x - mario.width / 2f) / TILE); x <= (int) ((mario.x + mario.width / 2f - 1) / TILE); x++) {
            for (int y = (int) ((mario.y - mario.height) / TILE); y <= (int) ((mario.y - 1) / TILE); y++) {
                if (getTile(x, y) == 'o') {
                    map[x][y] = '-';
                    coins++;
                } else if (getTile(x, y) == 'F') {
                    gameStatus = GameStatus.WIN;
                }
            }
        }
        if (mario.y - mario.height > heightInPixels())
            lose();
        // Time out only replaces RUNNING, so a win or loss in the same frame stands.
        if (currentTimer <= 0 && gameStatus == GameStatus.RUNNING)
            gameStatus = GameStatus.TIME_OUT;
        if (killEvents != null)
            for (MarioEvent event : lastFrameEvents)
                for (MarioEvent killEvent : killEvents)
                    if (event.getEventType() == killEvent.getEventType())
                        lose();
        updateCamera();
    }

    private void updateCamera() {
        // Keeps Mario 128 px from the left edge, clamped to the level; e.g. x 100 gives 0, x 500
        // in a 1600 px level gives 372.
        cameraX = Math.max(0, Math.min(mario.x - 128, widthInPixels() - 256));
    }

    /**
     * Deep copy: tiles and sprites are copied and the copies point at the new world.
     */
    @Override
    public MarioWorld clone() {
        MarioWorld world = new MarioWorld(killEvents);
        world.gameStatus = gameStatus;
        world.visuals = visuals;
        world.lives = lives;
        world.currentTick = currentTick;
        world.currentTimer = currentTimer;
        world.coins = coins;
        world.cameraX = cameraX;
        world.cameraY = cameraY;
        // Columns are cloned one by one because cloning a 2D array copies only the outer array.
        world.map = new char[map.length][];
        for (int x = 0; x < map.length; x++)
            world.map[x] = map[x].clone();
        for (MarioSprite sprite : sprites) {
            MarioSprite copy = sprite.clone();
            world.addSprite(copy);
            if (sprite == mario)
                world.mario = (Mario) copy;
            // Pending removals carry over as the copies, so the copy flushes the same sprites on
            // its next update.
            if (removedSprites.contains(sprite))
                world.removedSprites.add(copy);
        }
        world.lastFrameEvents = new ArrayList<>(lastFrameEvents);
        world.killedEnemies = new ArrayList<>(killedEnemies);
        return world;
    }
}
