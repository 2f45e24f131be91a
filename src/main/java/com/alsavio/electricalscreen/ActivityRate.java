package com.alsavio.electricalscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store so that the user can rate it.
 */
public class ActivityRate {

	public static void rate(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
