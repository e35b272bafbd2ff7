/*
 * Hosts the search screen: an input box with drug-name suggestions above a content area that
 * embeds one child activity at a time. The shared SearchRecord.TableName picks the hint and, on
 * search, which result activity is embedded: news, price, or supply/purchase. The trimmed query
 * goes to that activity in the SEARCH_WHAT extra. isRecordAct records whether the history list is
 * showing; back returns from results to history, and from history it finishes the screen. finish
 * then starts a SearchRecord carrying that flag.
 */
package com.sellalor.kmzyw;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

public class SearchAct extends ActivityGroup implements View.OnClickListener {

	/**
	 * Static so embedded SearchRecord rows can write a chosen word back into the box; it refers to
	 * the most recently created SearchAct.
	 */
	public static AutoCompleteTextView mInputAutoText;
	
	private ImageView clearImg;
	private ImageView backImg;
	private ImageView searchImg;
	private ArrayAdapter<String> arrstr_adapter;
	
	private LinearLayout mainContent;
	private LocalActivityManager lActManager;
	/**
	 * True while the embedded child is the history list, and false once a search has embedded a
	 * result view.
	 */
	private boolean isRecordAct = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        
        mInputAutoText = (AutoCompleteTextView) findViewById(R.id.search_input_autotext);
        
        clearImg = (ImageView) findViewById(R.id.search_clear_img);
        backImg = (ImageView) findViewById(R.id.search_back_img);
        searchImg = (ImageView) findViewById(R.id.search_go_img);
        clearImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        
        //根据不同的表名selection修改HINT
        if(SearchRecord.TableName.equals("tb_Supply")) {
        	mInputAutoText.setHint(R.string.search_text_supply_hint);
        } else if(SearchRecord.TableName.equals("tb_Purchase")) {
        	mInputAutoText.setHint(R.string.search_text_purchase_hint);
        } else if(SearchRecord.TableName.equals("tb_Price")) {
        	mInputAutoText.setHint(R.string.search_text_price_hint);
        } else {
        	mInputAutoText.setHint(R.string.search_text_news_hint);
        }
        
        arrstr_adapter = new ArrayAdapter<String>(this, 
 				android.R.layout.simple_dropdown_item_1line, 
 				getResources().getStringArray(R.array.drug_name));
        mInputAutoText.setAdapter(arrstr_adapter);//设置适配器
        // With a threshold of 1, suggestions appear after the first typed character.
        mInputAutoText.setThreshold(1);
        
        //默认启动数据库历史记录
        mainContent = (LinearLayout) findViewById(R.id.search_listview_layout);
		lActManager = getLocalActivityManager();
		// The history view gets empty info here, so it only reads entries; SearchRecord stores a
		// word only when the text is not empty.
		LaunchContentViews("id_act_search_record", SearchRecord.class, "");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
    
    @Override
    public void finish() {
		super.finish();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		Intent intent = new Intent(this, SearchRecord.class);
		intent.putExtra("ISFINISH", isRecordAct);//上一级Act是否为“搜索历史纪录”
		// When ISFINISH is true, the new SearchRecord finishes inside its onCreate, which deletes
		// the words queued in delArrayRm. When it is false, the record screen is shown on its own.
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_img:
			BackClick();
			break;
		case R.id.search_clear_img:
			mInputAutoText.setText("");
			break;
		case R.id.search_go_img:
			String s_in = mInputAutoText.getText().toString().trim();
			// Blank or whitespace-only input only shows a toast; nothing is launched and
			// isRecordAct keeps its value.
			if (s_in.equals("")) {
				Toast.makeText(this, R.string.search_no_null, Toast.LENGTH_LONG).show();
				break;
			}
			
			// tb_News and tb_Price each have their own result view; every other table name, such
			// as tb_Supply or tb_Purchase, uses the supply/purchase view.
			if(SearchRecord.TableName.equals("tb_News")) {
				LaunchContentViews("id_act_search_res_News", SearchResNews.class, s_in);
			} else if(SearchRecord.TableName.equals("tb_Price")) {
				LaunchContentViews("id_act_search_res_Price", SearchResPrice.class, s_in);
			} else {
				LaunchContentViews("id_act_search_res_SupPur", SearchResSupPur.class, s_in);
			}
			
			isRecordAct = false;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through BackClick and consumed, so a result view returns to history
		// instead of closing the group.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * When a result view is showing, this re-embeds the history list under its usual id and passes
	 * the current text, which SearchRecord saves as a new entry when it is not blank.
	 */
	private void BackClick() {
		if(isRecordAct) {
			finish();
		} else {
			isRecordAct = true;
			String s_in = mInputAutoText.getText().toString().trim();
			//返回历史记录
			mainContent = (LinearLayout) findViewById(R.id.search_listview_layout);
			lActManager = getLocalActivityManager();
			LaunchContentViews("id_act_search_record", SearchRecord.class, s_in);
		}
	}
    
    /**
     * Empties the container first so only one child view is shown. It then starts the child under
     * id with CLEAR_TOP, which makes LocalActivityManager restart a child already held under that
     * id so its onCreate reads the new SEARCH_WHAT extra. Finally it embeds the child window's
     * decor view.
     */
    private void LaunchContentViews(String id, Class<?> cls, String info) {
		mainContent.removeAllViews();
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("SEARCH_WHAT", info);
		mainContent.addView(lActManager.startActivity(id, intent).getDecorView());
	}
}
