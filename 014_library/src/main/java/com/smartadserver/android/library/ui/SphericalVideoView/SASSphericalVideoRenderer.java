/*
 * Draws a video stream on the inside of a textured sphere with OpenGL ES 2.0, seen from a camera
 * at its center. onSurfaceCreated builds the shader program, the vertex attributes, an external
 * texture and a SurfaceTexture/Surface pair that a video producer writes into. onFrameAvailable
 * flags each new frame, and onDrawFrame, holding the renderer's lock, latches that frame, rebuilds
 * the matrices and draws. The view combines the device rotation given to setDeviceRotation with a
 * camera longitude and latitude changed by onScroll, resetRotation or the reset button, and each
 * frame clamps the latitude against the device pitch. The projection matrix stays all zeros until
 * onSurfaceChanged fills it.
 */
package com.smartadserver.android.library.ui.SphericalVideoView;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.View;

import com.smartadserver.android.library.ui.SASVideo360ResetButton;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLProgram;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLSphere;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLSphereShaders;
import com.smartadserver.android.library.ui.SphericalVideoView.OpenGL.SASGLUtil;
import com.smartadserver.android.library.util.SASUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL renderer for Video 360.
 */
class SASSphericalVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener{

    /**
     * Slice count and radius are passed to SASGLSphere; the radius also sets the far plane below.
     */
    private static int SPHERE_NB_SLICES = 180;
    private static float SPHERE_RADIUS = 500.f;

    private static final float CAMERA_FOV = 70.0f;
    private static final float CAMERA_RENDER_DISTANCE_MIN = 100.f;
    /**
     * The far plane is 700 and the near plane 100, which puts the sphere wall at 500 from the
     * center camera inside the frustum.
     */
    private static final float CAMERA_RENDER_DISTANCE_MAX = SPHERE_RADIUS +200.f;
    /**
     * Scroll distances are scaled by 0.1, so a 50 pixel drag turns the camera 5 degrees.
     */
    private static final float CAMERA_PAN_FRICTION = 0.1f;

    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    /**
     * Texture transform from the SurfaceTexture; it stays identity until the first frame is
     * latched.
     */
    private final float[] mSTMatrix = new float[16];
    private final float[] mModelMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    private int mTextureID;

    // OpenGL shader program attributes & uniforms handles
    private int maPositionHandle;
    private int maTextureCoordHandle;
    private int muMVPMatrixHandle;
    private int muTextureMatrixHandle;

    /**
     * Camera angles in degrees: latitude rotates about X (pitch), longitude about Z (yaw).
     */
    private float mCameraLatitude;
    private float mCameraLongitude;

    private float[] mCameraInitialMatrix = new float[16];
    private float[] mCameraPitchMatrix = new float[16];
    private float[] mCameraYawMatrix = new float[16];
    private float[] mIntermediateMatrix = new float[16];

    /**
     * A 4x4 sensor rotation matrix, used directly in multiplyMM, so it must hold 16 entries.
     */
    private float[] mDeviceRotation = new float[16];

    private SurfaceTexture mSurfaceTexture;
    /**
     * Guarded by this; it is set by onFrameAvailable and cleared by onDrawFrame on the GL thread.
     */
    private boolean updateSurface = false;

    private SASGLProgram mProgram;

    private SASGLSphere mSphere;

    private Surface mSurface;

    private boolean panEnabled = true;

    private SASVideo360ResetButton resetButton;

    /**
     * Only CPU-side geometry is built here, since GL objects need the context that
     * onSurfaceCreated provides.
     */
    SASSphericalVideoRenderer() {
        mSphere = new SASGLSphere(SPHERE_NB_SLICES, 0.f, 0.f, 0.f, SPHERE_RADIUS, 1);
        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mDeviceRotation, 0);

    }

    // Getters.

    Surface surface() {
        // Returns null until onSurfaceCreated has run.
        return mSurface;
    }

    public void destroy() {
    }

    /**
     * getOrientation fills the first three entries in radians, and index 1 is the pitch that
     * getDevicePitch reads.
     */
    private float[] mDeviceYawPitchRoll = new float[4];

    /**
     * Raised by setDeviceRotation and consumed by the next updateCamera, which posts one yaw-only
     * reset.
     */
    private boolean needLongitudeInit = false;

    /**
     * When negative, getDevicePitch mirrors the pitch as 180 minus pitch.
     */
    float gravityZ; // used to handle device being "pitched" over or below the horizontal line

    // Device rotation.

    void setDeviceRotation(float[] R, boolean init) {
        // we save the rotation matrix so that we can use it for the ResetButton
        mDeviceRotation = R;
        // The caller's array is kept by reference, so later writes to it change what the next
        // frame renders.
        SensorManager.getOrientation(mDeviceRotation, mDeviceYawPitchRoll);

        // This only raises the flag, so several init calls before a frame still produce a single
        // reset.
        if (!needLongitudeInit && init) {
            needLongitudeInit = true;
        }

    }

    // Orientation settings.

    void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    void setResetButton(SASVideo360ResetButton button) {
        resetButton = button;
        if (resetButton != null) {
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button triggers a full animated reset of both yaw and pitch.
                    resetRotation(false, true);
                }
            });
        }
    }

    /**
     * Turns the camera so the view yaw becomes 0. Unless yawOnly is set, the latitude goes to
     * pitch minus 90, the midpoint of the range updateCamera allows. For pitch 30 that gives -60,
     * centered in [-135, 15].
     */
    void resetRotation(boolean yawOnly, boolean animate) {
        // lock to current yaw and reset pitch
        float viewYaw = getViewYaw();
        float pitch = getDevicePitch();

        // For example, longitude 40 and view yaw 25 give a new longitude of 15.
        final float neededCameraLongitude = mCameraLongitude - viewYaw;
        float neededCameraLatitude = mCameraLatitude;
        if (!yawOnly) {
            neededCameraLatitude = -90 + pitch;
        }
        resetRotationWithCorrection(neededCameraLongitude, neededCameraLatitude, animate);
    }

    private void resetRotationWithCorrection(float newLongitude, float newLatitude, boolean animated) {
        if (!animated) {
            mCameraLongitude = newLongitude;
            mCameraLatitude = newLatitude;
        }
        else {
            // we animate the change using ValueAnimator
            ValueAnimator longiAnimator = new ValueAnimator();
            // The two animators are played with no ordering between them, so both angles move
            // together over 300 ms. Each update writes the camera field that the next frame reads.
            longiAnimator.setObjectValues(mCameraLongitude, newLongitude);
            longiAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCameraLongitude = (float) animation.getAnimatedValue();
                }
            });

            ValueAnimator latiAnimator = new ValueAnimator();
            latiAnimator.setObjectValues(mCameraLatitude, newLatitude);
            latiAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCameraLatitude = (float) animation.getAnimatedValue();
                }
            });

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(300);
            animSet.play(longiAnimator); animSet.play(latiAnimator);
            animSet.start();
        }
    }

    void onScroll(float distanceX, float distanceY) {
        if (panEnabled) {
            // Latitude is not limited here; updateCamera clamps it each frame. The % keeps the
            // sign, so -370 becomes -10.
            mCameraLatitude += distanceY*CAMERA_PAN_FRICTION;
            mCameraLongitude = (mCameraLongitude+distanceX*CAMERA_PAN_FRICTION) % 360;
        }
    }

    // Render.

    /**
     * Called when the surface is created.
     * The texture is created and the shader configured.
     */
    @SuppressWarnings("WeakerAccess")
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Order matters: the texture must exist before the SurfaceTexture that streams into it.
        configureShaderProgramAndAttributes();
        configureTexture();
        configureSurface();

        synchronized(this) {
            // Drops any frame flag raised before this context existed.
            updateSurface = false;
        }
    }

    private void configureShaderProgramAndAttributes() {
        mProgram = new SASGLProgram(SASGLSphereShaders.vertexShader(), SASGLSphereShaders.fragmentShader());

        maPositionHandle = mProgram.getAttribLocation("aPosition");
        muMVPMatrixHandle = mProgram.getUniformLocation("uMVPMatrix");
        muTextureMatrixHandle = mProgram.getUniformLocation("uTextureMatrix");
        maTextureCoordHandle = mProgram.getAttribLocation("aTextureCoord");

        // Back-facing triangles of the sphere are skipped.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        GLES20.glEnableVertexAttribArray(maPositionHandle);
        SASGLUtil.checkGlError("glEnableVertexAttribArray");
        // Each vertex holds 3 position floats, read at the sphere's stride.
        GLES20.glVertexAttribPointer(maPositionHandle, 3,
                GLES20.GL_FLOAT, false, mSphere.getVerticesStride(), mSphere.getVertices());
        SASGLUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordHandle);
        SASGLUtil.checkGlError("glEnableVertexAttribArray");
        // texture coordinates follow the 3 position coordinates of each vertex
        GLES20.glVertexAttribPointer(maTextureCoordHandle, 2, GLES20.GL_FLOAT, false, mSphere.getVerticesStride(),
                mSphere.getVertices().duplicate().position(3));
        SASGLUtil.checkGlError("glVertexAttribPointer");

    }

    private void configureTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        SASGLUtil.checkGlError("glGenTextures");

        mTextureID = textures[0];

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        SASGLUtil.checkGlError("glActiveTexture");

        // Frames fed by a SurfaceTexture must be sampled through the external OES target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        SASGLUtil.checkGlError("glBindTexture mTextureID");
    }

    private void configureSurface() {
        // The SurfaceTexture writes into mTextureID, and the Surface wrapping it is what surface()
        // hands to the video producer.
        mSurfaceTexture = new SurfaceTexture(mTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Called when the surface is refreshed.
     * The texture is updated and draw.
     */
    @SuppressWarnings("WeakerAccess")
    public void onDrawFrame(GL10 glUnused) {
        synchronized(this) {
            if (updateSurface) {
                // updateTexImage must run on the GL thread; it latches the newest frame into the
                // texture.
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSTMatrix);
                // After the SurfaceTexture transform, the texture matrix is translated by 1 along
                // Y.
                Matrix.translateM(mSTMatrix, 0, 0, 1, 0);
                updateSurface = false;
            }

            // Order matters: updateProjection and updateResetButtonAngle both read the mViewMatrix
            // that updateCamera produces.
            updateCamera();
            updateProjection();
            clearBackground();
            updateResetButtonAngle();

            mProgram.use();

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            SASGLUtil.checkGlError("glActiveTexture");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
            SASGLUtil.checkGlError("glBindTexture");
            GLES20.glUniformMatrix4fv(muTextureMatrixHandle, 1, false, mSTMatrix, 0);
            SASGLUtil.checkGlError("glUniformMatrix4fv");
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            SASGLUtil.checkGlError("glUniformMatrix4fv");

            drawSphere();
            // Blocks until GL has finished this frame's commands.
            GLES20.glFinish();
        }
    }

    // angle lock
    private static float ANGLE_LOCK_MARGIN = 15; // the lock will start ANGLE_LOCK_MARGIN away of vertical plane

    private void updateCamera() {
        float pitch = getDevicePitch();
        // Keeps the latitude within [pitch - 165, pitch - 15]; for pitch 90 that is [-75, 75].
        // Writing the result back stops drags past the limit from accumulating.
        float lockedCameraLatitude = Math.min(mCameraLatitude, pitch-ANGLE_LOCK_MARGIN);
        lockedCameraLatitude = Math.max(lockedCameraLatitude, -180+ANGLE_LOCK_MARGIN+pitch);
        mCameraLatitude = lockedCameraLatitude;

        Matrix.setRotateM(mCameraInitialMatrix, 0, 0.f, 1.f, 0.f, 0.f);
        Matrix.setRotateM(mCameraPitchMatrix, 0, lockedCameraLatitude, 1.f, 0.f, 0.f);
        Matrix.setRotateM(mCameraYawMatrix, 0, mCameraLongitude, 0.f, 0.f, 1.f);

        // we combine the device rotation with the camera yaw (around the Z axis), then apply the camera pitch
        Matrix.multiplyMM(mIntermediateMatrix, 0, mDeviceRotation, 0, mCameraYawMatrix, 0);
        Matrix.multiplyMM(mViewMatrix, 0, mCameraPitchMatrix, 0, mIntermediateMatrix, 0);

        if (needLongitudeInit) {
            needLongitudeInit = false;
            // issue a execution on the UI Thread
            SASUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    resetRotation(true, false);
                }
            });
        }

    }

    private void updateProjection() {
        // With an identity model matrix, MV equals the view, and MVP is the projection times the
        // view.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
    }

    private void clearBackground() {
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private float getViewYaw() {
        // Clamping to [-1, 1] keeps asin from returning NaN on rounding error. asin alone covers
        // only ±90, so when element 6 is negative the angle moves to the other half: 30 becomes
        // 150, and -30 becomes -150.
        float viewAngle = (float) Math.toDegrees(Math.asin(Math.max(Math.min(mViewMatrix[4], 1.0), -1.0)));
        if (mViewMatrix[6] < 0) {
            if (viewAngle > 0 ) {
                viewAngle = 180 - viewAngle;
            }
            else {
                viewAngle = -180-viewAngle;
            }
        }

        return viewAngle;

    }

    private float getDevicePitch() {
        // Converts the sensor pitch from radians to degrees and negates it; a NaN reading is
        // treated as 90.
        float pitch = - (float)Math.toDegrees(mDeviceYawPitchRoll[1]);
        if (Float.isNaN(pitch)) {
            pitch = 90.f;
        }
        else {
            if (gravityZ<0) {
                // For example, pitch 60 with negative gravityZ becomes 120.
                pitch = 180 - pitch;
            }
        }
        return pitch;
    }

    private void updateResetButtonAngle() {

        if (resetButton == null) return;

        float angle = getViewYaw();

        resetButton.setAngle(angle);

    }

    private void drawSphere() {
        // The sphere indices are split into several buffers, each drawn as its own triangle list.
        // Unsigned short indices limit each index value to 65535.
        for (int j=0; j < mSphere.getNumIndices().length; ++j) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mSphere.getNumIndices()[j],
                    GLES20.GL_UNSIGNED_SHORT, mSphere.getIndices()[j]);
            SASGLUtil.checkGlError("glDrawElements");
        }
    }


    /**
     * Called when the surface size changes.
     * The viewport and projection matrix are updated.
     */
    @SuppressWarnings("WeakerAccess")
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // A 1920 by 1080 surface gives a ratio of about 1.78, with a 70 degree vertical field of
        // view.
        float ratio = (float) width / height;
        Matrix.perspectiveM(mProjectionMatrix, 0, CAMERA_FOV, ratio, CAMERA_RENDER_DISTANCE_MIN, CAMERA_RENDER_DISTANCE_MAX);

    }

    /**
     * Called when the frame is available.
     * updateSurface is set to true.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only sets the flag under the shared lock; the texture update itself happens in
        // onDrawFrame on the GL thread.
        updateSurface = true;
    }

}
