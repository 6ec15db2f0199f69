/*
 * GPU stand-in, on the test class path only, where it comes before the platform's class of the
 * same name: the platform's EGL needs the device's native driver, which this host lacks. It
 * renders nothing. getEGL() gives an EGL10 that hands out a display, the configs below with their
 * attributes, a context (com.google.android.gles_jni.EGLContextImpl, whose GL is the other half
 * of this stand-in) and a window surface. eglSwapBuffers waits about one frame, as a display's
 * refresh does; every other call succeeds and does nothing.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, EGLContext::egl);

	private static final Config[] CONFIGS = {
			new Config(EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0),
			new Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8)};

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static Object egl(Object proxy, Method method, Object[] args) throws InterruptedException {
		switch (method.getName()) {
		case "eglGetDisplay":
			return new EGLDisplay() {};
		case "eglChooseConfig": {
			// Every config whose attributes are at least the ones asked for.
			EGLConfig[] configs = (EGLConfig[]) args[2];
			int found = 0;
			for (Config config : CONFIGS) {
				if (config.matches((int[]) args[1]) && (configs == null || found < (int) args[3])) {
					if (configs != null) configs[found] = config;
					found++;
				}
			}
			((int[]) args[4])[0] = found;
			return true;
		}
		case "eglGetConfigAttrib":
			((int[]) args[3])[0] = ((Config) args[1]).get((int) args[2]);
			return true;
		case "eglCreateContext":
			return new EGLContextImpl(1);
		case "eglCreateWindowSurface":
			return new EGLSurface() {};
		case "eglSwapBuffers":
			Thread.sleep(16);
			return true;
		default:
			return method.getReturnType() == boolean.class ? true : null;
		}
	}

	/** A config: its attributes as name, value pairs. */
	private static class Config extends EGLConfig {
		private final int[] attributes;

		Config(int... attributes) {
			this.attributes = attributes;
		}

		int get(int name) {
			for (int i = 0; i < attributes.length; i += 2) {
				if (attributes[i] == name) return attributes[i + 1];
			}
			return 0;
		}

		boolean matches(int[] spec) {
			for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
				if (get(spec[i]) < spec[i + 1]) return false;
			}
			return true;
		}
	}
}
