package engine.core;

import engine.helper.MarioActions;
import engine.helper.SpriteType;

public class Mario extends MarioSprite {
    public boolean isLarge, isFire, wasOnGround, onGround, isDucking, canShoot, mayJump;
    public float xJumpSpeed, yJumpSpeed = -5f, xJumpStart;
    public int invulnerableTime, jumpTime;
    private boolean[] buttons = new boolean[MarioActions.numberOfActions()];

    public Mario(String initialCode, float x, float y) {
        super(SpriteType.MARIO, initialCode, x, y);
    }

    public void setButtons(boolean[] buttons) {
        this.buttons = buttons;
    }

    private boolean pressed(MarioActions button) {
        return buttons != null && buttons.length > button.getValue() && buttons[button.getValue()];
    }

    /**
     * Walking and running speed up to 1.8 and 3.6 px a frame. A jump starts on the ground when the
     * button was released since the last one, and rises while it is held, for at most 8 frames.
     */
    @Override
    public void update() {
        canShoot = isFire;
        boolean left = pressed(MarioActions.LEFT), right = pressed(MarioActions.RIGHT), jump = pressed(MarioActions.JUMP);
        isDucking = pressed(MarioActions.DOWN) && onGround;
        height = isLarge && !isDucking ? 28 : 16;
        float acceleration = pressed(MarioActions.SPEED) ? 1.2f : 0.6f;
        if (!isDucking && left != right) {
            facing = left ? -1 : 1;
            xa += facing * acceleration;
        }
        if (jump && onGround && mayJump) {
            jumpTime = 8;
            xJumpStart = x;
            xJumpSpeed = xa;
            ya = yJumpSpeed;
        } else if (jump && jumpTime > 0) {
            jumpTime--;
            ya = yJumpSpeed;
        } else {
            jumpTime = 0;
            ya = Math.min(ya + 0.8f, 10);
        }
        // Without a direction Mario keeps most of his speed in the air.
        xa *= onGround || left != right ? 0.75f : 0.95f;
        wasOnGround = onGround;
        onGround = false;
        moveX(xa);
        float fall = ya;
        if (!moveY(ya)) {
            if (fall > 0)
                onGround = true;
            else
                jumpTime = 0;
        }
        mayJump = onGround && !jump;
        if (invulnerableTime > 0)
            invulnerableTime--;
    }

    /**
     * Large Mario becomes small for a while; small Mario loses.
     */
    public void getHurt() {
        if (invulnerableTime > 0)
            return;
        if (isLarge) {
            isLarge = false;
            isFire = false;
            invulnerableTime = 32;
        } else {
            world.lose();
        }
    }
}
