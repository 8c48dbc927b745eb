// Stand-in renderer: it draws tiles, coins, enemies and Mario as plain coloured boxes, scaled to
// the window. The game has no art.
package engine.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * Swing component that paints a MarioWorld frame; it registers as a focus listener but ignores the
 * events.
 */
public class MarioRender extends JComponent implements FocusListener {
    /**
     * Factor from game pixels to window pixels, used for both the preferred size and the final
     * drawImage.
     */
    private final float scale;

    public MarioRender(float scale) {
        this.scale = scale;
        setPreferredSize(new Dimension((int) (MarioGame.width * scale), (int) (MarioGame.height * scale)));
        // Focusable so that init's requestFocus can take the keyboard.
        setFocusable(true);
    }

    public void init() {
        requestFocus();
    }

    /**
     * Draws the world into image, then the image, scaled, into g.
     */
    public void renderWorld(MarioWorld world, Image image, Graphics g, Graphics og) {
        int cameraX = (int) world.cameraX;
        og.setColor(new Color(140, 190, 255));
        og.fillRect(0, 0, MarioGame.width, MarioGame.height);
        // Columns run from the one holding the camera's left edge through the one holding its
        // right edge, so partly visible columns are drawn; columns past the map come back from
        // getTile as 'X' and show as ground.
        for (int x = cameraX / MarioWorld.TILE; x <= (cameraX + MarioGame.width) / MarioWorld.TILE; x++) {
            for (int y = 0; y < MarioWorld.ROWS; y++) {
                char tile = world.getTile(x, y);
                // Tiles shift left by the camera; rows are never shifted, since only cameraX is
                // read.
                int px = x * MarioWorld.TILE - cameraX, py = y * MarioWorld.TILE;
                if (tile == 'X' || tile == '#') {
                    og.setColor(tile == 'X' ? new Color(150, 80, 30) : new Color(200, 120, 50));
                    og.fillRect(px, py, MarioWorld.TILE, MarioWorld.TILE);
                } else if (tile == 'o') {
                    og.setColor(Color.YELLOW);
                    og.fillOval(px + 4, py + 2, 8, 12);
                } else if (tile == 'F') {
                    og.setColor(Color.GREEN);
                    og.fillRect(px + 6, py, 4, MarioWorld.TILE);
                }
            }
        }
        for (MarioSprite sprite : world.sprites) {
            // Stomped enemies stay in the list until the next world update flushes them, so dead
            // ones are skipped here.
            if (!sprite.alive)
                continue;
            og.setColor(sprite == world.mario ? Color.RED : new Color(110, 60, 20));
            // x is the middle and y the bottom of a sprite, so its box starts at x - width/2 and y
            // - height.
            og.fillRect((int) (sprite.x - sprite.width / 2f) - cameraX, (int) (sprite.y - sprite.height), sprite.width, sprite.height);
        }
        g.drawImage(image, 0, 0, (int) (MarioGame.width * scale), (int) (MarioGame.height * scale), null);
    }

    /**
     * Nothing is drawn differently with or without the keyboard focus.
     */
    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }
}
