/*
 * Three chained spinners choose a province, a city and a county. Picking a province loads its city
 * array and recomputes mCityBase, and picking a city loads the county array at mCityBase plus the
 * city index. Every change rewrites the display text with the three names joined. The OK button
 * puts the three names on the starting intent and returns it with result code 100.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellalor.kmzyw.R;

/**
 * 地址选择：省 → 市 → 县/区，确定后以结果码100返回 get_province、get_city、get_address
 * 省的第i项对应 R.array 中第i个 *_province_item(市列表)，各省的市依次对应连续的 *_city_item(县/区列表)
 */
public class AddressSelector extends Activity {

	private Spinner province_spinner, city_spinner, county_spinner;
	private TextView display_edit;
	// 当前省第一个市的县/区数组id
	private int mCityBase = R.array.beijin_city_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);

		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		county_spinner = (Spinner) findViewById(R.id.county_spinner);
		display_edit = (TextView) findViewById(R.id.display_edit);

		province_spinner.setAdapter(newAdapter(R.array.province_item));
		// Fills the city and county spinners for the first province straight away, so the display
		// shows a full address before any selection callback runs.
		showCities(0);

		province_spinner.setOnItemSelectedListener(new Selected() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities(position);
			}
		});
		city_spinner.setOnItemSelectedListener(new Selected() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCounties(position);
			}
		});
		county_spinner.setOnItemSelectedListener(new Selected() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPick();
			}
		});

		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras go on the intent that started this activity; the caller reads
				// get_province, get_city and get_address from the result with code 100.
				Intent intent = getIntent();
				intent.putExtra("get_province", selected(province_spinner));
				intent.putExtra("get_city", selected(city_spinner));
				intent.putExtra("get_address", selected(county_spinner));
				setResult(100, intent);
				finish();
			}
		});
	}

	// 载入该省的市，县/区数组从前面各省的市数之后开始
	private void showCities(int province) {
		// Reset before summing, because the sum depends only on the chosen province. If the first
		// two provinces have 3 and 2 cities, province 2's first county array is
		// R.array.beijin_city_item + 5.
		mCityBase = R.array.beijin_city_item;
		for (int i = 0; i < province; i++) {
			mCityBase += getResources().getStringArray(R.array.beijin_province_item + i).length;
		}
		city_spinner.setAdapter(newAdapter(R.array.beijin_province_item + province));
		// Loads the counties of the first city at once, so the three spinners agree without
		// waiting for the city listener.
		showCounties(0);
	}

	private void showCounties(int city) {
		county_spinner.setAdapter(newAdapter(mCityBase + city));
		showPick();
	}

	private void showPick() {
		display_edit.setText(selected(province_spinner) + selected(city_spinner) + selected(county_spinner));
	}

	private String selected(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		// An empty string when the spinner has no items, so neither the display nor the result
		// extras contain "null".
		return item == null ? "" : item.toString();
	}

	private ArrayAdapter<CharSequence> newAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private abstract class Selected implements AdapterView.OnItemSelectedListener {
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
