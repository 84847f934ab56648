package com.privilia.pilotosquiz.view;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public class MyRootActivity extends Activity {

	/**
	 * Cierra todas las actividades de la aplicación.
	 */
	protected void finishAll() {
		finishAffinity();
	}
}
