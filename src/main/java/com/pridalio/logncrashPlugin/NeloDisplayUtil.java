/*
 * Builds a text block that describes each display the DisplayManager reports, one line per
 * display. It returns a fixed "No Information" line when there is no context or no service.
 */
package com.pridalio.logncrashPlugin;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The display part of the device report.
 */
public class NeloDisplayUtil {

	/**
	 * One line per display: id, size in pixels, density and rotation.
	 */
	public static String collectDisplays(Context context) {
		if(context == null) {
			return "No Information\n";
		}
		DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		if(manager == null) {
			return "No Information\n";
		}
		StringBuilder sb = new StringBuilder();
		for(Display display : manager.getDisplays()) {
			DisplayMetrics metrics = new DisplayMetrics();
			// getRealMetrics gives the full physical size, without subtracting system decorations.
			display.getRealMetrics(metrics);
			// For example, display 0 at 1080x2400, 420 dpi and unrotated gives "id: 0, size:
			// 1080x2400, density: 420dpi, rotation: 0".
			sb.append("id: ").append(display.getDisplayId())
					.append(", size: ").append(metrics.widthPixels).append("x").append(metrics.heightPixels)
					.append(", density: ").append(metrics.densityDpi).append("dpi")
					.append(", rotation: ").append(display.getRotation()).append("\n");
		}
		return sb.toString();
	}
}
