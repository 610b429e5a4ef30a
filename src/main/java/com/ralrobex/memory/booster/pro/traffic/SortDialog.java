/*
 * Presents six sort options, marks the stored choice with a check icon, and on a tap reports the
 * chosen index to a SortListener, saves it and closes. The constructor sets sortType to 1, which
 * selects the "SORT_FOR_APPS" key in the "sort" preferences for both the read and the write. For
 * any other sortType the read gives -1 and nothing is written. Both updateIcons and onClick use
 * the same mapping from option position to index 0 to 5.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrobex.memory.booster.pro.R;

public final class SortDialog implements View.OnClickListener {
	public Dialog popDialog;
	private SortListener listener;
	private Activity activity;
	private int sortType;
	public int screenWidth;
	private LayoutInflater inflater;
	public ViewGroup rootView;

	private ImageView checkIcon0;
	private ImageView checkIcon1;
	private ImageView checkIcon2;
	private ImageView checkIcon3;
	private ImageView checkIcon4;
	private ImageView checkIcon5;

	public SortDialog(Activity activity, SortListener listener) {
		this.activity = activity;
		popDialog = new Dialog(activity, R.style.es);
		this.listener = listener;
		// Only the value 1 is handled by the switch statements in the constructor and onClick.
		sortType = 1;
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		inflater = LayoutInflater.from(this.activity);
		rootView = (ViewGroup) inflater.inflate(R.layout.gs, null);

		LinearLayout option0 = (LinearLayout) rootView
				.findViewById(R.id.a2n);
		LinearLayout option1 = (LinearLayout) rootView
				.findViewById(R.id.a2p);
		LinearLayout option2 = (LinearLayout) rootView
				.findViewById(R.id.a2r);
		LinearLayout option3 = (LinearLayout) rootView
				.findViewById(R.id.a2t);
		LinearLayout option4 = (LinearLayout) rootView
				.findViewById(R.id.a2v);
		LinearLayout option5 = (LinearLayout) rootView
				.findViewById(R.id.a2x);

		checkIcon0 = (ImageView) rootView.findViewById(R.id.a2o);
		checkIcon1 = (ImageView) rootView.findViewById(R.id.a2q);
		checkIcon2 = (ImageView) rootView.findViewById(R.id.a2s);
		checkIcon3 = (ImageView) rootView.findViewById(R.id.a2u);
		checkIcon4 = (ImageView) rootView.findViewById(R.id.a2w);
		checkIcon5 = (ImageView) rootView.findViewById(R.id.a2y);

		option0.setOnClickListener(this);
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		option5.setOnClickListener(this);

		SharedPreferences sp = this.activity.getSharedPreferences("sort",
				Context.MODE_PRIVATE);
		int selected = -1;
		switch (sortType) {
		case 1:
			// Falls back to index 5 when no choice has been stored yet.
			selected = sp.getInt("SORT_FOR_APPS", 5);
			break;
		default:
			break;
		}

		updateIcons(selected);
	}

	/**
	 * Only the icon whose position equals selected gets the is drawable, and the others get ir. A
	 * value of -1 or anything outside 0 to 5 leaves all six unmarked.
	 */
	private void updateIcons(int selected) {
		checkIcon0.setImageResource(selected == 0 ? R.drawable.is
				: R.drawable.ir);
		checkIcon1.setImageResource(selected == 1 ? R.drawable.is
				: R.drawable.ir);
		checkIcon2.setImageResource(selected == 2 ? R.drawable.is
				: R.drawable.ir);
		checkIcon3.setImageResource(selected == 3 ? R.drawable.is
				: R.drawable.ir);
		checkIcon4.setImageResource(selected == 4 ? R.drawable.is
				: R.drawable.ir);
		checkIcon5.setImageResource(selected == 5 ? R.drawable.is
				: R.drawable.ir);
	}

	@Override
	public final void onClick(final View v) {
		int selected = -1;
		// Maps the clicked option's id to its index in layout order. An id not listed keeps -1,
		// which is still reported and stored.
		switch (v.getId()) {
		case R.id.a2n:
			selected = 0;
			break;
		case R.id.a2p:
			selected = 1;
			break;
		case R.id.a2r:
			selected = 2;
			break;
		case R.id.a2t:
			selected = 3;
			break;
		case R.id.a2v:
			selected = 4;
			break;
		case R.id.a2x:
			selected = 5;
			break;
		default:
			break;
		}

		updateIcons(selected);

		// The listener runs before the preference is written, so a preference read inside the
		// callback still returns the previous index.
		listener.onSortSelected(selected);

		SharedPreferences.Editor editor = activity.getSharedPreferences("sort",
				Context.MODE_PRIVATE).edit();
		switch (sortType) {
		case 1:
			editor.putInt("SORT_FOR_APPS", selected);
			break;
		default:
			break;
		}
		// commit writes the preference synchronously, so the new index is saved before the dialog
		// is dismissed.
		editor.commit();

		popDialog.dismiss();
	}

	/**
	 * The callback receives the selected option index, 0 to 5, or -1 for an unmapped view.
	 */
	public interface SortListener {
		void onSortSelected(int sortType);
	}
}
