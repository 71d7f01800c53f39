/*
 * Hosts the OpenGL ES 2.0 surface. It picks an EGL config, installs MabRenderer, and forwards
 * touch, lifecycle and app messages to the renderer. The nested chooser asks EGL for 5/6/5 colour
 * with depth and stencil buffers, then ranks the configs that match. Every forwarder except touch
 * wraps its call in a Runnable and queues it with queueEvent, so renderer methods run on the GL
 * thread and not the UI thread. Each forwarder does nothing while mRenderer is null. CleanUp is
 * the only blocking call: it waits until the GL thread has finished the renderer's cleanUp.
 */
package com.galvarex;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class MabGLSurfaceView extends GLSurfaceView {
	public boolean validated = true;
	
	MabRenderer mRenderer;
	MabInput mInput;
	
	// Used to configure the EGL context
	private class MabGLConfigChooser implements EGLConfigChooser {
		private final int EGL_DEPTH_ENCODING_NV = 0x30E2;
		private final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;
				
		// Define desired specification for a 16 bit 
		// color buffer with depth & stencil buffers:
		private final int RED_BITS = 5;
		private final int GREEN_BITS = 6;
		private final int BLUE_BITS = 5;
		private final int ALPHA_BITS = 0;
		private final int DEPTH_BITS =16;
		private final int STENCIL_BITS = 8;
		
		/**
		 * One-element out-parameter shared by every findConfigAttrib call. Each query overwrites
		 * it, so copy the value before the next query.
		 */
		private int[] mValue = new int[1];
	
		public MabGLConfigChooser() {
		}
		
        /**
         * Ranks configs in three tiers. A config with exactly 5/6/5/0 colour bits and nonlinear NV
         * depth encoding is returned at once. Otherwise the first exact-colour config wins, and
         * failing that, the first config with at least 16 depth and 8 stencil bits. Returns null
         * if no config meets the depth and stencil minimum.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Get the number of minimally matching EGL configurations
        	int[] num_config = new int[1];
        	int[] configSpec = new int[] {
	            EGL10.EGL_RED_SIZE,		    RED_BITS,
	            EGL10.EGL_GREEN_SIZE,	    GREEN_BITS,
	            EGL10.EGL_BLUE_SIZE,	    BLUE_BITS,
	            EGL10.EGL_ALPHA_SIZE,	    ALPHA_BITS,
	            EGL10.EGL_DEPTH_SIZE,	    DEPTH_BITS,
	            EGL10.EGL_STENCIL_SIZE,     STENCIL_BITS,
	            EGL10.EGL_RENDERABLE_TYPE,  EGL14.EGL_OPENGL_ES2_BIT,
	            EGL10.EGL_NONE
        	};
        	
            // The first call passes a null array of size 0, so EGL only writes the match count
            // into num_config. The second call uses that count to fetch the configs.
            if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }

            int numConfigs = num_config[0];
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            // Get the actual configurations
            EGLConfig[] configs = new EGLConfig[numConfigs];
            if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                    num_config)) {
                throw new IllegalArgumentException("eglChooseConfig#2 failed");
            }
            
            // Look for a config which matches:
            EGLConfig exactColorConfig = null;	// First config that exactly matches the requested color bits
            EGLConfig configWithRequirements = null;
            for (EGLConfig config : configs) {
	            // A failed query reads as 0, so that config fails the depth and stencil test
	            // below.
	            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
	            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
	                        	                        	                             
	            // Reject configs that do not meet requirements
	            if ((d >= DEPTH_BITS) && (s >= STENCIL_BITS)) {
	            	// Recorded before the colour check, so a config with 8/8/8/8 colour but enough
	            	// depth and stencil still serves as the last fallback.
	            	if (configWithRequirements == null)
	            		configWithRequirements = config;
	            	
            		int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
    	            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
    	            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
    	            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            		
	            	if (r==RED_BITS && g==GREEN_BITS && b==BLUE_BITS && a==ALPHA_BITS) {
	            		// Does this config support nVidia depth encoding?
	            		int nv = findConfigAttrib(egl, display, config, EGL_DEPTH_ENCODING_NV, 0);
	            		if (nv == EGL_DEPTH_ENCODING_NONLINEAR_NV) {
	            			// Preferred config, so return immediately
	            			MabLog.msg("Using nVidia EGL_DEPTH_ENCODING_NV");
	            			return config;
	            		}
	            		
	            		if (exactColorConfig == null) {
	            			exactColorConfig = config;
	            		}
	            	}
	            }
            }
            
            return exactColorConfig !=null ? exactColorConfig : configWithRequirements;
        }

        private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {

            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }
	}
	
	public MabGLSurfaceView(Context context) {
		super(context);
		
		// Set EGL version to 2, must be called before EGL context creation
		setEGLContextClientVersion(2);
		
		// Set the Chooser, must be called before setRender 
		setEGLConfigChooser(new MabGLConfigChooser());
		
		// Ensure the EGL context is not destroyed when we 
		// pause the activity - use reflection since this
		// method may not exist on older platforms
		try{
		    // getMethods includes inherited public methods, so the GLSurfaceView method is found
		    // by name. If the platform lacks it, m stays null and nothing is invoked; any
		    // exception from lookup or invoke is swallowed.
		    Method[] allMethods = this.getClass().getMethods();
		    Method m = null;

		    for(Method m2 : allMethods){
		        if(m2.getName().equals("setPreserveEGLContextOnPause")){
		            m = m2;
		            break;
		        }
		    }
		    if(m != null){
		        m.invoke(this, true);
		    }               
		}catch(Exception e){
		}
		
		// Set our renderer
		mRenderer = new MabRenderer(context);
	    // setRenderer starts the GL thread, so the client version and config chooser above must
	    // already be set.
	    setRenderer(mRenderer);
	    
	    // Initialise input handling
	    mInput = new MabInput();
	}
	
	/**
	 * Blocks the caller until mRenderer.cleanUp has run on the GL thread; that call runs
	 * nativeDone and stops further frames. Returns at once when there is no renderer.
	 */
	public void CleanUp() {
		if( mRenderer != null ) {
			final Runnable r = new Runnable() {
				public void run() {
					mRenderer.cleanUp();
					// Inside the anonymous Runnable, this is r itself, so this notifyAll wakes the
					// r.wait below.
					synchronized(this) {
						notifyAll();
					}
				}
			};
			
			try {
				MabLog.msg("Starting wait");
		        // The lock on r is taken before queueing, and wait releases it. The GL thread
		        // therefore cannot reach notifyAll until the caller is already waiting.
		        synchronized(r) {
		            queueEvent(r);
		            r.wait();
		        }
		        MabLog.msg("Ending wait");
		    } catch (InterruptedException e) {
		        MabLog.err("Cleanup interrupted before finishing");
		    }
		}
	}
	
	// Allows other classes to queue events on the renderers worker thread for thread safe execution
	public boolean runOnRenderThread(Runnable r) {
		// Returns false without queueing when no renderer exists, so callers can tell the Runnable
		// was dropped.
		if(mRenderer==null)
			return false;
		
		queueEvent(r);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!validated) {
			return false;
		}
    	if (mRenderer == null) {
    		return false;
    	}
    	
    	// Touches go straight to MabInput on the UI thread instead of through queueEvent. True
    	// means the event was consumed.
    	return mInput.onTouchEvent(event);
    }
	
    // Handle keyboard events 
	public void onBackPressed() {
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() { mRenderer.onBackPressed(); }
			});
		}
	}

    @Override
    public void onPause()
    {
    	if (mRenderer != null) {    	
    		queueEvent(new Runnable() {
    			public void run() { mRenderer.onPause(); }
    		});
    		// super.onPause, which pauses the GL thread, runs only when a renderer exists, and
    		// only after the renderer's onPause has been queued.
    		super.onPause();
    	}
    }

    @Override
    public void onResume()
    {        
    	if (mRenderer != null) {
    		queueEvent(new Runnable() {
    			public void run() { mRenderer.onResume(); }
    		});
    		super.onResume();
    	}
    }

    public void onStopped()
    {    	
    	if (mRenderer != null) {    	
    		queueEvent(new Runnable() {
    			public void run() { mRenderer.onStopped(); }
    		});
    	}
    }

    public void onRestarted()
    {
    	if (mRenderer != null) {
    		queueEvent(new Runnable() {
    			public void run() { mRenderer.onRestarted(); }
    		});
    	}
    }

    @Override
    public void onWindowFocusChanged(final boolean has_focus)
    {
    	super.onWindowFocusChanged(has_focus);
    	
    	if (mRenderer != null) {
    		MabLog.msg("onWindowFocusChanged(" + has_focus + ")");
    		queueEvent(new Runnable() {
    			public void run() { mRenderer.onWindowFocusChanged(has_focus); }
    		});
    	}
    }
    
    public void genericMessage(final String target, final int type) {
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() { mRenderer.genericMessage(target, type); }
			});
		}
    }
    
    public void setSplashScreenResource(final int id) {
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() { mRenderer.setSplashScreenResource(id); }
			});
		}
    }
    
    public void onNetworkStateChanged(final boolean has_net) {
    	if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() { mRenderer.onNetworkStateChanged(has_net); }
			});
		}    
    }
}
