/*
 * Holds a static application context and, optionally, an activity, both set by initialize; every
 * lookup dereferences sContext, so initialize must run first. Names are resolved to ids in the
 * app's own package at each call. Drawables and layouts use the activity when one is known, so
 * they get its theme, while strings, colors and assets use the application context.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's resources and assets, looked up by name in the app's package.
 */
public class ResourceUtil {

	private static Context sContext;
	private static Activity sActivity;

	/** Keeps the app's context, and the activity when an Activity is given. */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
		// A later call with a non-activity context keeps the activity stored earlier.
		if (context instanceof Activity) {
			sActivity = (Activity) context;
		}
	}

	public static Context getContext() {
		return sContext;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	private static Context ui() {
		return sActivity != null ? sActivity : sContext;
	}

	private static int id(String name, String type) {
		// Returns 0 for an unknown name; the getters then ask for resource 0, which Resources
		// rejects with NotFoundException.
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static String getString(String name) {
		return sContext.getString(id(name, "string"));
	}

	public static String getString(String name, Object... args) {
		// The args fill the string's format placeholders, e.g. "%1$s".
		return sContext.getString(id(name, "string"), args);
	}

	public static int getColor(String name) {
		return sContext.getResources().getColor(id(name, "color"));
	}

	public static Drawable getDrawable(String name) {
		return ui().getDrawable(id(name, "drawable"));
	}

	public static View getLayout(String name) {
		return LayoutInflater.from(ui()).inflate(id(name, "layout"), null);
	}

	public static InputStream openAsset(String name) throws IOException {
		return sContext.getAssets().open(name);
	}
}
