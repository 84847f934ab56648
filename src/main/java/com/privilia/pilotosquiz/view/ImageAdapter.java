/*
 * Supplies grid cells for a list of Piloto objects. The constructor resolves each pilot's image
 * file name to a drawable id once. getView then builds a framed cell for each position from that
 * id, and overlays a trophy icon on pilots marked as solved. Positions index the id array and the
 * pilot list in parallel, so both must keep the same order.
 */
package com.privilia.pilotosquiz.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privilia.pilotosquiz.R;
import com.privilia.pilotosquiz.shared.domain.Piloto;
import com.privilia.pilotosquiz.util.RecursoImagen;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private static final String LOG_TAG = ImageAdapter.class.getSimpleName();

	private Activity mContext;

	List<Piloto> listadoPilotos;

	private Integer[] mThumbIds;

	// Constructor
	public ImageAdapter(Activity c, List<Piloto> listadoPilotos) {
		mContext = c;
		this.listadoPilotos = listadoPilotos;
		mThumbIds = getArrayIdsImagenes();
	}

	public Integer[] getArrayIdsImagenes() {

		Integer[] arrayIdsImagenes = {};

		try {

			// If listadoPilotos is null, size() throws and the empty initial array is returned, so
			// getCount reports zero cells.
			arrayIdsImagenes = new Integer[listadoPilotos.size()];

			for (int i = 0; i < arrayIdsImagenes.length; i++) {
				String nombreFichero = listadoPilotos.get(i)
						.getNombreFicheroImagen();
				// getIdentifier yields 0 when no drawable in the package matches the name.
				arrayIdsImagenes[i] = new RecursoImagen(nombreFichero,
						mContext).getId();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error creando array de ids de imagen", e);
		}
		return arrayIdsImagenes;
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new FrameLayout for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is inflated on every call and convertView is not reused.
		FrameLayout fl = (FrameLayout) View.inflate(mContext, R.layout.piloto,
				null);

		ImageView imagen = fl.findViewById(R.id.imagePiloto);
		imagen.setImageResource(mThumbIds[position]);
		if (listadoPilotos.get(position).isAcertada()) {
			ImageView iv = fl.findViewById(R.id.imageResuelto);

			iv.setImageResource(R.drawable.trophy);
			FrameLayout.LayoutParams lpCopa = (FrameLayout.LayoutParams) iv
					.getLayoutParams();
			lpCopa.gravity = Gravity.BOTTOM | Gravity.RIGHT;

			lpCopa.width = getPixelsFromDps(30);
			lpCopa.height = getPixelsFromDps(30);
			lpCopa.setMargins(0, 0, getPixelsFromDps(5), getPixelsFromDps(5));
			iv.setLayoutParams(lpCopa);
		}

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				getPixelsFromDps(106), getPixelsFromDps(106));

		fl.setLayoutParams(lp);
		int paddingEnPixels = getPixelsFromDps(5);
		fl.setPadding(paddingEnPixels, paddingEnPixels, paddingEnPixels,
				paddingEnPixels);
		fl.setBackgroundColor(Color.TRANSPARENT);

		return fl;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding to nearest: at density 1.5, 106 dp
	 * gives 106*1.5+0.5 = 159.5, which is truncated to 159 px.
	 */
	private int getPixelsFromDps(int dps) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		int pixels = (int) (dps * scale + 0.5f);
		Log.d(LOG_TAG, "La escala es: " + scale);

		return pixels;

	}
}
