/*
 * Shows a list of choices for the menu named by the caller's "type" extra and hands the tapped
 * entry back. onCreate maps the type to a string-array resource and a title. onItemClick returns
 * RESULT_OK with the chosen text and the same type, so a caller can tell which selector answered.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.kmzyw.R;

/**
 * 大类选择菜单项
 */
public class BigClassSelector extends Activity implements
		AdapterView.OnItemClickListener {

	TextView title;
	private Intent intent;
	private ListView mListView;
	// listview用来装载内容
	private ArrayAdapter str_adapter;
	// 选择类型
	String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bigclass_list);
		// 标题部分
		title = (TextView) findViewById(R.id.header_other_title_text);
		// 返回
		ImageView mBackImg = (ImageView) findViewById(R.id.header_other_back_img);

		mBackImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BigClassSelector.this.finish();
			}
		});

		// 初始化命名
		mListView = (ListView) findViewById(R.id.bigclass_listview);
		mListView.setOnItemClickListener(this);

		// The launching intent is kept in a field because onItemClick sends it back as the result,
		// carrying the caller's extras along with the new ones.
		intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getString("type");

		// 字符串数组
		int temp_str = 0;
		// Each known type picks one string array. "dl" and "dw" get their own titles, while the
		// remaining types share one title.
		if ("dl".equals(type)) {
			temp_str = R.array.str_arr_dl;
			title.setText(R.string.act_dl_selector);
		} else if ("zyc".equals(type)) {
			temp_str = R.array.str_arr_xl_zyc;
			title.setText(R.string.act_xl_selector);
		} else if ("zyyp".equals(type)) {
			temp_str = R.array.str_arr_xl_zyyp;
			title.setText(R.string.act_xl_selector);
		} else if ("zcy".equals(type)) {
			temp_str = R.array.str_arr_xl_zcy;
			title.setText(R.string.act_xl_selector);
		} else if ("tqw".equals(type)) {
			temp_str = R.array.str_arr_xl_tqw;
			title.setText(R.string.act_xl_selector);
		} else if ("zysb".equals(type)) {
			temp_str = R.array.str_arr_xl_zysb;
			title.setText(R.string.act_xl_selector);
		} else if ("other".equals(type)) {
			temp_str = R.array.str_arr_xl_other;
			title.setText(R.string.act_xl_selector);
		} else if ("dw".equals(type)) {
			temp_str = R.array.str_arr_gg;
			title.setText(R.string.act_dw_selector);
		}

		str_adapter = ArrayAdapter.createFromResource(
				BigClassSelector.this, temp_str,
				R.layout.bigclassselect_item);

		str_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mListView.setAdapter(str_adapter);

		mListView.setVisibility(ListView.VISIBLE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Bundle bundle = new Bundle();
		// The row view is cast straight to TextView, so the item layout bigclassselect_item must
		// have a TextView as its root.
		bundle.putString("value", ((TextView) view).getText().toString());
		// These keys overwrite any "value" and "type" already in the caller's extras, so for "dw"
		// the caller receives the tapped unit in place of the one it sent.
		bundle.putString("type", type);
		intent.putExtras(bundle);

		this.setResult(RESULT_OK, intent);
		// 表示选择完成

		// 结束当前Activity
		this.finish();
	}
}
