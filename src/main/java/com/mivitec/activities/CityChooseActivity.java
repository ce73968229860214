package com.mivitec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivitec.R;

/**
 * Picks a city from R.array.city and returns it as the extra "city".
 */
public class CityChooseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_citychoose);
		final String[] cities = getResources().getStringArray(R.array.city);
		ListView listview = (ListView) findViewById(R.id.country_lvcountry);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", cities[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
