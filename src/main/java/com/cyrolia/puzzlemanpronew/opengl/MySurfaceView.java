package com.cyrolia.puzzlemanpronew.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.utils.Listeners;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Esta clase es el intermediario entre OpenGL y juego en si, es el objeto que
 * se mete en la vista(View) de Android.
 */
public class MySurfaceView extends android.opengl.GLSurfaceView implements
        android.opengl.GLSurfaceView.Renderer {

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector gestureDetector;
    private final Listeners.SurfaceListener listener;
    private final TextureManager textureManager;
    private boolean paused;


    public MySurfaceView(Context contexto) {
        this(contexto, (Listeners.SurfaceListener) null);
    }

    /**
     * Used for XML inflation; the attributes are ignored and no listener is set.
     */
    public MySurfaceView(Context contexto, AttributeSet attr) {
        this(contexto, (Listeners.SurfaceListener) null);
    }

    public MySurfaceView(Context contexto, final Listeners.SurfaceListener listener) {
        super(contexto);
        this.listener = listener;
        paused = false;
        Crashlytics.log("MySurfaceView_init");

        // RGB 565, sin alpha, sin depth ni stencil
        setEGLConfigChooser(5, 6, 5, 0, 0, 0);

        // setRenderer must come after the EGL config chooser and before setRenderMode.
        // GLSurfaceView rejects a chooser set after the renderer and needs the render thread that
        // this call starts.
        setRenderer(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        /*
         * This call tells the device to hold onto the OpenGL rendering context
		 * even after it has been sent to the background. Failing to do this
		 * means that every time the game is paused and resumed, the
		 * onSurfaceCreated() is called again
		 */
        setPreserveEGLContextOnPause(true);
        setId(R.id.glSurfaceId);

        /*
         * posibles modos de render RENDERMODE_CONTINUOUSLY continuously calls
		 * onDraw, RENDERMODE_WHEN_DIRTY only when the surface is
		 * modified by the requestRender()
		 */
        // Pseudo Constants: RENDERMODE_WHEN_DIRTY = 0 and
        // RENDERMODE_CONTINUOUSLY = 1
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        mScaleDetector = new ScaleGestureDetector(contexto, new ScaleListener());
        if (Build.VERSION.SDK_INT >= 19) {
            // This method exists from API 19. Turning quick scale off keeps a double-tap-and-drag
            // from starting a scale gesture.
            mScaleDetector.setQuickScaleEnabled(false);
        }
        gestureDetector = new GestureDetector(contexto, new DoubleTapListener());
        textureManager = new TextureManager();
    }

    /**
     * Reads a w x h RGBA block from the bound framebuffer and writes it as a JPEG at quality 90 to
     * snapshot.jpg in external storage. The two int arrays take 4 MB each at 1024x1024, which is
     * why OutOfMemoryError is declared.
     */
    private void savePixels(final int w, final int h, final GL10 gl) throws OutOfMemoryError {
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        for (int i = 0, k = 0; i < h; i++, k++) {
            // remember, that OpenGL bitmap is incompatible with Android bitmap
            // and so, some correction need.
            for (int j = 0; j < w; j++) {
                int pix = b[i * w + j];
                // GL rows start at the bottom, so row i goes to row h-1-i. Read as an int, an RGBA
                // pixel is 0xAABBGGRR; swapping the low and third bytes gives Bitmap's 0xAARRGGBB.
                // For example, 0xFF0000FF becomes 0xFFFF0000. The & 0xff masks off the sign bits
                // that >> 16 copies in.
                bt[(h - k - 1) * w + j] = ((pix << 16) & 0xff0000) | ((pix >> 16) & 0xff) | (pix & 0xff00ff00);
            }
        }
        // RGB_565 drops alpha, which JPEG could not keep anyway.
        Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(Environment.getExternalStorageDirectory()
                    + "/snapshot.jpg");
            sb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        sb.recycle();

        try {
            if (fos != null)
                fos.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a 1024x1024 RGB565 renderbuffer-backed framebuffer, reads it through savePixels, then
     * deletes both objects.
     */
    private void drawOffscreen(final GL10 gl) {
        try {
            // -1 never matches a real unit, so TextureManager's cache cannot skip the next real
            // unit selection after this.
            textureManager.setActiveTexture(-1);
            textureManager.setClientActiveTexture(-1);
            // Needs the extension pack; a failed cast lands in the outer catch and is only logged.
            final GL11ExtensionPack gl2 = (GL11ExtensionPack) gl;
            int[] FBO = new int[1];
            gl2.glGenFramebuffersOES(1, FBO, 0);
            final int FBOId = FBO[0];
            gl2.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, FBOId);
            //--- gen and bind Render Buffer
            int[] renderB = new int[1];
            gl2.glGenRenderbuffersOES(1, renderB, 0);
            final int RBOId = renderB[0];
            gl2.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, RBOId);
            //--- bind render buffer and define buffer dimension
            gl2.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
                    GL11ExtensionPack.GL_RGB565_OES, 1024, 1024);
            //--- attach render buffer as color buffer
            gl2.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                    GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL11ExtensionPack.GL_RENDERBUFFER_OES, RBOId);
            //--- check status
            int status = gl2.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
            // Goes to the outer catch, so nothing is read or saved.
            if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
                throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));
            }
            android.opengl.GLES10.glFlush();

            // OutOfMemoryError is an Error, not an Exception, so the outer catch would miss it.
            try {
                savePixels(1024, 1024, gl);
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
            }
            //--- clear everything
            gl2.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, FBOId); // bind
            gl2.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, RBOId); // bind
            gl2.glDeleteFramebuffersOES(1, FBO, 0);
            gl2.glDeleteRenderbuffersOES(1, renderB, 0);
            // Rebinds the window framebuffer (0) so later frames draw to the screen again.
            gl2.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
            textureManager.setActiveTexture(-1);
            textureManager.setClientActiveTexture(-1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued texture uploads and deletes run here because they need the GL context current on
        // this thread.
        textureManager.unloadLoadLoop(getContext());
        int estado = InGameClass.getInstance().update();
        // A 2 from update() stops drawing: it takes the snapshot, then tells the listener to
        // finish.
        if (estado == 2) {
            /* toma una captura de pantalla */
            try {
                if (GameClass.getInstance().preferences.permissionsWriteConceded) {
                    // The old snapshot is deleted first, so a failed capture leaves no stale file.
                    // Without write permission nothing is touched.
                    File f = new File(Environment.getExternalStorageDirectory() + "/snapshot.jpg");
                    f.delete();
                    drawOffscreen(gl);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // onDrawFrame runs on the GL thread, so onFinish is posted to the main looper. It is
            // posted on every frame where update() returns 2.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFinish();
                }
            });
        } else {
            InGameClass.getInstance().draw(textureManager);
            Crashlytics.log("MySurface_onDraw3");
            if (InGameClass.getInstance().processEvents() && listener != null) {
                // Unlike onFinish, this is called directly on the GL thread.
                listener.onBackButton();
            }
        }
    }

    /**
     * Sets an orthographic projection with the origin at the bottom left and one unit per pixel.
     * On a 1080x1920 surface, x runs 0..1080 and y runs 0..1920 upward.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Establece el viewport a todo el ancho y alto de la pantalla

        android.opengl.GLES10.glViewport(0, 0, width, height);

        // Selecciona la "matriz" (grids or vertices)
        android.opengl.GLES10.glMatrixMode(android.opengl.GLES10.GL_PROJECTION);

        // Establece la matriz de identidad
        android.opengl.GLES10.glLoadIdentity();

        // Establece nuestra vista , crear un recuadro, establecer el rango (clip
        // space)
        // Left ,  Right , T , B , Za , Zb
        android.opengl.GLES10.glOrthof(0f, width, 0, height, -1, 1);

        // Selecciona la matriz de "tranformation" ( grids or vertices)
        android.opengl.GLES10.glMatrixMode(android.opengl.GLES10.GL_MODELVIEW);

        // Establece la matriz "tranformation" en identidad
        android.opengl.GLES10.glLoadIdentity();
        android.opengl.GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f); //ponemos el blend original

        // The size is stored before the listener runs, so the listener already sees it.
        Constants.GAME_WIDTH = width;
        Constants.GAME_HEIGHT = height;
        if (listener != null) listener.onSurfaceCreated();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Crashlytics.log("MySurfaceView_onCreate");
		/*
		 * GL10: The old fixed
		 * function pipeline (limited options, estática) GL11: The classic fixed
		 * function pipeline (more options) GL 11ExtensionPack: an advanced
		 * fixed function pipeline GL20: a programmable pipeline (shaders)
		 */
        /* recarga las texturas */
        textureManager.reload();
        android.opengl.GLES10.glMatrixMode(android.opengl.GLES10.GL_PROJECTION);
        android.opengl.GLES10.glLoadIdentity();//init camara and world
        android.opengl.GLES10.glMatrixMode(android.opengl.GLES10.GL_MODELVIEW);
        android.opengl.GLES10.glShadeModel(GL10.GL_FLAT);//sin smooth
        android.opengl.GLES10.glDisable(GL10.GL_DEPTH_TEST);
        // solo en 3D el z buffer
        android.opengl.GLES10.glDepthMask(false);
        android.opengl.GLES10.glDisable(GL10.GL_FOG);
        android.opengl.GLES10.glDisable(GL10.GL_DITHER);
        android.opengl.GLES10.glDisable(GL10.GL_STENCIL_TEST);
        // With GL's default counter-clockwise front face, back faces are culled, so clockwise
        // quads disappear.
        android.opengl.GLES10.glEnable(GL10.GL_CULL_FACE);
        android.opengl.GLES10.glDisable(GL10.GL_NORMALIZE);
        //activa modo transparencias
        android.opengl.GLES10.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
        android.opengl.GLES10.glEnable(GL10.GL_BLEND);
        // reload() just set both cached units to -1, so this call and the unit calls below
        // always reach GL.
        textureManager.setClientActiveTexture(GL10.GL_TEXTURE0);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE,
                GLES11.GL_COMBINE);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB,
                GLES11.GL_REPLACE);
        android.opengl.GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        android.opengl.GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        textureManager.setClientActiveTexture(GL10.GL_TEXTURE1);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE,
                GLES11.GL_COMBINE);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB,
                GLES11.GL_REPLACE);
        android.opengl.GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        android.opengl.GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        textureManager.setClientActiveTexture(GL10.GL_TEXTURE0);
        // Leaves unit 0 selected for both client arrays and texture state.
        textureManager.setActiveTexture(GL10.GL_TEXTURE0);
        android.opengl.GLES10.glEnable(GL10.GL_TEXTURE_2D);
        android.opengl.GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);// pinta con negro cuando limpia la pantalla
        paused = false;
        InGameClass.getInstance().loadTextures(getContext(), this.textureManager);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evento) {
        // While paused, events are consumed and reach no detector or game code.
        if (paused) {
            return true;
        }
        mScaleDetector.onTouchEvent(evento);
        // The scale detector sees every event. During a pinch, the double-tap detector and the
        // game get nothing.
        if (!mScaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(evento);
            InGameClass.getInstance().onTouchEvent(evento);
            return true;
        } else {
            return super.onTouchEvent(evento);
        }
    }

    private static class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mScaleFactor = 1.f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor accumulates over the gesture. A start of 1.0, then steps of 1.1 and 1.2,
            // passes 1.1 and then 1.32.
            mScaleFactor *= detector.getScaleFactor();
            InGameClass.getInstance().onScaleEvent(mScaleFactor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Restarts the accumulation for each new pinch.
            mScaleFactor = detector.getScaleFactor();
            InGameClass.getInstance().onScaleEventBegin(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            InGameClass.getInstance().onScaleEnd();
        }
    }

    private static class DoubleTapListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // have to return true so that onDoubleTap is received
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // double tap event
            InGameClass.getInstance().onDoubleTapEvent(e.getX(), e.getY());
            return true;
        }
    }
}
