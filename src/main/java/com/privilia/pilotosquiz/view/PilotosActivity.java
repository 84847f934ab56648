/*
 * Runs the quiz's main screen. On every resume it reloads all pilots through DatabaseHelper and
 * fills the grid with an ImageAdapter. Tapping an unsolved pilot starts ResolverActivity with the
 * pilot's name and image file name as extras. After each resume it checks whether every pilot is
 * solved and, if so, shows a dialog to restart, to rate the app in the store or to close.
 * Restarting clears the solved flag of all rows and rebuilds the grid. A banner ad is added once
 * in onCreate and destroyed in onDestroy.
 */
package com.privilia.pilotosquiz.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.pilotosquiz.R;
import com.privilia.pilotosquiz.repository.util.DatabaseHelper;
import com.privilia.pilotosquiz.shared.domain.Piloto;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class PilotosActivity extends MyRootActivity {

	public static final String IMG_RECURSO_PILOTO_EXTRA =
			"imagenRecursoPiloto";
	public static final String NOMBRE_PILOTO_EXTRA = "nombrePiloto";
	private static final String LOG_TAG = PilotosActivity.class
			.getSimpleName();

	private static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pilotos);

		// The grid is looked up once here, and onResume and reiniciarJuego rely on it already
		// being set.
		gridView = findViewById(R.id.gridView1);
		mostrarBanner();

	}

	GridView gridView;

	@Override
	protected void onStart() {
		Log.d(LOG_TAG, "onStart");
		super.onStart();

	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();

		// Clears any pending first back press when the screen comes back.
		doubleBackToExitPressedOnce = false;

		// Reloading on each resume picks up solved flags changed while another activity was in
		// front; the result is null if the query failed.
		listadoDePilotos = recuperarPilotosDeBD();

		gridView.setAdapter(new ImageAdapter(this, listadoDePilotos));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {

				// Taps on pilots that are already solved do nothing.
				if (!listadoDePilotos.get(position).isAcertada()) {
					Intent intent = new Intent(PilotosActivity.this,
							ResolverActivity.class);

					Piloto pilotoSeleccionado = listadoDePilotos
							.get(position);

					intent.putExtra(NOMBRE_PILOTO_EXTRA,
							pilotoSeleccionado
									.getNombrePiloto());
					intent.putExtra(
							IMG_RECURSO_PILOTO_EXTRA,
							pilotoSeleccionado
									.getNombreFicheroImagen());

					startActivity(intent);
				}
			}
		});

		comprobarFinJuego();

	}

	private void mostrarBanner() {

		this.adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);

		LinearLayout layout = findViewById(R.id.layoutPilotos);

		layout.addView(this.adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();

		this.adView.loadAd(adRequest);

	}

	@Override
	protected void onRestart() {
		Log.d(LOG_TAG, "onRestart");
		super.onRestart();

	}

	List<Piloto> listadoDePilotos;

	private void comprobarFinJuego() {
		// recuperarPilotosDeBD returns null on a database error, and in that case the check is
		// skipped.
		if (listadoDePilotos != null && this.esFinJuego()) {
			this.mostrarNotificacionFinJuego();
		}
	}

	/**
	 * An empty list counts as finished, because the flag starts true and only an unsolved pilot
	 * clears it.
	 */
	private boolean esFinJuego() {
		boolean esFinJuego = true;

		for (Piloto piloto : listadoDePilotos) {
			if (!piloto.isAcertada()) {
				esFinJuego = false;
				break;
			}
		}

		return esFinJuego;
	}

	private void mostrarNotificacionFinJuego() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						R.style.AlertDialogCustom));

		LinearLayout lyNotificacion = (LinearLayout) View.inflate(this,
				R.layout.notificacion, null);
		TextView myMsg = lyNotificacion
				.findViewById(R.id.textoNotificadcion);
		myMsg.setText(getString(R.string.pilotos_enhorabuena));

		builder.setPositiveButton(getString(R.string.pilotos_reiniciar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {

						reiniciarJuego();
						dialog.dismiss();
					}
				});

		builder.setNeutralButton(getString(R.string.pilotos_valorar_juego),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {

						String appPackageName = getPackageName();
						// The store page URI is built from getPackageName(), so it always points
						// at this app's own listing.
						Intent marketIntent =
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ appPackageName));
						marketIntent
								.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(marketIntent);

						dialog.dismiss();
					}
				});

		builder.setNegativeButton(
				getString(R.string.pilotos_cerrar_enhorabuena),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		// esto es lo que te amplia el tamaño del
		// dialogo, cambiando los 0 por
		// lo que quieras
		dialog.setView(lyNotificacion, 0, 0, 0, 0);

		dialog.show();

	}

	private void reiniciarJuego() {
		// The DatabaseHelper constructor copies the bundled database from assets when none can be
		// opened yet, so creating one here is enough to get a usable file.
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		try {
			dbHelper.openDataBase();

			UpdateBuilder<Piloto, Integer> updateBuilder =
					dbHelper
							.getPilotoDao().updateBuilder();

			// With no where clause, the update sets acertada to false on every row of the table.
			updateBuilder.updateColumnValue("acertada", false);
			updateBuilder.update();

			Log.d(LOG_TAG, "BD reiniciada");

		} catch (Exception e) {
			Log.e(LOG_TAG, "Error reiniciando BD", e);

		} finally {
			// Closing in finally releases the helper's connections whether or not the update
			// succeeded.
			dbHelper.close();
		}

		// The grid is rebuilt from a fresh query so the trophies disappear; the end-of-game check
		// is not run again here.
		listadoDePilotos = recuperarPilotosDeBD();

		gridView.setAdapter(new ImageAdapter(this, listadoDePilotos));
	}

	/**
	 * Uses a short-lived helper per call and closes it in finally; any exception is logged and
	 * null is returned instead of a list.
	 */
	private List<Piloto> recuperarPilotosDeBD() {
		List<Piloto> listadoDePilotos = null;

		DatabaseHelper dbHelper = new DatabaseHelper(this);

		try {
			dbHelper.openDataBase();

			listadoDePilotos =
					dbHelper.getPilotoDao().queryForAll();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error recuperando pilotos de bd", e);

		} finally {
			dbHelper.close();
		}

		return listadoDePilotos;
	}

	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {

		// A second press while the flag is still set exits through finishAll; the first press only
		// sets the flag, shows a toast and schedules its reset.
		if (doubleBackToExitPressedOnce) {
			Log.d(LOG_TAG, "Deberia salir de aplicación");

			finishAll();

		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.exit_press_back_twice_message,
					Toast.LENGTH_SHORT).show();

			Handler handler = new Handler();
			// The Handler is created on the main thread, so the reset runs on the UI thread 1500
			// ms later and closes the window for the second press.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					doubleBackToExitPressedOnce = false;
				}
			}, 1500);
		}

	}

	@Override
	protected void onPause() {
		Log.d(LOG_TAG, "onPause");
		super.onPause();

	}

	@Override
	protected void onStop() {
		Log.d(LOG_TAG, "onStop");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		// The ad view is released before the activity itself is torn down.
		if (this.adView != null) {
			this.adView.destroy();
		}
		super.onDestroy();

	}

}
