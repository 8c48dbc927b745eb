/*
 * Checks MarioWorld's rules on small generated levels: stomps, side hits, pits, coins and the
 * exit, time running out, jumping, clone independence and deferred sprite removal. world() builds
 * the level text, buttons() turns actions into the input array, and enemy() picks out the one
 * sprite that is not Mario. Every world is driven by calling update with a button array, one frame
 * per call.
 */
package engine.core;

import static org.junit.jupiter.api.Assertions.*;

import engine.helper.EventType;
import engine.helper.GameStatus;
import engine.helper.MarioActions;

import org.junit.jupiter.api.Test;

class MarioWorldTest {
    /**
     * A 20-column level: the given rows stand at the bottom, above two rows of ground, except
     * where the ground row string has '-'.
     */
    static MarioWorld world(String ground, String... rows) {
        StringBuilder level = new StringBuilder();
        // Pads with empty rows so the level always has 14 rows above the two ground rows; with one
        // given row, 13 blank rows come first.
        for (int i = 0; i < 14 - rows.length; i++)
            level.append("-".repeat(20)).append("\n");
        for (String row : rows)
            level.append(row).append("\n");
        level.append(ground).append("\n").append(ground).append("\n");
        MarioWorld world = new MarioWorld(null);
        // A time of 100000 keeps these tests from timing out.
        world.initializeLevel(level.toString(), 100000);
        return world;
    }

    static boolean[] buttons(MarioActions... pressed) {
        boolean[] buttons = new boolean[MarioActions.numberOfActions()];
        for (MarioActions button : pressed)
            buttons[button.getValue()] = true;
        return buttons;
    }

    static final String GROUND = "X".repeat(20);

    static MarioSprite enemy(MarioWorld world) {
        // Returns the first sprite that is not Mario, and get throws if there is none; the levels
        // in these tests hold at most one enemy.
        return world.sprites.stream().filter(s -> s != world.mario).findFirst().get();
    }

    @Test
    void landingOnAnEnemyKillsItAndRecordsTheStomp() {
        // With four given rows, Mario starts at column 5, row 10, and the goomba is at column 5,
        // row 13, so Mario falls straight onto it.
        MarioWorld world = world(GROUND, "-----M--------------", "--------------------", "--------------------",
                "-----g--------------");
        MarioSprite enemy = enemy(world);
        // Facing 0 keeps the enemy still so that Mario lands on it.
        enemy.facing = 0;
        boolean stomped = false;
        for (int i = 0; i < 40 && !stomped; i++) {
            world.update(buttons());
            stomped = world.lastFrameEvents.stream().anyMatch(e -> e.getEventType() == EventType.STOMP_KILL.getValue());
        }
        assertTrue(stomped);
        assertFalse(enemy.alive);
        // The kill is recorded as type_column_row, here g at column 5, row 13.
        assertEquals("g_5_13", world.getListKilledEnemies().get(0));
        assertEquals(GameStatus.RUNNING, world.gameStatus);
        // The dead enemy leaves the sprite list only on the following update.
        world.update(buttons());
        assertFalse(world.sprites.contains(enemy));
    }

    @Test
    void touchingAnEnemyFromTheSideHurtsMario() {
        MarioWorld world = world(GROUND, "--M----g------------");
        // A large Mario shrinks on the first hit instead of losing.
        world.mario.isLarge = true;
        for (int i = 0; i < 60 && world.mario.isLarge; i++)
            world.update(buttons(MarioActions.RIGHT));
        assertFalse(world.mario.isLarge);
        assertEquals(GameStatus.RUNNING, world.gameStatus);
        world.update(buttons());
        assertEquals(GameStatus.RUNNING, world.gameStatus);
        // Clearing the invulnerability left by the first hit and placing Mario on the enemy makes
        // the second hit, now taken while small, lose the game.
        world.mario.invulnerableTime = 0;
        world.mario.x = enemy(world).x;
        world.update(buttons());
        assertEquals(GameStatus.LOSE, world.gameStatus);
    }

    @Test
    void fallingIntoAPitLoses() {
        // The ground has a gap at columns 6 to 8.
        MarioWorld world = world("XXXXXX---XXXXXXXXXXX", "--M-----------------");
        for (int i = 0; i < 100 && world.gameStatus == GameStatus.RUNNING; i++)
            world.update(buttons(MarioActions.RIGHT));
        assertEquals(GameStatus.LOSE, world.gameStatus);
        // The loss comes only once Mario has fallen below the level's height.
        assertTrue(world.mario.y > world.heightInPixels());
    }

    @Test
    void coinsAreTakenAndTheExitWins() {
        // A coin sits at column 4 and the exit F at column 10, both on Mario's path.
        MarioWorld world = world(GROUND, "--M-o-----F---------");
        for (int i = 0; i < 200 && world.gameStatus == GameStatus.RUNNING; i++)
            world.update(buttons(MarioActions.RIGHT));
        assertEquals(1, world.coins);
        // A taken coin's tile becomes empty.
        assertEquals('-', world.getTile(4, 13));
        assertEquals(GameStatus.WIN, world.gameStatus);
    }

    @Test
    void timeRunsOut() {
        MarioWorld world = world(GROUND, "--M-----------------");
        // Reinitializes the same world with a two-row level and a time of 90; two updates keep it
        // running and the third times out.
        world.initializeLevel("--M--\nXXXXX\n", 90);
        world.update(buttons());
        world.update(buttons());
        assertEquals(GameStatus.RUNNING, world.gameStatus);
        world.update(buttons());
        assertEquals(GameStatus.TIME_OUT, world.gameStatus);
    }

    @Test
    void aHeldJumpGoesHigherAndANewJumpNeedsTheButtonReleased() {
        float[] highest = new float[2];
        // Pass 0 holds jump for 2 frames and pass 1 for 8, and a smaller y means higher, so
        // highest keeps the minimum y.
        for (int held = 0; held < 2; held++) {
            MarioWorld world = world(GROUND, "--M-----------------");
            // One idle update settles Mario before the start height is measured.
            world.update(buttons());
            float start = world.mario.y;
            highest[held] = start;
            for (int i = 0; i < 30; i++) {
                world.update(i < (held == 0 ? 2 : 8) ? buttons(MarioActions.JUMP) : buttons());
                highest[held] = Math.min(highest[held], world.mario.y);
            }
            // Each jump must land back at the start height within 30 frames.
            assertEquals(start, world.mario.y);
        }
        assertTrue(highest[1] < highest[0] - 16);

        MarioWorld world = world(GROUND, "--M-----------------");
        world.update(buttons());
        assertTrue(new MarioForwardModel(world).mayMarioJump());
        world.update(buttons(MarioActions.JUMP));
        assertTrue(new MarioForwardModel(world).getMarioCanJumpHigher());
        // Holding jump through the landing leaves mayJump false; only a frame with the button
        // released sets it again.
        for (int i = 0; i < 40; i++)
            world.update(buttons(MarioActions.JUMP));
        assertTrue(world.mario.onGround);
        assertFalse(world.mario.mayJump);
        world.update(buttons());
        assertTrue(world.mario.mayJump);
    }

    @Test
    void aCloneSharesNoState() {
        MarioWorld world = world(GROUND, "--M-o-g-------------");
        // Twenty frames of running right in the copy take the coin at column 4, which the original
        // must still hold.
        MarioWorld copy = world.clone();
        for (int i = 0; i < 20; i++)
            copy.update(buttons(MarioActions.RIGHT));
        assertEquals(1, copy.coins);
        assertEquals(0, world.coins);
        assertEquals('o', world.getTile(4, 13));
        assertEquals(40f, world.mario.x);
        assertNotEquals(world.mario.x, copy.mario.x);
        for (MarioSprite sprite : copy.sprites)
            assertSame(copy, sprite.world);
        assertNotSame(enemy(world), enemy(copy));
        assertEquals(enemy(world).initialCode, enemy(copy).initialCode);
    }

    @Test
    void aRemovalTakesEffectAtTheNextUpdate() {
        MarioWorld world = world(GROUND, "--M---g-------------");
        MarioSprite enemy = enemy(world);
        // Removing sprites while iterating does not change the list at once; they stay until the
        // next update.
        for (MarioSprite sprite : world.sprites)
            if (sprite != world.mario)
                world.removeSprite(sprite);
        assertTrue(world.sprites.contains(enemy));
        world.update(buttons());
        assertFalse(world.sprites.contains(enemy));
    }
}
