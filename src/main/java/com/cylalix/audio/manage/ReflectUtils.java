/*
 * Invokes methods by reflection and loads classes from installed packages. callMethod resolves a
 * target that may be an instance, a Class or a class name, looks up a declared method by exact
 * parameter types, makes it accessible and invokes it. Lookup and invocation failures are logged
 * and give null. getTargetClass builds a class loader over another installed app's APK so its
 * classes can be loaded and initialized.
 */
package com.cylalix.audio.manage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

	private static String TAG = "ReflectUtils";

	/**
	 * 调用目标对象（或类）中的某方法
	 * 
	 * @param methodName
	 *            目标方法名
	 * @param target
	 *            目标对象，也可以是Class对象或包名[.]类名的字符串
	 * @param args
	 *            目标方法的参数列表
	 * @param classArgs
	 *            目标方法的参数类型列表
	 * @return 目标方法的返回值，调用失败时返回null
	 */
	public static Object callMethod(String methodName, Object target,Object[] args, Class<?>... classArgs) {
		Object result = null;
		// A null target or a null or empty name skips all work and returns null.
		if (target != null && methodName != null && !methodName.equals("")) {
			Class<? extends Object> cl = null;
			try {
				if (target instanceof Class) {
					cl = (Class<?>) target;
				} else if (target instanceof String) {
					cl = Class.forName((String) target);
					// A name becomes a Class used as the receiver, which invoke ignores for static
					// methods; an instance method would reject it with IllegalArgumentException,
					// which is caught.
					target = cl;
				} else {
					cl = target.getClass();
				}
				if (cl != null && target != null) {
					// Only methods declared by this class itself are searched, not inherited ones.
					Method method = cl.getDeclaredMethod(methodName, classArgs);
					if (method != null) {
						// Lifts Java access checks so private methods can also be called.
						method.setAccessible(true);
						// A void method also yields null, so callers cannot tell it from a
						// failure.
						result = method.invoke(target, args);
					}
				}
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "class " + target + " not found!");
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "class " + cl.getName() + " has no method <"
						+ methodName + ">(" + classArgs.getClass() + ")");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e(TAG, "class " + cl.getName() + " call method <"
						+ methodName + ">(" + classArgs.getClass()
						+ ") cause IllegalAccessException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				if (cl != null)
					Log.e(TAG, "class " + cl.getName() + " call method <"
							+ methodName + ">(" + classArgs.getClass()
							+ ") cause IllegalArgumentException");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.e(TAG, "class " + cl.getName() + " call method <"
						+ methodName + ">(" + classArgs.getClass()
						+ ") cause InvocationTargetException");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 从已安装应用的apk中装载并获取某Class对象
	 * 
	 * @param packageManager
	 * @param packageName
	 * @param className
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getTargetClass(PackageManager packageManager,
			String packageName, String className)
			throws PackageManager.NameNotFoundException, ClassNotFoundException {
		// Throws NameNotFoundException when the package is not installed.
		ApplicationInfo appInfo = packageManager
				.getApplicationInfo(packageName, 0);
		// The system class loader is the parent, and each call creates a new loader.
		PathClassLoader classLoader = new PathClassLoader(
				appInfo.sourceDir,
				ClassLoader.getSystemClassLoader());
		// true initializes the class, running its static initializers.
		return Class.forName(className, true, classLoader);
	}

}
