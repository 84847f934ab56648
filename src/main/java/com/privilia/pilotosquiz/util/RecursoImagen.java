package com.privilia.pilotosquiz.util;

import android.content.Context;

public class RecursoImagen {

	/**
	 * Nombre del fichero
	 */
	String variableName;

	/**
	 * Context de la actividad
	 */
	Context context;

	/**
	 * Constructor
	 *
	 * @param variableName
	 * @param context
	 */
	public RecursoImagen(String variableName, Context context) {
		this.variableName = variableName;
		this.context = context;
	}

	/**
	 * Obtiene el id del recurso de la imagen
	 *
	 * @return id de la imagen
	 */
	public int getId() {

		// Looks up a drawable by file name in this package; getIdentifier returns 0 when no
		// drawable has that name.
		return context.getResources().getIdentifier(variableName, "drawable",
				"com.privilia.pilotosquiz");

	}
}
