package com.privilia.pilotosquiz.shared.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Pilot of the quiz, a row of the table piloto in the database shipped in assets.
 */
@DatabaseTable
public class Piloto {

	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Nombre del piloto, la respuesta correcta
	 */
	@DatabaseField
	private String nombrePiloto;

	/**
	 * Nombre del fichero de la imagen en drawable
	 */
	@DatabaseField
	private String nombreFicheroImagen;

	@DatabaseField
	private boolean acertada;

	public String getNombrePiloto() {
		return nombrePiloto;
	}

	public String getNombreFicheroImagen() {
		return nombreFicheroImagen;
	}

	public boolean isAcertada() {
		return acertada;
	}
}
