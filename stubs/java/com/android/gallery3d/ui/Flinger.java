// Stand-in for the gallery3d fling scroller: decelerating fling physics in image pixels,
// working for real. Position x(t) = s + D * (1 - (1 - t/T)^4), so the start velocity is 4D/T.
package com.android.gallery3d.ui;

public class Flinger {

    // Fling duration in ms for a velocity of 1 pixel/second; it grows with the cube root of it.
    private static final float DURATION_PER_VELOCITY = 50f;
    // Power of the deceleration curve.
    private static final int DECELERATION = 4;

    private int startX;
    private int startY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private double cos;
    private double sin;
    private int duration;
    private double distance;
    private int finalX;
    private int finalY;
    private int currentX;
    private int currentY;
    private double currentVelocity;

    public Flinger() {
    }

    /**
     * Velocities are in pixels per second. The final position stays within the bounds on the
     * side the fling moves towards. Example: 1000 px/s lasts 50 * 1000^(1/3) = 500 ms and
     * covers 1000 * 0.5 / 4 = 125 px.
     */
    public void start(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY) {
        this.startX = startX;
        this.startY = startY;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        double velocity = Math.hypot(velocityX, velocityY);
        if (velocity == 0) {
            cos = 0;
            sin = 0;
            duration = 0;
            distance = 0;
        } else {
            cos = velocityX / velocity;
            sin = velocityY / velocity;
            duration = (int) Math.round(DURATION_PER_VELOCITY
                    * Math.pow(velocity, 1.0 / (DECELERATION - 1)));
            distance = velocity * duration / DECELERATION / 1000.0;
        }
        finalX = positionX(1f);
        finalY = positionY(1f);
        currentX = startX;
        currentY = startY;
        currentVelocity = velocity;
    }

    /**
     * Moves to the given linear progress of the fling duration (0 to 1).
     */
    public void step(float progress) {
        progress = Math.max(0f, Math.min(progress, 1f));
        float f = 1f - (float) Math.pow(1f - progress, DECELERATION);
        currentX = positionX(f);
        currentY = positionY(f);
        currentVelocity = duration == 0 ? 0
                : DECELERATION * distance * 1000.0
                        * Math.pow(1f - progress, DECELERATION - 1) / duration;
    }

    private int positionX(float f) {
        int x = (int) Math.round(startX + f * distance * cos);
        if (cos > 0 && startX <= maxX) {
            x = Math.min(x, maxX);
        } else if (cos < 0 && startX >= minX) {
            x = Math.max(x, minX);
        }
        return x;
    }

    private int positionY(float f) {
        int y = (int) Math.round(startY + f * distance * sin);
        if (sin > 0 && startY <= maxY) {
            y = Math.min(y, maxY);
        } else if (sin < 0 && startY >= minY) {
            y = Math.max(y, minY);
        }
        return y;
    }

    /** Duration of the fling in milliseconds; 0 when there is no velocity. */
    public int getDuration() {
        return duration;
    }

    public int getFinalX() {
        return finalX;
    }

    public int getFinalY() {
        return finalY;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    /** Velocity at the current step in pixels per second, signed along x. */
    public float getVelocityX() {
        return (float) (currentVelocity * cos);
    }

    /** Velocity at the current step in pixels per second, signed along y. */
    public float getVelocityY() {
        return (float) (currentVelocity * sin);
    }
}
