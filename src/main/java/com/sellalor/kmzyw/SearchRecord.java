/*
 * Lists the saved search words for the current table and keeps their database open only while
 * visible. onCreate opens the database, stores a non-empty SEARCH_WHAT text as a new word, and
 * shows what ReadWordData returns. Tapping a row copies its word into SearchAct's input box.
 * finish deletes every word queued in delArrayRm from TableName and then empties the queue.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellalor.adapter.SearchListViewAdapter;
import com.sellalor.sqlite.SQLiteUseManager;

import java.util.ArrayList;

public class SearchRecord extends Activity implements AdapterView.OnItemClickListener {
	
	private ListView mLsView = null;
	private ArrayList<String> mArray = new ArrayList<String>();//显示内容
	private SearchListViewAdapter mAdapter = null;
	private SQLiteUseManager mSQLiteManager = new SQLiteUseManager(this);
	
	/**
	 * Static queue shared by all instances; only DelDate removes its entries, and it does so after
	 * deleting them from the table.
	 */
	public static ArrayList<String> delArrayRm = new ArrayList<String>();
	/**
	 * Also read by SearchAct to choose the hint and the result view.
	 */
	public static String TableName = "tb_News";//当前搜索板块对应的表名
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_record);
        
        mSQLiteManager.InitSQLite();
        
        mLsView = (ListView) findViewById(R.id.search_record_ls);
        mLsView.setOnItemClickListener(this);
        
        Intent intent = getIntent();
        // Defaults to false, so a launch without the extra shows the list.
        boolean is_finish = intent.getBooleanExtra("ISFINISH", false);
        if(is_finish) {
        	// finish runs DelDate before the database is closed, so this launch only removes
        	// queued words and shows nothing.
        	finish();
        	// Finishing in onCreate skips onPause, so the database is closed here.
        	mSQLiteManager.CloseSQLite();
        } else {
        	String info = intent.getStringExtra("SEARCH_WHAT");
            if (info != null && !info.equals("")) {
    			mSQLiteManager.WriteWordDate(TableName, info);
    		}
        	
        	mArray = mSQLiteManager.ReadWordData(TableName, info);
                
            //自定义适配器
            mAdapter = new SearchListViewAdapter(this, mArray);
    		mLsView.setAdapter(mAdapter);
        }
        
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		mSQLiteManager.InitSQLite();
	}
	
	@Override
	protected void onPause() {//离开界面时关闭数据库
		super.onPause();
		mSQLiteManager.CloseSQLite();
	}
	
    @Override
    public void finish() {
		super.finish();
		DelDate();
	}
    
    private void DelDate() {
    	for(int i = 0; i < delArrayRm.size(); i++) {
    		mSQLiteManager.DeleteWordDate(TableName, delArrayRm.get(i));
    	}
    	delArrayRm.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mArray, which is the same list handed to the adapter.
		SearchAct.mInputAutoText.setText(mArray.get(position));
	}
}
