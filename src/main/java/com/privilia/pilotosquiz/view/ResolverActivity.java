/*
 * Shows one pilot's picture and checks a typed name against that pilot's name. Both values arrive
 * as intent extras from PilotosActivity and stay in fields, so the check, the hint and the save
 * all use the same pilot. A right answer marks the pilot solved in the database and then asks the
 * user to confirm before closing; a wrong one only raises a toast.
 */
package com.privilia.pilotosquiz.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privilia.pilotosquiz.R;
import com.privilia.pilotosquiz.repository.util.DatabaseHelper;
import com.privilia.pilotosquiz.shared.domain.Piloto;
import com.privilia.pilotosquiz.util.RecursoImagen;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

/**
 * Answer screen for the pilot tapped in PilotosActivity: the typed name is checked against the
 * pilot's, and a right answer saves the pilot as solved.
 */
public class ResolverActivity extends MyRootActivity {

	private static final String LOG_TAG = ResolverActivity.class
			.getSimpleName();

	private String nombrePiloto;

	/**
	 * Picks the picture to show and is also the key of the database row that a right answer
	 * updates.
	 */
	private String nombreFicheroImagen;

	private EditText editRespuesta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resolver);

		nombrePiloto = getIntent().getStringExtra(
				PilotosActivity.NOMBRE_PILOTO_EXTRA);
		nombreFicheroImagen = getIntent().getStringExtra(
				PilotosActivity.IMG_RECURSO_PILOTO_EXTRA);

		ImageView imagen = findViewById(R.id.imageView1);
		imagen.setImageResource(new RecursoImagen(nombreFicheroImagen, this)
				.getId());

		editRespuesta = findViewById(R.id.editText1);

		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						comprobarRespuesta();
					}
				});

		// "\\B\\w" matches each word character that does not start a word, so "Marc Marquez"
		// becomes "M___ M______"; with a null listener the button only closes the dialog.
		findViewById(R.id.buttonPista).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every letter but the first of each word is hidden.
						mostrarDialogo(nombrePiloto.replaceAll("\\B\\w", "_"),
								R.string.resolver__cerrar_pista, null);
					}
				});
	}

	private void comprobarRespuesta() {
		// Trimming turns "  mARC marquez " into "mARC marquez", which matches "Marc Marquez"
		// ignoring case; a blank field trims to "" and fails.
		String respuesta = editRespuesta.getText().toString().trim();

		if (respuesta.equalsIgnoreCase(nombrePiloto)) {
			// The save runs before the dialog and only logs its errors, so the dialog appears even
			// if nothing was stored.
			guardarPilotoAcertado();

			mostrarDialogo(getString(R.string.resolver_respuesta_correcta),
					R.string.resolver__cerrar_respuesta_correcta,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();
							// The activity closes only from this button, which returns the user to
							// the grid.
							finish();
						}
					});
		} else {
			Toast.makeText(this, R.string.resolver_respuesta_incorrecta,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void mostrarDialogo(String mensaje, int textoBoton,
								DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setMessage(mensaje)
				.setPositiveButton(getString(textoBoton), listener)
				.show();
	}

	private void guardarPilotoAcertado() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		try {
			dbHelper.openDataBase();

			UpdateBuilder<Piloto, Integer> updateBuilder =
					dbHelper
							.getPilotoDao().updateBuilder();

			updateBuilder.updateColumnValue("acertada", true);
			// Rows are matched by image file name rather than id, and every row with that file
			// name is marked; the SelectArg passes the name as a query parameter.
			updateBuilder.where().eq("nombreFicheroImagen",
					new SelectArg(nombreFicheroImagen));
			updateBuilder.update();

			Log.d(LOG_TAG, "Piloto acertado: " + nombrePiloto);

		} catch (Exception e) {
			Log.e(LOG_TAG, "Error guardando piloto acertado", e);

		} finally {
			// Runs whether or not the update succeeded.
			dbHelper.close();
		}
	}
}
