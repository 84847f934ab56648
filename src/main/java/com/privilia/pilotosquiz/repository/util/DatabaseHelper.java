package com.privilia.pilotosquiz.repository.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privilia.pilotosquiz.shared.domain.Piloto;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite file shipped in assets instead of building the schema in code. The file
 * lives under DB_PATH with name DB_NAME, and both the existence check and the copy use that same
 * path.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String LOG_TAG = DatabaseHelper.class
			.getSimpleName();

	private static String DB_PATH = "/data/data/com.privilia.pilotosquiz/databases/";

	private static String DB_NAME = "database.db";

	private SQLiteDatabase myDataBase;

	private final Context myContext;

	// REPOSITORY
	private Dao<Piloto, Integer> pilotoDao = null;

	/**
	 * Constructor
	 * <p>
	 * Takes and keeps a reference of the passed context in order to access to
	 * the application assets and resources.
	 *
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		// Every new helper repeats the existence check, so the asset is copied only when no
		// database at DB_PATH can be opened.
		createDataBase();
	}

	private static final int DATABASE_VERSION = 1;

	/**
	 * Crea una base de datos vacia en el sistema y la reescribe con nuestra
	 * base de datos.
	 */
	public void createDataBase() {
		if (!existeBaseDeDatos()) {
			// Opening through the helper creates the databases directory and an empty file there,
			// which the FileOutputStream in copyDataBase then overwrites.
			SQLiteDatabase dbRead = this.getReadableDatabase();

			String path = dbRead.getPath();
			Log.d(LOG_TAG,
					"la ruta donde se ha creado la base de datos es: " + path);

			try {
				copyDataBase();

			} catch (IOException e) {
				// A failed copy is logged and the file left at the path is deleted, so the next
				// helper sees no database and copies the asset again.
				Log.e(LOG_TAG, "Error copying database", e);
				myContext.deleteDatabase(DB_NAME);

			} finally {
				dbRead.close();
			}
		}

	}

	/**
	 * Comprueba si existe la base de datos y no la crea
	 */
	private boolean existeBaseDeDatos() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;

			// Open database
			checkDB = SQLiteDatabase
					.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			// database does't exist yet.
			Log.e(LOG_TAG, "La base de datos no existe. checkDB = " + checkDB,
					e);
		}

		if (checkDB != null) {
			// Database exists
			checkDB.close();
		}

		// Any failure to open counts as missing, so a file that exists but cannot be opened
		// read-only is replaced by the asset copy.
		return checkDB != null;
	}

	/**
	 * Copia la base de datos de nuestra carpeta assets a la base de datos
	 * vacia.
	 *
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException {
		// Abrimos la base de datos de nuestra carpeta assets como un stream de
		// entrada.
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Ruta a la base de datos vacia ya creada.
		String outFileName = DB_PATH + DB_NAME;

		// Abrimos la base de datos vacia como un stream de escritura.
		OutputStream myOutput = new FileOutputStream(outFileName);

		// Tranferimos bytes desde el stream de entrada al de salida.
		byte[] buffer = new byte[1024];
		int tamanio = 0;
		int length;
		// read returns -1 at end of stream; tamanio only totals the bytes for the log line.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
			tamanio += length;
		}

		// Cerramos los streams.
		myOutput.flush();
		myOutput.close();
		myInput.close();
		Log.i(LOG_TAG, "Base de datos copiada. Tamaño: " + tamanio);
	}

	/**
	 * Abrimos la base de datos.
	 *
	 * @throws SQLException
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		// Ruta a la base de datos.
		if (myDataBase == null || !myDataBase.isOpen()) {
			// Reuses the cached handle and reopens read-write only when none is held or it has
			// been closed.
			String myPath = DB_PATH + DB_NAME;
			myDataBase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		return myDataBase;
	}

	/**
	 * Left empty because the tables come from the copied asset file, not from code.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource
			connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource
			connectionSource, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our Piloto class. It will create it or just give the cached
	 * value.
	 */
	public Dao<Piloto, Integer> getPilotoDao() throws java.sql.SQLException {
		// The DAO is cached until close() clears it, so the next call after close builds a new
		// one.
		if (pilotoDao == null) {
			pilotoDao = getDao(Piloto.class);
		}
		return pilotoDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		super.close();
		if (myDataBase != null) {
			myDataBase.close();
		}
		pilotoDao = null;
	}

}
