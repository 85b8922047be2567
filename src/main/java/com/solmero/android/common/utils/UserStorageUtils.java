/*
 * Stores Serializable objects in app-private files and gives access to SharedPreferences. Each
 * key's file name is its Base64-encoded bytes. Writing a null object deletes the file. A failed
 * read or write also deletes the file, so a later read finds no file and returns null.
 */
package com.solmero.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmero.android.common.AppContext;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserStorageUtils {

	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 读取默认文件
	 */
	public static SharedPreferences getDefaultPreferences() {
		// The default preferences file is named after the app's package name.
		return getPreferences(AppContext.getContext(), AppContext.getContext().getPackageName());
	}

	public static <T> T readObject(Context context, String key) {
		T obj = null;
		if (context != null && !StringUtils.isEmpty(key)) {
			// 读取
			String filename = Base64Utils.encode(key.getBytes());
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = context.openFileInput(filename);
				ois = new ObjectInputStream(fis);
				// The cast to T is unchecked, so a type mismatch surfaces as ClassCastException in
				// the caller, after this catch block.
				obj = (T) ois.readObject();
			} catch (Exception e) {
				// Corrupt or unreadable data is deleted here, so a later read returns null instead
				// of failing again.
				context.deleteFile(filename);
				Log.log(e);
			} finally {
				// Both streams are closed, because fis stays open if the ObjectInputStream
				// constructor throws; closing an already-closed stream has no effect.
				closeQuietly(ois, fis);
			}
		}
		return obj;
	}

	public static void removeObject(Context context, String key) {
		if (context != null && !StringUtils.isEmpty(key)) {
			String filename = Base64Utils.encode(key.getBytes());
			context.deleteFile(filename);
		}
	}

	public static void writeObject(Context context, String key, Object obj) {
		if (context != null && !StringUtils.isEmpty(key)) {
			if (obj == null) {
				removeObject(context, key);
				return;
			}
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			String filename = Base64Utils.encode(key.getBytes());
			try {
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE); // 覆盖原先的文件
				oos = new ObjectOutputStream(fos); // 创建一个对象输出流对象
				oos.writeObject(obj); // 序列化对象
			} catch (IOException e) {
				Log.log(e);
				// Removes a partly written file so it is never read back.
				context.deleteFile(filename);
			} finally {
				closeQuietly(oos, fos);
			}
		}
	}

	/**
	 * Closes each non-null argument in order, logging and continuing past any IOException.
	 */
	private static void closeQuietly(Closeable... closeables) {
		if (closeables != null) {
			for (Closeable closeable : closeables) {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (IOException e) {
						Log.log(e);
					}
				}
			}
		}
	}
}
