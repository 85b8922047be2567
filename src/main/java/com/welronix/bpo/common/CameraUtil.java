/*
 * Reports whether the default camera can be opened, by trying Camera.open() and releasing the
 * camera at once when the call succeeds.
 */
package com.welronix.bpo.common;

import android.hardware.Camera;

public class CameraUtil {

	public static boolean  isCameraAvailable() {
		boolean available = true;
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			available = false;
		}

		if (camera != null) {
			if (available) {
				camera.release();
			}
		} else {
			available = false;
		}
		return available;
	}
}
