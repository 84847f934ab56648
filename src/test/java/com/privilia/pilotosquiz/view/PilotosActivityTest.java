/*
 * Runs the grid screen under Robolectric against the real DatabaseHelper and the shipped data. The
 * tests assume that every pilot starts unsolved. The static helpers prepare rows, read them, find
 * grid cells and press dialog buttons, and ResolverActivityTest reuses them. Progress is written
 * before the activity is built, because the screen reads the database when it starts and again
 * when it resumes.
 */
package com.privilia.pilotosquiz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.pilotosquiz.R;
import com.privilia.pilotosquiz.repository.util.DatabaseHelper;
import com.privilia.pilotosquiz.shared.domain.Piloto;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PilotosActivityTest {

	/** Marks one pilot solved, or every pilot when fichero is null, as the app's helper does. */
	static void marcarAcertado(String fichero) throws Exception {
		DatabaseHelper dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		try {
			UpdateBuilder<Piloto, Integer> updateBuilder = dbHelper.getPilotoDao().updateBuilder();
			updateBuilder.updateColumnValue("acertada", true);
			// With no where clause, the update sets acertada on every row, which is how the
			// end-of-game test solves them all.
			if (fichero != null) {
				updateBuilder.where().eq("nombreFicheroImagen", new SelectArg(fichero));
			}
			updateBuilder.update();
		} finally {
			dbHelper.close();
		}
	}

	static List<Piloto> pilotosEnBD() throws Exception {
		DatabaseHelper dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		try {
			// The order returned here is taken to be the grid order, which posicion and the cell
			// checks depend on.
			return dbHelper.getPilotoDao().queryForAll();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Gives the grid index of a pilot, found by its place in queryForAll; for example,
	 * marc_marquez at index 4 becomes cell 4.
	 */
	static int posicion(String fichero) throws Exception {
		List<Piloto> pilotos = pilotosEnBD();
		for (int i = 0; i < pilotos.size(); i++) {
			if (pilotos.get(i).getNombreFicheroImagen().equals(fichero)) {
				return i;
			}
		}
		// An unknown file name fails the test and carries that name in the error.
		throw new AssertionError(fichero);
	}

	/** The resource a cell's image view was given, 0 for none. */
	static int imagenDeCelda(PilotosActivity activity, int posicion, int idImagen) {
		GridView grid = activity.findViewById(R.id.gridView1);
		// A null convert view makes the adapter build a fresh cell for that position.
		View celda = grid.getAdapter().getView(posicion, null, grid);
		ImageView imagen = celda.findViewById(idImagen);
		return imagen.getDrawable() == null ? 0
				: shadowOf(imagen.getDrawable()).getCreatedFromResId();
	}

	static void pulsar(AlertDialog dialog, int boton) {
		dialog.getButton(boton).performClick();
		// Runs the main-thread work posted by the click, such as dismissing the dialog, before the
		// test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void muestraUnaCeldaPorPilotoConSuImagen() throws Exception {
		PilotosActivity activity = Robolectric.buildActivity(PilotosActivity.class).setup().get();
		List<Piloto> pilotos = pilotosEnBD();

		GridView grid = activity.findViewById(R.id.gridView1);
		// The shipped data holds 23 pilots, and the adapter shows one cell for each.
		assertEquals(23, pilotos.size());
		assertEquals(23, grid.getAdapter().getCount());
		for (int i = 0; i < pilotos.size(); i++) {
			int imagen = imagenDeCelda(activity, i, R.id.imagePiloto);
			// The cell's resource entry name must equal the stored file name, which links each
			// image to its row.
			assertEquals(pilotos.get(i).getNombreFicheroImagen(),
					activity.getResources().getResourceEntryName(imagen));
			assertEquals(0, imagenDeCelda(activity, i, R.id.imageResuelto));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tocarPilotoSinResolverAbreResolverYResueltoNada() throws Exception {
		marcarAcertado("valentino_rossi");
		PilotosActivity activity = Robolectric.buildActivity(PilotosActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridView1);

		grid.performItemClick(null, posicion("valentino_rossi"), 0);
		// Tapping a solved pilot starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		grid.performItemClick(null, posicion("marc_marquez"), 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResolverActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Marc Marquez", intent.getStringExtra(PilotosActivity.NOMBRE_PILOTO_EXTRA));
		assertEquals("marc_marquez",
				intent.getStringExtra(PilotosActivity.IMG_RECURSO_PILOTO_EXTRA));
	}

	@Test
	public void pilotoResueltoMuestraElTrofeoEnUnNuevoArranque() throws Exception {
		// The first helper copies the asset; the activity's new helpers must keep this progress.
		marcarAcertado("marc_marquez");
		// Built after the row is marked, so the trophy can only come from the stored progress.
		PilotosActivity activity = Robolectric.buildActivity(PilotosActivity.class).setup().get();

		assertEquals(R.drawable.trophy,
				imagenDeCelda(activity, posicion("marc_marquez"), R.id.imageResuelto));
		assertEquals(0, imagenDeCelda(activity, posicion("dani_pedrosa"), R.id.imageResuelto));
	}

	@Test
	public void finDeJuegoOfreceValorarCerrarYReiniciar() throws Exception {
		// With every pilot solved, the end-of-game dialog appears during setup.
		marcarAcertado(null);
		ActivityController<PilotosActivity> controller =
				Robolectric.buildActivity(PilotosActivity.class).setup();
		PilotosActivity activity = controller.get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView mensaje = dialog.findViewById(R.id.textoNotificadcion);
		assertEquals(activity.getString(R.string.pilotos_enhorabuena), mensaje.getText());

		// The neutral button opens the store page and closes the dialog.
		pulsar(dialog, AlertDialog.BUTTON_NEUTRAL);
		Intent valorar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, valorar.getAction());
		assertEquals("market://details?id=com.privilia.pilotosquiz", valorar.getDataString());
		assertFalse(dialog.isShowing());

		// Resuming shows the dialog again while every pilot is still solved.
		controller.pause().resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		pulsar(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The negative button neither starts an activity nor clears progress.
		assertTrue(pilotosEnBD().get(0).isAcertada());

		controller.pause().resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The trophy is still shown before the reset.
		assertEquals(R.drawable.trophy, imagenDeCelda(activity, 0, R.id.imageResuelto));
		// The positive button clears every row and removes the trophies from the grid.
		pulsar(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		for (Piloto piloto : pilotosEnBD()) {
			assertFalse(piloto.isAcertada());
		}
		assertEquals(0, imagenDeCelda(activity, 0, R.id.imageResuelto));
	}

	@Test
	public void atrasDosVecesSeguidasSaleDeLaAplicacion() {
		PilotosActivity activity = Robolectric.buildActivity(PilotosActivity.class).setup().get();

		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_press_back_twice_message),
				ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// After 1.5 s the first press no longer counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// This press counts as a new first press, so the next press, made right away, finishes the
		// activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
