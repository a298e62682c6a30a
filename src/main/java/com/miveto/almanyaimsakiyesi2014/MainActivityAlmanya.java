package com.miveto.almanyaimsakiyesi2014;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The month table: every row of AnaEkran.tablo, header first, through Adaptor.
 */
public class MainActivityAlmanya extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_almanya);
        ListView liste = findViewById(R.id.listView1);
        liste.setAdapter(new Adaptor(this, AnaEkran.tablo));
    }
}
