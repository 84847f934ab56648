/*
 * Runs the answer screen under Robolectric, starting it from the exact intent that a grid tap
 * builds, so the extras match what the app sends. The pilotos field keeps the grid's controller so
 * that a test can resume the grid after answering. It checks the picture, the right, wrong and
 * blank answers with what each one stores, and the hint.
 */
package com.privilia.pilotosquiz.view;

import static com.privilia.pilotosquiz.view.PilotosActivityTest.imagenDeCelda;
import static com.privilia.pilotosquiz.view.PilotosActivityTest.pilotosEnBD;
import static com.privilia.pilotosquiz.view.PilotosActivityTest.posicion;
import static com.privilia.pilotosquiz.view.PilotosActivityTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.privilia.pilotosquiz.R;
import com.privilia.pilotosquiz.shared.domain.Piloto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResolverActivityTest {

	private ActivityController<PilotosActivity> pilotos;

	/** Starts the answer screen from the intent that a tap on the grid builds. */
	private ResolverActivity abrir(String fichero) throws Exception {
		// The grid must be set up first, because the tap reads its adapter and records the intent
		// it starts.
		pilotos = Robolectric.buildActivity(PilotosActivity.class).setup();
		GridView grid = pilotos.get().findViewById(R.id.gridView1);
		grid.performItemClick(null, posicion(fichero), 0);
		// The recorded intent carries the pilot's name and image file name, which onCreate reads.
		return Robolectric.buildActivity(ResolverActivity.class,
				shadowOf(pilotos.get()).getNextStartedActivity()).setup().get();
	}

	private void responder(ResolverActivity activity, String respuesta) {
		((EditText) activity.findViewById(R.id.editText1)).setText(respuesta);
		// The toast or dialog is produced during this click, so the test can check it right away.
		activity.findViewById(R.id.button1).performClick();
	}

	@Test
	public void muestraLaImagenDelPiloto() throws Exception {
		ResolverActivity activity = abrir("marc_marquez");

		ImageView imagen = activity.findViewById(R.id.imageView1);
		assertEquals(R.drawable.marc_marquez,
				shadowOf(imagen.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void respuestaCorrectaGuardaElPilotoYVuelveAlGridConTrofeo() throws Exception {
		ResolverActivity activity = abrir("marc_marquez");

		// The spaces are trimmed and the case is ignored, so this matches "Marc Marquez".
		responder(activity, "  mARC marquez ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.resolver_respuesta_correcta),
				shadowOf(dialog).getMessage());
		// Only the marc_marquez row becomes solved; every other row stays unsolved.
		for (Piloto piloto : pilotosEnBD()) {
			assertEquals(piloto.getNombreFicheroImagen().equals("marc_marquez"),
					piloto.isAcertada());
		}

		pulsar(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// Resuming the grid reloads the rows, so the new trophy appears.
		pilotos.pause().resume();
		assertEquals(R.drawable.trophy,
				imagenDeCelda(pilotos.get(), posicion("marc_marquez"), R.id.imageResuelto));
	}

	@Test
	public void respuestaIncorrectaOVaciaAvisaYNoGuardaNada() throws Exception {
		ResolverActivity activity = abrir("marc_marquez");

		// "  " trims to "" and is rejected just like a wrong name.
		for (String respuesta : new String[] {"Valentino Rossi", "  "}) {
			// The reset makes sure that the toast checked next comes from this answer.
			ShadowToast.reset();
			responder(activity, respuesta);
			assertEquals(activity.getString(R.string.resolver_respuesta_incorrecta),
					ShadowToast.getTextOfLatestToast());
		}
		// No dialog and no save follow a wrong answer, and the screen stays open for another try.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
		for (Piloto piloto : pilotosEnBD()) {
			assertFalse(piloto.isAcertada());
		}
	}

	@Test
	public void pistaMuestraLaInicialDeCadaPalabra() throws Exception {
		ResolverActivity activity = abrir("marc_marquez");

		activity.findViewById(R.id.buttonPista).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each word keeps its first letter, and every following letter becomes "_".
		assertEquals("M___ M______", shadowOf(dialog).getMessage());

		pulsar(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		// Closing the hint leaves the screen open, because the hint's button has no listener.
		assertFalse(activity.isFinishing());
	}
}
