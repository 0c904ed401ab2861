/*
 * Renders OpenGL ES 2.0 into a TextureView's SurfaceTexture on a dedicated thread, in the way
 * GLSurfaceView does for its own surface. When the texture becomes available the view starts a
 * RenderThread. That thread waits for a non-zero size, sets up EGL and then loops: it rebinds the
 * context, reports size changes, runs queued events and draws frames while not paused. UI-thread
 * calls (pause, resume, resize, queueEvent, exit) set volatile state and then notify the thread's
 * own lock. A static lock held for each thread's whole run lets only one render loop in the
 * process run at a time.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLTextureView extends TextureView implements
        TextureView.SurfaceTextureListener {
    /**
     * Read by the render thread on every callback, so it must be set before the texture becomes
     * available.
     */
    public GLSurfaceView.Renderer renderer;
    public RenderThread renderThread;
    /**
     * Shared by every instance; each RenderThread holds it for its entire run, so a second view's
     * thread blocks until the first thread's loop ends.
     */
    public static final Object lock = new Object();
    public SurfaceTexture surfaceTexture;
    /**
     * Lower bound applied by updateLayoutHeight; zero until setContentHeight is called.
     */
    public int contentHeight;
    /**
     * Handed to each RenderThread, which skips renderer callbacks whenever get() returns null.
     */
    public final WeakReference<GLTextureView> weakSelf = new WeakReference<GLTextureView>(this);

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * Does nothing while no thread exists, so a resume before the texture is available is not
     * remembered; a new thread always starts paused.
     */
    public void onResume() {
        if (renderThread != null) {
            renderThread.setPaused(false);
        }
    }

    public void onPause() {
        if (renderThread != null) {
            renderThread.setPaused(true);
        }
    }

    /**
     * Silently dropped when no render thread exists, for example before the texture is available
     * or after it is destroyed.
     */
    public void queueEvent(Runnable r) {
        if (renderThread != null) {
            renderThread.queueEvent(r);
        }
    }

    /**
     * Needs layout params to be present. Example: with height 800 and contentHeight 1200, the
     * layout height becomes 1200.
     */
    public final void updateLayoutHeight(int height) {
        height = Math.max(height, contentHeight);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setContentHeight(int height) {
            contentHeight = height;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        setAlpha(1.0f);
        updateLayoutHeight(height);
        this.surfaceTexture = surfaceTexture;
        // A fresh thread is created each time the texture becomes available, since the previous
        // one was told to exit on destroy.
        renderThread = new RenderThread(weakSelf);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Relies on renderThread being set, which holds only between the available and destroyed
        // callbacks.
        renderThread.onWindowResize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        setAlpha(0.0f);
        // Only signals the thread; it is not joined, so EGL teardown finishes on the render thread
        // after this returns.
        renderThread.requestExit();
        renderThread = null;
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        // Returning false tells TextureView not to release the texture itself; it is released just
        // above instead.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public class RenderThread extends Thread {
        public WeakReference<GLTextureView> viewRef;

        public RenderThread(WeakReference<GLTextureView> viewRef) {
            this.viewRef = viewRef;
        }

        public EGL10 egl;
        public EGLDisplay eglDisplay;
        public EGLSurface eglSurface;
        public EGLConfig eglConfig;
        public EGLContext eglContext;
        public javax.microedition.khronos.opengles.GL gl;

        /**
         * Starts true, so nothing is drawn until onResume calls setPaused(false).
         */
        public volatile boolean paused = true;
        public volatile boolean exited;

        /**
         * These are taken from the view when the thread is constructed on the UI thread and are
         * overwritten by the size poll in renderLoop.
         */
        public int width = getWidth();
        public int height = getHeight();
        /**
         * Starts true so that the first loop pass calls onSurfaceChanged once with the polled
         * size.
         */
        public volatile boolean sizeChanged = true;

        /**
         * Filled by the UI thread and drained from the head by the render thread, so events run in
         * first-in, first-out order.
         */
        public List<Runnable> eventQueue = Collections.synchronizedList(new ArrayList<Runnable>());
        /**
         * Distinct from the static outer lock. It is used only for wait and notify between the UI
         * thread and this thread.
         */
        public final Object lock = new Object();

        @Override
        public void run() {
            synchronized (GLTextureView.getLock()) {
                try {
                    renderLoop();
                } catch (Exception e) {
                } finally {
                    // Runs however the loop ends, whether by exit, by early return or by an
                    // exception.
                    SpineEventManager.getInstance().send(2);
                }
            }
        }

        public final void renderLoop() {
            boolean hasSize = false;
            // Polls without sleeping. For example, with width 0 and height 600 it keeps looping
            // until both are non-zero or exit is requested.
            while (!hasSize && !exited) {
                width = GLTextureView.this.getWidth();
                height = GLTextureView.this.getHeight();
                hasSize = width != 0 && height != 0;
            }
            if (exited) {
                return;
            }

            initEgl();

            javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10) this.gl;

            GLTextureView view = viewRef.get();
            if (view != null) {
                // Called once per thread, before any onSurfaceChanged or onDrawFrame.
                getRenderer(view).onSurfaceCreated(gl, eglConfig);
            }

            while (!exited) {
                // The EGL binding belongs to the thread, but an event may have changed the current
                // context or surface.
                makeCurrentIfNeeded();

                if (sizeChanged) {
                    GLTextureView v = viewRef.get();
                    if (v != null) {
                        getRenderer(v).onSurfaceChanged(gl, width, height);
                    }
                    sizeChanged = false;
                }

                Runnable event = null;
                if (!eventQueue.isEmpty()) {
                    // Only one event is taken per pass. The continue below makes all queued events
                    // run before the next frame, and they run even while paused.
                    event = eventQueue.remove(0);
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (paused) {
                    synchronized (lock) {
                        try {
                            // Woken by setPaused, requestExit, onWindowResize and queueEvent; the
                            // loop then re-evaluates everything from the top. Each sets its state
                            // before taking the lock, so a wake-up that came since the check above
                            // shows here and the thread does not wait.
                            if (paused && !exited && !sizeChanged && eventQueue.isEmpty())
                                lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    GLTextureView v = viewRef.get();
                    if (v != null) {
                        getRenderer(v).onDrawFrame(gl);
                    }
                    // When not paused, the loop draws and swaps back to back without waiting.
                    egl.eglSwapBuffers(eglDisplay, eglSurface);
                }
            }
            // Reached only after exit is requested; exceptions skip it.
            destroyEglContext();
        }

        public void requestExit() {
            // Each setter writes its state before taking the lock, so the waiting check in
            // renderLoop either sees the change or is woken by notifyAll.
            exited = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void setPaused(boolean flag) {
            paused = flag;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Width, height and the flag are stored together; the render thread applies them through
         * onSurfaceChanged on its next pass.
         */
        public synchronized void onWindowResize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void queueEvent(Runnable r) {
            if (r == null) {
                throw new IllegalArgumentException("r must not be null");
            }
            eventQueue.add(r);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public final void initEgl() {
            // Every failure in this sequence throws, and run() catches it, so the thread ends
            // without rendering.
            egl = (EGL10) EGLContext.getEGL();
            // Configure EGL
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY)
                throw new RuntimeException("eglGetDisplay failed " + GLUtils.getEGLErrorString(egl.eglGetError()));

            int[] version = new int[2];
            if (!egl.eglInitialize(eglDisplay, version))
                throw new RuntimeException("eglInitialize failed " + GLUtils.getEGLErrorString(egl.eglGetError()));

            // Choose config for gl version
            eglConfig = chooseEglConfig();
            if (eglConfig == null)
                throw new RuntimeException("eglConfig not initialized");

            // Create GL context
            eglContext = createEglContext(egl, eglDisplay, eglConfig);

            // Create window surface
            createSurface();

            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
                throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(egl.eglGetError()));

            // Get gl interface
            gl = eglContext.getGL();
        }

        // EGL: Choose Config
        public final EGLConfig chooseEglConfig() {
            // Asks EGL for at most one matching config; a null return makes initEgl throw.
            int[] configsCount = new int[1];
            EGLConfig[] configs = new EGLConfig[1];

            int[] configSpec = getConfigAttribs();

            if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configsCount))
                throw new IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
            else if (configsCount[0] > 0)
                return configs[0];

            return null;
        }

        // EGL: Choose config attributes
        public final int[] getConfigAttribs() {
            return new int[] {
                    EGL10.EGL_RENDERABLE_TYPE, 4, // Must request OpenGL ES 2.0
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE
            };
        }

        // EGL: Create Context
        public EGLContext createEglContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
            int[] contextAttrs = new int[] {
                    0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
                    EGL10.EGL_NONE
            };

            // EGL_NO_CONTEXT means no object sharing with other contexts.
            return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
        }

        // EGL: Create Surface
        public boolean createSurface() {
            if (egl == null)
                throw new RuntimeException("egl not initialized");
            if (eglDisplay == null)
                throw new RuntimeException("eglDisplay not initialized");
            if (eglConfig == null)
                throw new RuntimeException("eglConfig not initialized");

            // Any existing surface is unbound and destroyed first, so repeated calls do not leak
            // surfaces.
            destroySurface();

            GLTextureView view = viewRef.get();
            if (view != null) {
                try {
                    // If the view has been collected, no surface is created and eglSurface stays
                    // null, so the check below returns false.
                    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, getSurfaceTexture(view), null);
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }

            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                int err = egl.eglGetError();
                return false;
            }

            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                String message = "eglMakeCurrent failed " + GLUtils.getEGLErrorString(egl.eglGetError());
                return false;
            }
            return true;
        }

        public final void makeCurrentIfNeeded() {
            // Rebinds only when the current context or draw surface differs from this thread's.
            if (!eglContext.equals(egl.eglGetCurrentContext()) || !eglSurface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
                checkEglError();
                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
                }
                checkEglError();
            }
        }

        public final void checkEglError() {
            // eglGetError also clears the pending error, so a later check reports only new errors.
            int error = egl.eglGetError();
            if (error != EGL10.EGL_SUCCESS)
                String.format("EGL error = 0x%s", Integer.toHexString(error));
        }

        // EGL: Destroy Surface
        public final void destroySurface() {
            if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                // The surface is unbound from the thread before it is destroyed.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }
        }

        // EGL: Destroy Context
        public final void destroyEglContext() {
            // Destroy surface
            destroySurface();
            // Delete context
            egl.eglDestroyContext(eglDisplay, eglContext);
            // The order is surface, then context, then display termination; the fields are nulled
            // after the EGL objects are released.
            eglContext = null;
            // Terminate GL display
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }

    /**
     * Static accessors used by the inner thread to read the view's renderer, lock and texture.
     */
    public static GLSurfaceView.Renderer getRenderer(GLTextureView glTextureView) {
        return glTextureView.renderer;
    }

    public static Object getLock() {
        return lock;
    }

    public static SurfaceTexture getSurfaceTexture(GLTextureView glTextureView) {
        return glTextureView.surfaceTexture;
    }
}
