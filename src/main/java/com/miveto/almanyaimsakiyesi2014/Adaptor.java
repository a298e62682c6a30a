/*
 * Builds each row of a seven-column table from a list of string arrays, one array per row, and
 * treats row 0 as the header. Column widths and text sizes come from AnaEkran.genislik, used as a
 * pixel width, so the table scales with it. Rows after the header whose first column, read as a
 * dd.MM.yyyy date, matches AnaEkran.bugun are drawn in green bold. Every even position, the header
 * included, gets the arka3 background.
 */
package com.miveto.almanyaimsakiyesi2014;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Adaptor extends BaseAdapter {
	/**
	 * One entry per row; getView reads indices 0 to 6 of each array, so each array must hold at
	 * least seven strings.
	 */
	public ArrayList<String[]> tablo;
	public LayoutInflater inflater;
	public Activity activity;

	
	/**
	 * The inflater comes from the activity, and the list is stored as given rather than copied.
	 */
	public Adaptor(Activity activity, ArrayList<String[]> tablo) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.tablo = tablo;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return tablo.size();
	}

	@Override
	public Object getItem(int position) {
		return tablo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View child, ViewGroup parent) {
	  // A fresh row is inflated on every call and the recycled view child is not reused, so no
	  // colour or bold from an earlier position carries over to this one.
	  View satir = inflater.inflate(R.layout.hucre, null);
		// The seven cells get their widths right after lookup. For genislik 720, the first is 720
		// / 4.4 = 163 px, columns 2 to 5 and 7 are 720 / 8 = 90 px, and column 6 is 720 / 7.4 = 97
		// px. With the 9 px left margin on the first cell, that is 719 px in all.
		TextView text1 = satir.findViewById(R.id.textView1);
		TextView text2 = satir.findViewById(R.id.textView2);
		TextView text3 = satir.findViewById(R.id.textView3);
		TextView text4 = satir.findViewById(R.id.textView4);
		TextView text5 = satir.findViewById(R.id.textView5);
		TextView text6 = satir.findViewById(R.id.textView6);
		TextView text7 = satir.findViewById(R.id.textView7);
		((LinearLayout.LayoutParams) text1.getLayoutParams()).width = (int) (AnaEkran.genislik / 4.4);
		((LinearLayout.LayoutParams) text2.getLayoutParams()).width = AnaEkran.genislik / 8;
		((LinearLayout.LayoutParams) text3.getLayoutParams()).width = AnaEkran.genislik / 8;
		((LinearLayout.LayoutParams) text4.getLayoutParams()).width = AnaEkran.genislik / 8;
		((LinearLayout.LayoutParams) text5.getLayoutParams()).width = AnaEkran.genislik / 8;
		((LinearLayout.LayoutParams) text6.getLayoutParams()).width = (int) (AnaEkran.genislik / 7.4);
		((LinearLayout.LayoutParams) text7.getLayoutParams()).width = AnaEkran.genislik / 8;
		((LinearLayout.LayoutParams) text1.getLayoutParams()).leftMargin = AnaEkran.genislik / 80;

		// The header row is always bold at 3% of the width, whatever the screen size, e.g. 21.6 px
		// at 720.
		if (position == 0) {
			text1.setTypeface(text1.getTypeface(), Typeface.BOLD);
			// Each later cell takes text1's already bold typeface as its base, so all seven share
			// it.
			text2.setTypeface(text1.getTypeface(), Typeface.BOLD);
			text3.setTypeface(text1.getTypeface(), Typeface.BOLD);
			text4.setTypeface(text1.getTypeface(), Typeface.BOLD);
			text5.setTypeface(text1.getTypeface(), Typeface.BOLD);
			text6.setTypeface(text1.getTypeface(), Typeface.BOLD);
			text7.setTypeface(text1.getTypeface(), Typeface.BOLD);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text7.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
		} else if (AnaEkran.genislik <= 360) {
			// On widths of 360 or less, data rows use the same 3% size as the header, 10.8 px at
			// 360.
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
			text7.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.03));
		} else {
			// Wider screens use 4% for data rows, e.g. 28.8 px at 720.
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
			text3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
			text4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
			text5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
			text6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
			text7.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * 0.04));
		}
		// Columns map one to one onto array indices 0 to 6.
		text1.setText(tablo.get(position)[0]);
		text2.setText(tablo.get(position)[1]);
		text3.setText(tablo.get(position)[2]);
		text4.setText(tablo.get(position)[3]);
		text5.setText(tablo.get(position)[4]);
		text6.setText(tablo.get(position)[5]);
		text7.setText(tablo.get(position)[6]);
		text1.setGravity(Gravity.LEFT);
		text2.setGravity(Gravity.LEFT);
		text3.setGravity(Gravity.LEFT);
		text4.setGravity(Gravity.LEFT);
		text5.setGravity(Gravity.LEFT);
		text6.setGravity(Gravity.LEFT);
		text7.setGravity(Gravity.LEFT);
		// Even positions, the header included, get the arka3 background; odd ones are left as
		// inflated.
		if (position % 2 == 0) {
			satir.setBackgroundResource(R.drawable.arka3);
		}
		// Row 0 is never date-checked, so it never takes the today style.
		if (position > 0) {
			// For the comparison below to succeed, this pattern must match both the format of
			// column 0 and that of AnaEkran.bugun.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd.MM.yyyy", Locale.getDefault());
			Date date;
			try {
				date = simpleDateFormat.parse(tablo.get(position)[0]);
			} catch (ParseException e) {
				// An unreadable date only logs the stack trace, and the row is then drawn without
				// the highlight.
				date = null;
				e.printStackTrace();
			}
			// Parsing and formatting with the same pattern normalises the text, e.g. "1.7.2014"
			// becomes "01.07.2014", so it can be compared with AnaEkran.bugun as a string.
			// A date that can't be read is never today.
			String satirTarihi = date == null ? "" : simpleDateFormat.format(date);
			// highlight today's row
			if (satirTarihi.equals(AnaEkran.bugun)) {
				text1.setTextColor(Color.parseColor("#006837"));
				text2.setTextColor(Color.parseColor("#006837"));
				text3.setTextColor(Color.parseColor("#006837"));
				text4.setTextColor(Color.parseColor("#006837"));
				text5.setTextColor(Color.parseColor("#006837"));
				text6.setTextColor(Color.parseColor("#006837"));
				text7.setTextColor(Color.parseColor("#006837"));

				// Bold is added on top of the green, using the same typeface chaining as the
				// header.
				text1.setTypeface(text1.getTypeface(), Typeface.BOLD);
				text2.setTypeface(text1.getTypeface(), Typeface.BOLD);
				text3.setTypeface(text1.getTypeface(), Typeface.BOLD);
				text4.setTypeface(text1.getTypeface(), Typeface.BOLD);
				text5.setTypeface(text1.getTypeface(), Typeface.BOLD);
				text6.setTypeface(text1.getTypeface(), Typeface.BOLD);
				text7.setTypeface(text1.getTypeface(), Typeface.BOLD);

			}
		}
		return satir;
	}

}
