/*
 * GPU stand-in, on the test class path only, where it comes before the platform's class of the
 * same name, whose GL needs the device's native driver: the context that the stand-in EGL in
 * javax.microedition.khronos.egl.EGLContext makes. Its GL10/GL11 draws nothing: glGenTextures
 * hands out texture ids, glGetString names this stand-in, and every other call does nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {
	private static final AtomicInteger lastTexture = new AtomicInteger();
	private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11.class}, EGLContextImpl::gl);

	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		return GL_INSTANCE;
	}

	private static Object gl(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			for (int i = 0; i < (int) args[0]; i++) {
				((int[]) args[1])[(int) args[2] + i] = lastTexture.incrementAndGet();
			}
			return null;
		case "glGetString":
			return "GPU stand-in";
		default:
			Class<?> type = method.getReturnType();
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		}
	}
}
