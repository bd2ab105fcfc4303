package com.obvovan.sister;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;

/** Plays the engine's part in tests: launches the game and calls its Java side by name, as JNI does. */
final class Jni {
	static Cocos2dxActivity launch() {
		return Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
	}

	static Object call(Class<?> owner, String name, Object... args) throws Exception {
		for (Method method : owner.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object field(Class<?> owner, Object instance, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(instance);
	}
}
