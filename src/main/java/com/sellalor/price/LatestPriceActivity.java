/*
 * Shows a drug's recent prices as a line chart and opens the full history on request. onCreate
 * parses date and price JSON array strings from the Intent extras and draws them. The history
 * button sends a RspHistoryPriceTrend request for the drug and starts the wait animation.
 * netResponse, run through mHandler, stops the animation and either warns that no history exists
 * or starts HistoryPriceActivity with the returned arrays under the extra keys that activity
 * reads. netError stops the animation for trend requests and shows a network alert.
 */
package com.sellalor.price;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspHistoryPriceTrend;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;

public class LatestPriceActivity extends Activity implements NetHandler {

	Button btn_back;
	ImageButton btn_histroy;
	
	TextView tvTitle;
	
	private LinearLayout chartLayout;
	private LinearLayout.LayoutParams layoutParams;
	
	/**
	 * Point count for the chart; getChartView sizes its x values from it, so it is set from the
	 * date array before the first draw.
	 */
	private int dataCount = 0;
	
	JSONArray dataJArr = null;
	JSONArray priceJArr = null;
	
	// 当前药材名称
	String drugName = null;
	
	
	private RspHistoryPriceTrend mRspHistoryPriceTrend;
	
	View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_latest_price);
		
		// First we need to get the dataset from the intent
		Intent intent = getIntent();
		
		String rev_dataJArr = intent.getStringExtra("rev_dataJArr");
		String rev_priceJArr = intent.getStringExtra("rev_priceJArr");
		
		drugName = intent.getStringExtra("drugName");

		try {
			dataJArr = new JSONArray(rev_dataJArr);
			priceJArr = new JSONArray(rev_priceJArr);
			dataCount = dataJArr.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	finish();
            }
            
        });
        
        //Create a button for history to see
        btn_histroy = (ImageButton) findViewById(R.id.btn_history);
        btn_histroy.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// The request carries only the drug name; no year range is sent.
        		toRspData(drugName);
        	}
        });
        
        // Found before getChartView, which writes the title into it.
        tvTitle = (TextView) findViewById(R.id.btn_title);
        
        view = getChartView(priceJArr,dataJArr);
        view.setBackgroundColor(Color.BLACK);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		chartLayout = (LinearLayout) findViewById(R.id.latestPriceChart);
		chartLayout.setBackgroundColor(Color.WHITE);
		
		view.setLayoutParams(layoutParams);
		chartLayout.addView(view);
		
		
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    // 与服务器端交互
	public void toRspData(String drgName) {

        mRspHistoryPriceTrend = new RspHistoryPriceTrend(this);
        mRspHistoryPriceTrend.setData(drgName);
        mRspHistoryPriceTrend.handler = this;
        mRspHistoryPriceTrend.httpType = KMConfig.POST;
        NetSendThread.getInstance().postNetMsg(mRspHistoryPriceTrend);
        Tools.startWaitAni(this);
    }
	
	private View getChartView(JSONArray prices,JSONArray dateArr) {
		
		tvTitle.setText(drugName + " - 近期价格");
		
		// X values are positions 1 to dataCount, while the x axis bounds passed below are fixed at
		// 0 to 31 whatever the point count.
		double xs[] = new double[dataCount];
		
		for(int a=0;a<dataCount;a++){
			xs[a] = a+1;
		}
		
		double[] ys = ChartBuilder.getPriceValues(prices);

		XYMultipleSeriesRenderer renderer = ChartBuilder.buildRenderer(Color.YELLOW,PointStyle.CIRCLE);
		ChartBuilder.setRenderSettings(renderer);

		// 设置边界值
		double minPrice = ChartBuilder.getMinPrice(ys);
		double maxPrice = ChartBuilder.getMaxPrice(ys);
		double priceSpan = (maxPrice - minPrice);
		// When every price is the same the span is 0, so a fixed unit of 10 keeps the bounds
		// apart: all prices at 50 give 30 to 70. Otherwise prices from 20 to 38 give a unit of 2
		// and bounds 16 to 42; the lower bound is floored at 0.
		double priceUnit = 10;
		if(priceSpan != 0){
			// 防止当日价格一致
			// 取平均跨度
			priceUnit = priceSpan / 9;
		}
		minPrice = minPrice - priceUnit * 2;
		maxPrice = maxPrice + priceUnit * 2;

		ChartBuilder.setChartSettings(renderer, null, "", "", 0,31, minPrice < 0? 0: minPrice, maxPrice, Color.LTGRAY,Color.LTGRAY, dataCount, dateArr);
	    return ChartFactory.getLineChartView(LatestPriceActivity.this,ChartBuilder.buildDataset("", xs, ys), renderer);
	}
	
	// 点历史图标跳转到下一页面 
	private void toHistoryPriceActivity(JSONArray rev_dataJArr, JSONArray rev_priceJArr, String drugName) {
		
		// Arrays travel as JSON text under the keys HistoryPriceActivity parses, and the drug name
		// comes from the response rather than from this activity's field.
		Intent intent = new Intent();
		intent.putExtra("rev_dataJArr", rev_dataJArr.toString());
		intent.putExtra("rev_priceJArr", rev_priceJArr.toString());
		
		intent.putExtra("drugName", drugName);
		
		intent.setClass(LatestPriceActivity.this, HistoryPriceActivity.class);
		
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler();
	
	@Override
	public void netResponse(final Object obj) {
	    
	    new Thread(new Runnable(){
            
            @Override
            public void run() {
                // Posting through mHandler moves the animation stop and any navigation onto the
                // handler's thread.
                mHandler.post(new Runnable(){
                    public void run() {
                        if(obj instanceof RspHistoryPriceTrend) {
                            Tools.stopWaitAni();
                            mRspHistoryPriceTrend = (RspHistoryPriceTrend) obj;
                            if(mRspHistoryPriceTrend.rev_total <= 0) {
                                Toast.makeText(LatestPriceActivity.this, "抱歉，此药材无历史数据!", Toast.LENGTH_LONG).show();
                            } else {
                                toHistoryPriceActivity(mRspHistoryPriceTrend.rev_dataJArr, mRspHistoryPriceTrend.rev_priceJArr, mRspHistoryPriceTrend.getDrugName());
                            }
                        }
                    }
                });
            }
            
        }).start();
	}

    @Override
    public void netError(Object obj, int errorcode) {
        // Only trend requests start the wait animation here, so only their failures stop it.
        if(obj instanceof RspHistoryPriceTrend) {
            Tools.stopWaitAni();
        }
        Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
    }
	
}
