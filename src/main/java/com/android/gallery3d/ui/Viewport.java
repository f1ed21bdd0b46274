/*
 * Tracks which image point is at the view centre (focusX, focusY) and at what scale, and animates
 * changes to them for pan, pinch, zoom, fling and snap-back. Gesture calls funnel into
 * startAnimation, which records start and target values and runs the first step at once.
 * stepAnimation then blends toward the target each frame, with easing chosen by animation kind,
 * and pushes each state to the PhotoView through setZoomLayer. When an animation ends, the next
 * step runs snapIfNeeded, which animates back inside the bounds from computeBounds. Scroll and
 * fling report edge hits to the StationLayer.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.DisplayUtils;

public class Viewport {
    /**
     * Set to 12 dp in pixels. snapToBounds passes it to computeBounds, which subtracts it from the
     * view width, so a snapped focus may sit about half of it further out on each side.
     */
    private static final int MARGIN_PX;
    // Animation durations in milliseconds, indexed by animation kind
    private static final int ANIMATION_DURATIONS[] = {
            0, 50, 1200, 400, 300, 0
    };
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Image coordinates of the point at the view centre: a view x maps to image x as (x -
     * viewWidth / 2) / scale + focusX.
     */
    private int focusX;
    private int focusY;
    private float scale;
    private float minScale;
    private float maxScale;
    /**
     * Focus range from computeBounds, recomputed at each use for the scale in question. Equal min
     * and max pin that axis to the image centre.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int startX;
    private int startY;
    private float startScale;
    private int targetX;
    private int targetY;
    private float targetScale;
    private int pendingX;
    private int pendingY;
    private float aspectRatio;
    // -1: no animation, -2: animation finished and a snap check is pending
    private long animStartTime;
    private float animDuration;
    private int animKind;
    private boolean userScrolling;
    private Flinger flinger;
    private PhotoView listener;
    private StationLayer edgeListener;
    private RectF tmpRect;
    private float tmpCorners[];

    public Viewport(PhotoView photoview, Context context, StationLayer edgeListener1) {
        animStartTime = -1L;
        maxScale = 2.5F;
        tmpRect = new RectF();
        tmpCorners = new float[8];
        listener = photoview;
        edgeListener = edgeListener1;
        flinger = new Flinger();
    }

    public void updateSize(int newWidth, int newHeight) {
        // The first size has no old one to rescale from: it is only stored, with the fit scale
        // and aspect once the view size is known too.
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = newWidth;
            imageHeight = newHeight;
            if (viewWidth != 0 && viewHeight != 0) {
                minScale = getFitScale(imageWidth, imageHeight);
                computeAspect(viewWidth, viewHeight, imageWidth, imageHeight);
            }
            return;
        }
        // factor is old size over new size, taking the smaller of the two axes. E.g. 2000x1000
        // becoming 1000x500 gives 2: scale doubles, and focusX 1500 becomes 500 + (1500 - 1000) /
        // 2 = 750.
        float factor = Math
                .min((float) imageWidth / (float) newWidth, (float) imageHeight / (float) newHeight);
        focusX = computeOffset(focusX, imageWidth, newWidth, factor);
        focusY = computeOffset(focusY, imageHeight, newHeight, factor);
        scale *= factor;
        startX = computeOffset(startX, imageWidth, newWidth, factor);
        startY = computeOffset(startY, imageHeight, newHeight, factor);
        startScale *= factor;
        targetX = computeOffset(targetX, imageWidth, newWidth, factor);
        targetY = computeOffset(targetY, imageHeight, newHeight, factor);
        targetScale *= factor;
        pendingX = computeOffset(pendingX, imageWidth, newWidth, factor);
        pendingY = computeOffset(pendingY, imageHeight, newHeight, factor);
        imageWidth = newWidth;
        imageHeight = newHeight;
        minScale = getFitScale(imageWidth, imageHeight);
        // While an animation is active or awaiting its snap, scale is left unclamped. The rescaled
        // targets and the later snap deal with the range instead.
        if (animStartTime == -1L) {
            scale = Utils.clamp(scale, minScale, maxScale);
        }
        listener.setZoomLayer(focusX, focusY, scale);
    }

    /**
     * viewX and viewY are view pixels and newScale is the target scale. The tapped view point
     * becomes an image point, which is clamped to the bounds at the new scale.
     */
    public void zoomAt(float viewX, float viewY, float newScale) {
        if (newScale > maxScale) {
            newScale = maxScale;
        }
        // Inverse of the view mapping at the current scale. E.g. viewWidth 1000, scale 2, focusX
        // 400: a tap at x 700 gives 400 + 200 / 2 = 500.
        int imageX = Math.round((viewX - (float) (viewWidth / 2)) / scale + (float) focusX);
        int imageY = Math.round((viewY - (float) (viewHeight / 2)) / scale + (float) focusY);
        // Bounds are taken at newScale, so the clamped target is valid once the zoom ends. Kind 4
        // runs 300 ms with quintic easing.
        updateBounds(newScale);
        startAnimation(
                Utils.clamp(imageX, minX, maxX),
                Utils.clamp(imageY, minY, maxY),
                newScale, 4);
    }

    public void zoomIn() {
        float newScale = scale * 1.5F;
        if (!Float.isNaN(newScale) && !Float.isInfinite(newScale)) {
            startAnimation(focusX, focusY, newScale, 4);
        }
    }

    public void zoomOut() {
        float newScale = scale / 1.5F;
        if (!Float.isNaN(newScale) && !Float.isInfinite(newScale)) {
            startAnimation(focusX, focusY, newScale, 4);
        }
    }

    /**
     * Uses the larger ratio, so the image covers the whole view and may be cropped on one axis,
     * capped at 2.5. E.g. view 1000x800 and image 500x1000 give max(2.0, 0.8) = 2.0.
     */
    public float getFitScale(int width, int height) {
        float s1 = (float) viewWidth / (float) width;
        float s2 = (float) viewHeight / (float) height;
        return Math.min(2.5F, Math.max(s1, s2));
    }

    /**
     * Re-expresses value relative to the old centre, divides by factor and adds the new centre.
     * E.g. value 200, old 1000, new 2000, factor 0.5 gives 1000 + (200 - 500) / 0.5 = 400.
     */
    private static int computeOffset(int value, int oldSize, int newSize, float factor) {
        return Math.round((float) newSize / 2.0F + ((float) value - (float) oldSize / 2.0F) / factor);
    }

    /**
     * Takes the view size, a scale and an image point. Focus and scale are replaced by the given
     * ones on the first layout, when the scale falls below the new fit scale, or when the view was
     * exactly at the old fit scale. Otherwise only the fit scale and aspect change.
     */
    public void setImage(int width, int height, float inOutScale, Point point) {
        boolean firstLayout = viewWidth == 0 || viewHeight == 0;
        viewWidth = width;
        viewHeight = height;
        boolean wasAtFitScale = scale == minScale;
        minScale = getFitScale(imageWidth, imageHeight);
        if (firstLayout || scale < minScale || wasAtFitScale) {
            focusX = point.x;
            focusY = point.y;
            scale = inOutScale;
            // Half the view, in image pixels at the new scale; focus is clamped between it and the
            // image size minus it. E.g. a view 1000 wide at scale 2 gives 250. When the image is
            // narrower than the view, the upper limit is tested first and wins.
            float halfWidth = (float) viewWidth / inOutScale / 2.0F;
            float mx = (float) imageWidth - halfWidth;
            float halfHeight = (float) viewHeight / inOutScale / 2.0F;
            float my = (float) imageHeight - halfHeight;
            if (focusX > mx) {
                focusX = (int) mx;
            } else if (focusX < halfWidth) {
                focusX = (int) halfWidth;
            }
            if (focusY > my) {
                focusY = (int) my;
            } else if (focusY < halfHeight) {
                focusY = (int) halfHeight;
            }
            listener.setZoomLayer(focusX, focusY, scale);
        }
        computeAspect(viewWidth, viewHeight, imageWidth, imageHeight);
    }

    /**
     * Smaller than scale only when aspectRatio is under 1; e.g. scale 2 with aspectRatio 0.5 gives
     * 1.
     */
    public float getMaxScaleLimit() {
        return Math.min(scale, scale * aspectRatio);
    }

    public float getMinScaleLimit() {
        return Math.min(scale, scale / aspectRatio);
    }

    public void computeAspect(float width, float height, float imageW, float imageH) {
        float viewRatio = width / height;
        float imageRatio = imageW / imageH;
        float newRatio = imageRatio / viewRatio;
        if (newRatio != aspectRatio) {
            aspectRatio = newRatio;
        }
    }

    public void cancelAnimation() {
        animStartTime = -1L;
    }

    public void restoreBeforeAnimation() {
        if (animStartTime != -1L) {
            animStartTime = -1L;
            focusX = targetX;
            focusY = targetY;
            scale = targetScale;
        }
    }

    public void setScale(float newScale, boolean animate) {
        setPositionAndScale(focusX, focusY, newScale, animate);
    }

    public void setPosition(int x, int y, boolean animate) {
        setPositionAndScale(x, y, scale, animate);
    }

    /**
     * The clamp uses the scale being shown, not currentScale. With animate the view glides there in
     * 1200 ms; without it the change applies at once.
     */
    public void setPositionAndScale(int focusx, int focusy, float currentScale, boolean animate) {
        // Bounds are computed with the scale currently shown
        float halfWidth = (float) viewWidth / scale / 2.0F;
        float mx = (float) imageWidth - halfWidth;
        float halfHeight = (float) viewHeight / scale / 2.0F;
        float my = (float) imageHeight - halfHeight;
        if ((float) focusx > mx) {
            focusx = (int) mx;
        } else if ((float) focusx < halfWidth) {
            focusx = (int) halfWidth;
        }
        if ((float) focusy > my) {
            focusy = (int) my;
        } else if ((float) focusy < halfHeight) {
            focusy = (int) halfHeight;
        }
        // Kind 0 has zero duration, so the first step inside startAnimation lands on the target at
        // once. Kind 2 uses quintic easing.
        if (!animate) {
            startAnimation(focusx, focusy, currentScale, 0);
        } else {
            startAnimation(focusx, focusy, currentScale, 2);
        }
    }

    public void startScroll(float x, float y) {
        userScrolling = true;
        pendingX = Math.round((float) focusX + (x - (float) viewWidth / 2.0F) / scale);
        pendingY = Math.round((float) focusY + (y - (float) viewHeight / 2.0F) / scale);
    }

    /**
     * factor multiplies the current or target scale. The result keeps pendingX and pendingY under
     * view point (x, y). Kind 0 has zero duration, so the change applies at once.
     */
    public void zoomAtPoint(float factor, float x, float y) {
        // currentScale() returns the target of an unfinished kind 0, 1, 3 or 4 animation, so
        // successive pinch factors compound from there rather than from the on-screen scale.
        float newScale = currentScale() * factor;
        // Solves for the focus that puts pendingX under x. E.g. pendingX 500, x 800, view 1000
        // wide, newScale 2: focusX = 500 - 300 / 2 = 350, and (500 - 350) * 2 + 500 = 800.
        startAnimation(
                Math.round((float) pendingX - (x - (float) viewWidth / 2.0F) / newScale),
                Math.round((float) pendingY - (y - (float) viewHeight / 2.0F) / newScale),
                newScale, 0);
    }

    public void endScroll() {
        userScrolling = false;
        // Snaps now only if no animation is running. Otherwise the step after that animation ends
        // performs the snap.
        snapIfNeeded();
    }

    public float getScale() {
        return scale;
    }

    public int getX() {
        return focusX;
    }

    public int getY() {
        return focusY;
    }

    public boolean isAtFitScale() {
        return isScaleNear(scale, minScale);
    }

    private static boolean isScaleNear(float a, float b) {
        float d = a - b;
        if (d < 0.0F) {
            d = -d;
        }
        return d < 0.02F;
    }

    /**
     * Distances are view pixels. They are divided by scale into image pixels and added to
     * currentX/currentY, so rapid scrolls build on an unfinished target. An overshoot past a bound
     * is converted back to view pixels and sent to overscroll: code 0 below minY, 2 above maxY, 1
     * below minX, 3 above maxX.
     */
    public void scrollBy(float distanceX, float distanceY) {
        int newX = currentX() + Math.round(distanceX / scale);
        int newY = currentY() + Math.round(distanceY / scale);
        updateBounds(scale);
        if (minY != maxY) {
            if (newY < minY) {
                edgeListener.overscroll(Math.round((float) (minY - newY) * scale), 0);
            } else if (newY > maxY) {
                edgeListener.overscroll(Math.round((float) (newY - maxY) * scale), 2);
            }
        }
        newY = Utils.clamp(newY, minY, maxY);
        if (newX < minX) {
            int i = Math.round((float) (minX - newX) * scale);
            edgeListener.overscroll(i, 1);
            newX = minX;
        } else if (newX > maxX) {
            int j = Math.round((float) (newX - maxX) * scale);
            edgeListener.overscroll(j, 3);
            newX = maxX;
        }
        startAnimation(newX, newY, scale, 0);
    }

    public boolean flingBy(float velocityX, float velocityY) {
        boolean flag;
        if ((float) imageWidth * scale <= (float) viewWidth &&
                (float) imageHeight * scale <= (float) viewHeight) {
            flag = false;
        } else {
            updateBounds(scale);
            // Velocity is negated, since the focus moves opposite to the finger, and divided by
            // scale to get image pixels.
            flinger.start(focusX, focusY, Math.round(-velocityX / scale), Math
                    .round(-velocityY / scale), minX, maxX, minY, maxY);
            int newX = flinger.getFinalX();
            int newY = flinger.getFinalY();
            animDuration = flinger.getDuration();
            startAnimation(newX, newY, scale, 5);
            flag = true;
        }
        return flag;
    }

    private void startAnimation(int newX, int newY, float newScale, int kind) {
        if (newX != focusX || newY != focusY || newScale != scale) {
            // Targets may overshoot the fit and max scales; e.g. minScale 1 and maxScale 2.5 allow
            // 0.6 to 3.5, and snapToBounds pulls back afterwards.
            float minTarget = 0.6F * minScale;
            float maxTarget = 1.4F * maxScale;
            startX = focusX;
            startY = focusY;
            startScale = scale;
            targetX = newX;
            targetY = newY;
            targetScale = Utils.clamp(newScale, minTarget, maxTarget);
            if (Math.floor((float) imageHeight * targetScale) <= (float) viewHeight) {
                targetY = imageHeight / 2;
            }
            animStartTime = SystemClock.uptimeMillis();
            animKind = kind;
            // Fling animations take their duration from the flinger
            if (animKind != 5) {
                animDuration = ANIMATION_DURATIONS[animKind];
            }
            // Runs the first step at once, so zero-duration kinds finish here. A true result asks
            // the PhotoView to redraw.
            boolean flag = stepAnimation();
            if (flag) {
                listener.invalidate();
            }
        }
    }

    public boolean stepAnimation() {
        boolean flag;
        if (animStartTime == -1L) {
            flag = false;
        } else if (animStartTime == -2L) {
            animStartTime = -1L;
            flag = snapIfNeeded();
        } else {
            long now = SystemClock.uptimeMillis();
            float progress;
            if (animDuration == 0.0F) {
                progress = 1.0F;
            } else {
                progress = (float) (now - animStartTime) / animDuration;
            }
            // At the end the exact targets are copied in, which discards interpolation rounding,
            // and -2 makes the next call check bounds.
            if (progress >= 1.0F) {
                focusX = targetX;
                focusY = targetY;
                scale = targetScale;
                animStartTime = -2L;
            } else {
                float remaining = 1.0F - progress;
                float eased = progress;
                // Easing: kind 1 is quadratic ease-out, kinds 2 to 4 are quintic ease-out, and
                // kinds 0 and 5 are linear. Quintic at progress = 0.5 gives 1 - 0.5^5 = 0.96875.
                switch (animKind) {
                    case 1:
                        eased = 1.0F - remaining * remaining;
                        break;

                    case 2:
                    case 3:
                    case 4:
                        eased = 1.0F - remaining * remaining * remaining * remaining * remaining;
                        break;

                    case 0:
                    case 5:
                        eased = 1.0F - remaining;
                        break;

                    default:
                        break;
                }
                if (animKind == 5) {
                    stepFling(eased);
                } else {
                    stepZoom(eased);
                }
            }
            listener.setZoomLayer(focusX, focusY, scale);
            flag = true;
        }
        return flag;
    }

    /**
     * Advances the flinger to the eased progress and reads its position. When focus lands on a
     * bound it was not on before, the flinger velocity is converted to view pixels and passed to
     * edgeSnap with the same edge codes as scrollBy.
     */
    private void stepFling(float progress) {
        flinger.step(progress);
        int oldX = focusX;
        int oldY = focusY;
        focusX = flinger.getCurrentX();
        focusY = flinger.getCurrentY();
        if (oldX > minX && focusX == minX) {
            int velocity = Math.round(-flinger.getVelocityX() * scale);
            edgeListener.edgeSnap(velocity, 1);
        } else if (oldX < maxX && focusX == maxX) {
            int velocity = Math.round(flinger.getVelocityX() * scale);
            edgeListener.edgeSnap(velocity, 3);
        }
        if (oldY > minY && focusY == minY) {
            int velocity = Math.round(-flinger.getVelocityY() * scale);
            edgeListener.edgeSnap(velocity, 0);
        } else if (oldY < maxY && focusY == maxY) {
            int velocity = Math.round(flinger.getVelocityY() * scale);
            edgeListener.edgeSnap(velocity, 2);
        }
    }

    /**
     * Blends focus times scale, which is the focus in view-pixel units, then divides by the
     * blended scale. E.g. start 100 at scale 1 to target 300 at scale 2, at progress 0.5: x = 100
     * + (600 - 100) * 0.5 = 350, scale 1.5, focusX 233.
     */
    private void stepZoom(float progress) {
        float x0 = (float) startX * startScale;
        float x1 = (float) targetX * targetScale;
        float x = x0 + (x1 - x0) * progress;
        float y0 = (float) startY * startScale;
        float y1 = (float) targetY * targetScale;
        float y = y0 + (y1 - y0) * progress;
        float s0 = startScale;
        float s1 = targetScale;
        scale = s0 + (s1 - s0) * progress;
        focusX = Math.round(x / scale);
        focusY = Math.round(y / scale);
    }

    /**
     * Runs only with no animation and no scroll in progress. After a kind 0 move it also waits
     * until the PhotoView reports no touch.
     */
    private boolean snapIfNeeded() {
        boolean flag;
        if (animStartTime == -1L && !userScrolling &&
                (animKind != 0 || !listener.isTouching())) {
            flag = snapToBounds();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Clamps scale into minScale through maxScale and focus into bounds computed at that scale
     * with MARGIN_PX, then animates there with kind 2 over 1200 ms. Returns whether a snap
     * started.
     */
    public boolean snapToBounds() {
        float newScale = scale;
        boolean animate;
        if (scale < minScale || scale > maxScale) {
            newScale = Utils.clamp(scale, minScale, maxScale);
            animate = true;
        } else {
            animate = false;
        }
        computeBounds(newScale, MARGIN_PX);
        int snapX = Utils.clamp(focusX, minX, maxX);
        int snapY = Utils.clamp(focusY, minY, maxY);
        if (focusX != snapX || focusY != snapY || scale != newScale) {
            animate = true;
        }
        if (animate) {
            startAnimation(snapX, snapY, newScale, 2);
        }
        return animate;
    }

    private void updateBounds(float currentScale) {
        computeBounds(currentScale, 0.0F);
    }

    /**
     * Focus may range from half the view extent in image pixels to the image size minus that; the
     * margin shrinks only the horizontal half-extent. E.g. view 1000 wide, image 3000, scale 1, no
     * margin: minX 500, maxX 2500.
     */
    private void computeBounds(float currentScale, float margin) {
        minX = (int) Math.ceil(((float) viewWidth - margin) / (2.0F * currentScale));
        maxX = imageWidth - minX;
        minY = (int) Math.ceil((float) viewHeight / (2.0F * currentScale));
        maxY = imageHeight - minY;
        // If the scaled image fits an axis, both bounds on that axis become the image centre.
        if (Math.floor((float) imageHeight * currentScale) <= (float) viewHeight) {
            maxY = minY = imageHeight / 2;
        }
        if (Math.floor((float) imageWidth * currentScale) <= (float) viewWidth) {
            maxX = minX = imageWidth / 2;
        }
    }

    /**
     * Kinds 2 and 5 count as idle even while running. During them currentX, currentY and
     * currentScale read the on-screen values; for other kinds they read the targets.
     */
    private boolean isIdle() {
        return animStartTime == -1L || animKind == 2 || animKind == 5;
    }

    private float currentScale() {
        return !isIdle() ? targetScale : scale;
    }

    private int currentX() {
        return !isIdle() ? targetX : focusX;
    }

    private int currentY() {
        return !isIdle() ? targetY : focusY;
    }

    static {
        MARGIN_PX = DisplayUtils.dpToPixel(12);
    }
}
