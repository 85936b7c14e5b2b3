/*
 * Runs the whole app start against a local server loaded from stubs/data.json, then dumps the
 * front screen twice: as text and as a PNG. Host.syncedHome walks from launcher to splash to home.
 * Idling the main looper lets any posted dialog appear, and the latest dialog is kept only if it
 * is still showing. texts flattens the visible view tree into one line. The decor view is then
 * re-laid out and drawn, with the dialog centred on top. The server is stopped in finally.
 */
package com.valletia.ramzanbazar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pricecontrol.PriceControlServer;

/**
 * The app's start, run by hand (see README): the server's replacement on 127.0.0.1, the registered
 * device, the launcher and its first sync; then the screen in front goes to target/screen.txt and
 * target/screen.png, drawn with Robolectric's native graphics. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PriceControlServer server = Host.startServer(Paths.get("stubs/data.json"));
		try {
			Activity front = Host.syncedHome();
			// Runs work still queued on the main thread, such as a dialog shown after sync, before
			// anything is captured.
			ShadowLooper.idleMainLooper();
			// getLatestDialog can return a dialog that was already dismissed, hence the isShowing
			// check below.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !dialog.isShowing())
				dialog = null;
			try (PrintWriter out = new PrintWriter("target/screen.txt")) {
				out.println("activity: " + front.getClass().getSimpleName());
				// Produces one line of the form "a | b | c", in tree order.
				out.println("texts: " + texts(front.getWindow().getDecorView(), new StringBuilder()));
				if (dialog != null)
					out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
				out.println("picture: target/screen.png");
			}
			View screen = front.getWindow().getDecorView();
			// Measures exactly at the window's current size and lays it out again, so children
			// have bounds before draw. The bitmap below uses the same width and height.
			screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, screen.getWidth(), screen.getHeight());
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			if (dialog != null) {
				View window = dialog.getWindow().getDecorView();
				// Centres the dialog: for a 320x470 screen and a 280x200 dialog the canvas shifts
				// by (20, 135) before drawing it.
				canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
			}
			try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		} finally {
			// Stopping in finally frees the server's port even when a step above throws.
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first and skips any view that is not shown, together with its subtree.
	 * It takes a TextView's text or any other view's content description, and skips empty ones.
	 * The shared StringBuilder collects everything, so the results of the recursive calls are
	 * ignored and only the outer return matters.
	 */
	private static String texts(View view, StringBuilder sb) {
		if (!view.isShown())
			return sb.toString();
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0)
			sb.append(sb.length() > 0 ? " | " : "").append(text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
		return sb.toString();
	}
}
