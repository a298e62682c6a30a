/*
 * Builds single-text rows from a list of strings and reacts to taps only when the date picked in
 * AnaEkran.tarih is today (AnaEkran.bugun). On that day, positions pozisyon and pozisyon + 1 are
 * drawn green bold. Tapping a row at or after pozisyon toasts the hours and minutes left until its
 * time, and tapping an earlier row toasts the gecmis message. An even position is paired with the
 * odd position after it, which holds the HH:mm time. A pozisyon of -1 turns off the highlight and
 * the countdown, leaving only that message on every row.
 */
package com.miveto.almanyaimsakiyesi2014;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Adaptor2 extends BaseAdapter {
	public ArrayList<String> tablo;
	/**
	 * Index of the first highlighted row; -1 means none.
	 */
	public int pozisyon;
	public LayoutInflater inflater;
	public Activity activity;

	public Adaptor2(Activity activity, ArrayList<String> tablo, int poz) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.tablo = tablo;
		pozisyon = poz;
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
	public View getView(final int position, View child, ViewGroup parent) {
		View satir = inflater.inflate(R.layout.hucre2, null);
		final TextView yazi = satir.findViewById(R.id.textView1);
		// Every branch sets 5% of the width, e.g. 36 px at 720.
		if (AnaEkran.genislik <= 360) {
			yazi.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * .05));
		} else if (AnaEkran.genislik <= 480) {
			yazi.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * .05));
		} else {
			yazi.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (AnaEkran.genislik * .05));
		}
		yazi.setText(tablo.get(position));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy",
				Locale.getDefault());
		// The date comes from the AnaEkran.tablo row picked in the AnaEkran.tarih spinner, not
		// from this adapter's list, so every row of one list gets the same answer.
		Date date = null;
		try {
			date = simpleDateFormat.parse(AnaEkran.tablo
					.get(AnaEkran.tarih.getSelectedItemPosition())[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Re-formatting normalises the text before the string comparison with AnaEkran.bugun, and
		// a date that fails to parse counts as not today.
		String secilenTarih = date == null ? "" : simpleDateFormat.format(date);
		// The pair starting at pozisyon is highlighted, but only on today's list.
		if ((position == pozisyon || position == pozisyon + 1)
				&& secilenTarih.equals(AnaEkran.bugun) && pozisyon != -1) {
			yazi.setTextColor(Color.parseColor("#006837"));
			yazi.setTypeface(yazi.getTypeface(), Typeface.BOLD);
		}
		// Rows from pozisyon onward get the countdown; with pozisyon at -1 this branch is skipped.
		if (position >= pozisyon && secilenTarih.equals(AnaEkran.bugun) && pozisyon != -1) {
                satir.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // show the hours and minutes left until the selected time
                        // A cell that holds no time has nothing to count down to.
                        if (!tablo.get(position % 2 == 1 ? position : position + 1).matches("\\d+:\\d+")) {
                            return;
                        }
                        // The current time is cut to whole minutes, so seconds play no part in the
                        // count.
                        SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String simdi = s.format(new Date());
                        String kalanSaat, kalanDakika;
                        // An odd row reads its own text and an even row reads the time at position
                        // + 1. Both times are turned into minutes since midnight, and now is
                        // subtracted: 18:45 at 16:20 gives 1125 - 980 = 145.
                        if (position % 2 == 1) {
                            kalanSaat = String.valueOf(Integer.valueOf(yazi.getText().toString().split(":")[0]) * 60
                                    + Integer.valueOf(yazi.getText().toString().split(":")[1]) - (Integer.valueOf(simdi.split(":")[0]) * 60
                                    + Integer.valueOf(simdi.split(":")[1])));
                        } else {
                            kalanSaat = String.valueOf(Integer.valueOf(tablo.get(position + 1).split(":")[0]) * 60
                                    + Integer.valueOf(tablo.get(position + 1).split(":")[1]) - (Integer.valueOf(simdi.split(":")[0]) * 60
                                    + Integer.valueOf(simdi.split(":")[1])));
                        }
                        // The minute total is split into hours and minutes: 145 gives 145 / 60 = 2
                        // with the kalansaat text and 145 % 60 = 25 with the kalandakika text.
                        kalanDakika = kalanSaat;
                        kalanSaat = String.valueOf(Integer.valueOf(kalanDakika) / 60) + " "
                                + activity.getString(R.string.kalansaat);
                        kalanDakika = " " + String.valueOf(Integer.valueOf(kalanDakika) % 60)
                                + " " + activity.getString(R.string.kalandakika);
                        kalanSaat += kalanDakika;
                        Toast.makeText(activity,
                                activity.getString(R.string.kalanzaman) + ": " + kalanSaat,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (secilenTarih.equals(AnaEkran.bugun)) {
                // Earlier rows on today's list only report that the time has passed; on other
                // dates, rows get no click handler at all.
                satir.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(activity,
                                activity.getString(R.string.gecmis),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
		return satir;
	}

}
