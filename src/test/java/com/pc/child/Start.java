/*
 * Exercises the app's first screen the way a user first sees it. ServerTest's @Before has already
 * reset the server replacement, so start resolves the launcher activity from the package manager
 * and builds it through its lifecycle. It then lets queued main-looper work run, prints the
 * visible texts by walking the decor view with print, and renders the same view tree into a 480 by
 * 800 PNG. print only reads the views, so the printing and the drawing can be done in either
 * order.
 */
package com.pc.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pc.child.server.SchoolServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the server replacement, launches the manifest's launcher
 * activity under Robolectric, prints the texts its screen shows and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTest {

	@Test
	public void start() throws Exception {
		// The launcher class is looked up from the manifest instead of being named, so the test
		// follows whichever activity the manifest marks as launcher; setup() takes it through
		// create, start and resume.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// With a condition that is already true, waitFor idles the main looper exactly once, so
		// posted work such as fragment transactions runs before the screen is read.
		waitFor(() -> true);
		View screen = activity.getWindow().getDecorView();
		System.out.println("Server replacement on http://localhost:" + SchoolServer.PORT + "; screen "
				+ activity.getClass().getSimpleName() + " shows:");
		print(screen);
		// The view is measured and laid out at the bitmap's own size before drawing, so the
		// picture covers exactly the 480 by 800 pixels that createBitmap allocates.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// try-with-resources closes the stream even when compress throws; the path is relative to
		// the working directory.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE returns before the recursion, so its
	 * whole subtree is skipped. Buttons and EditTexts are TextViews too, and an empty field prints
	 * its hint in brackets, while a view with neither text nor hint prints nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0)
				System.out.println("  " + text.getText());
			else if (text.getHint() != null)
				System.out.println("  [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
