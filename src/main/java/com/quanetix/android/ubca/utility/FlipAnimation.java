package com.quanetix.android.ubca.utility;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Rotates a view around the Y axis while moving it along the Z axis,
 * as one half of a flip between two views.
 */
public final class FlipAnimation extends Animation {

    private boolean flipped;
    private float centerX;
    private float centerY;

    /** camera used internally */
    private Camera camera;

    /** The layout view being tracked */
    ViewGroup container;

    private float depth;
    private float fromDegrees;
    private float toDegrees;
    private boolean forward;
    View front;
    View back;

    /**
     * Forward flip constructor
     * @param con The parent container for the two views being flipped
     * @param frontview View to go invisible
     * @param backview View to go visible
     */
    public FlipAnimation(ViewGroup con, View frontview, View backview, View unused1,
                         View unused2, View unused3, View unused4) {
        fromDegrees = 0f;
        toDegrees = 90f;

        // The center is taken from the container size at construction, so the container must
        // already be laid out.
        this.centerX = con.getWidth() / 2f;
        this.centerY = con.getHeight() / 2f;
        container = con;
        front = frontview;
        back = backview;
        forward = true;
        // Forward moves away to depth 710 as it turns 0 to 90 degrees; reverse comes back from
        // -710 as it turns 90 to 180.
        depth = 710;
    }

    /**
     * Reverse flip constructor
     * @param con The parent container for the two views being flipped
     * @param frontview View to go invisible
     * @param backview View to go visible
     */
    public FlipAnimation(float fromDegrees, float toDegrees, ViewGroup con, View frontview,
                         View backview, View unused1, View unused2, View unused3, View unused4) {
        // The degree arguments are ignored; the reverse half always turns from 90 to 180.
        this.fromDegrees = 90f;
        this.toDegrees = 180f;

        this.centerX = con.getWidth() / 2f;
        this.centerY = con.getHeight() / 2f;
        container = con;
        front = frontview;
        back = backview;
        forward = false;
        depth = -710;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float fromDegrees = this.fromDegrees;
        float centerX = this.centerX;
        float centerY = this.centerY;
        // camera is created in initialize, so this must not run before initialize.
        Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        float zTranslate;
        if (forward) {
            zTranslate = depth * interpolatedTime;
        } else {
            // Reverse runs z from depth at the start to 0 at the end.
            zTranslate = depth * (1 - interpolatedTime);
        }
        Log.i("ub", "" + forward + ", z: " + zTranslate);
        camera.save();
        camera.translate(0, 0, zTranslate);
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Once the 90 degree mark is reached, turn the camera half around
        if (!flipped && degrees >= 90.0F) {
            // This turns the camera after its matrix has been copied, so it affects only later
            // frames.
            camera.rotateY(180);
            flipped = true;
        }

        // Pivots the rotation around the container center instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public final void startFlip() {
        setDuration(200);
        setFillAfter(true);
        setInterpolator(new DecelerateInterpolator());
        setAnimationListener(new FlipAnimationListener(this));
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // Resets the flip state so the animation can be reused.
        flipped = false;
    }
}
