/*
 * The start command's code, which starts the launcher activity that the manifest names, waits one
 * second of real time and then runs what reached the main looper. print walks the view tree depth
 * first, adding two spaces per level. It names each view by its resource entry name when it has an
 * id, and adds the text of a TextView or the drawable resource of an ImageView.
 */
package com.torvivel.id2.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command (README): launches the app's launcher activity in Robolectric, its host
 * here, with the stand-in server up, and prints what the screen shows. Not a test: Maven runs it
 * only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void launch() throws Exception {
		StandInServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is loaded by its name, and asSubclass fails at once if it is not an
		// Activity.
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		// the pinger thread's answer
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + screen.getSimpleName() + " (" + activity.getTitle() + "), showing:");
		print(activity.findViewById(android.R.id.content), "  ");
		// Only dialogs still showing are printed, and each is cast to AlertDialog to read its
		// message.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getMessage());
	}

	private static void print(View view, String indent) {
		// Views without an id print no name, since getResourceEntryName has no entry to give for
		// NO_ID.
		String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
		String shows = "";
		// TextView is tested first, so a Button, which is a TextView, prints its text.
		if (view instanceof TextView)
			shows = " \"" + ((TextView) view).getText() + "\"";
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			shows = " " + view.getResources().getResourceEntryName(
					shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
		System.out.println(indent + name + view.getClass().getSimpleName() + shows);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
