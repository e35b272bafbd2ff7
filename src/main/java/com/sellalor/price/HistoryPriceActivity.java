/*
 * Draws a drug's price history as a line chart and lets the user pick a year window to reload it.
 * onCreate builds the first chart from date and price JSON arrays passed as Intent extras. It then
 * wires two seek bars whose progress is a year offset from 1980 and which are kept three years
 * apart. Releasing either bar sends a RspHistoryPriceBetween request for the labelled years
 * through NetSendThread. netResponse moves onto mHandler's thread and either warns that the range
 * is empty or rebuilds the chart through resetData.
 */
package com.sellalor.price;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspHistoryPriceBetween;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;

public class HistoryPriceActivity extends Activity implements NetHandler {

	
	/**
	 * Holds the latest request; each toRspData call replaces it, and netResponse overwrites it
	 * with the answered response.
	 */
	private RspHistoryPriceBetween mRspHistoryPriceBetween;
	
	private LinearLayout chartLayout;
	private View chartView;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Number of points in the chart being built; getChartView sizes its x values from it, so it is
	 * set before each draw.
	 */
	private int dataCount = 0;
	
	// 当前的历史数据的开始结束年份
	private int yearStart = 1980;
	/**
	 * Last requested year range, read back from the two labels whenever a bar is released.
	 */
	private int yearEnd = 2015;

	private SeekBar dateStartBar;
	private SeekBar dateEndBar;
	private TextView dateStartText;
	private TextView dateEndText;
	
	// 当前药材名称
	String drugName = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_historyprice);

		// First we need to get the dataset from the intent
		Intent intent = getIntent();
		
		// Both extras arrive as JSON array text and are parsed here; dataCount takes the length of
		// the date array.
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

		chartLayout = (LinearLayout) findViewById(R.id.historyPriceChart);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		// The title view is looked up before the first getChartView call because that method
		// writes the drug name into it.
		tvTitle = (TextView) findViewById(R.id.btn_title);
		// 默认显示近3年
		chartView = getChartView(priceJArr,dataJArr);
		chartView.setLayoutParams(layoutParams);
		chartLayout.addView(chartView);

		dateStartBar = (SeekBar) findViewById(R.id.dateStart);
		dateEndBar = (SeekBar) findViewById(R.id.dateEnd);
		dateStartText = (TextView) findViewById(R.id.dateStartDesc);
		dateEndText = (TextView) findViewById(R.id.dateEndDesc);
		
		// 获取历史数据的开始时间
		try {
            // The leading four characters of the first date string are taken as its year, so a
            // date starting "2012" gives 2012.
            viewYearStart = Integer.parseInt(dataJArr.getString(0).substring(0, 4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		dateStartText.setText(String.valueOf(viewYearStart));
		dateEndText.setText(String.valueOf(viewYearStart + 3));
		
		// Progress is the year minus 1980, so a first year of 2012 puts the start bar at 32 and
		// the end bar at 35, labelled 2015.
		dateStartBar.setProgress(viewYearStart - 1980);
		dateEndBar.setProgress(viewYearStart + 3 - 1980);

		dateStartBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Years are read from the labels rather than from the progress value,
						// since the labels already hold both coupled ends; labels 2008 and 2011
						// lead to toRspData(drugName, 2008, 2011).
						yearStart = Integer.parseInt(dateStartText.getText()
								.toString());
						yearEnd = Integer.parseInt(dateEndText.getText()
								.toString());
						
						toRspData(drugName, yearStart, yearEnd);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Moving the start bar drags the end bar three steps ahead and rewrites
						// both labels, so progress 28 shows 2008 to 2011.
						dateStartText.setText(String.valueOf(progress + 1980));
						dateEndBar.setProgress(progress + 3);
						dateEndText.setText(String.valueOf(progress + 1980 + 3));
					}
				});

		dateEndBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				yearStart = Integer.parseInt(dateStartText.getText()
						.toString());
				yearEnd = Integer.parseInt(dateEndText.getText().toString());
				
				toRspData(drugName, yearStart, yearEnd);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Mirror of the start bar: the end bar pulls the start bar three steps behind, so
				// progress 35 shows 2012 to 2015.
				dateEndText.setText(String.valueOf(progress + 1980));
				dateStartBar.setProgress(progress - 3);
				dateStartText
						.setText(String.valueOf(progress + 1980 - 3));
			}
		});

		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // The visit report is sent only while Tools.VIS_PRICEHISTORY is set; a successful response
	    // clears it, so later resumes skip the call until the flag is set again.
	    if (Tools.VIS_PRICEHISTORY) {
            Tools.SetVisit(this, new NetHandler() {

                @Override
                public void netResponse(Object obj) {
                    Tools.VIS_PRICEHISTORY = false;
                }

                @Override
                public void netError(Object obj, int errorcode) {

                }
            }, 0, 0, 0, 0, 0, 1, 0, 0);

        }
	    
	    // Paired with StatService.onPause in onPause so the statistics service sees the period
	    // this page is in front.
	    StatService.onResume(this);
	}

   @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Builds a fresh request for one drug and year range, points its callback at this activity and
     * queues it as a POST on the shared NetSendThread; the answer arrives in netResponse or
     * netError.
     */
    public void toRspData(String drgName, int start, int end) {
        
        mRspHistoryPriceBetween = new RspHistoryPriceBetween(this);
        mRspHistoryPriceBetween.setData(drgName, start, end);
        mRspHistoryPriceBetween.handler = this;
        mRspHistoryPriceBetween.httpType = KMConfig.POST;
        NetSendThread.getInstance().postNetMsg(mRspHistoryPriceBetween);
    }
	
	public void getDate() {

	}

	int viewYearStart = 0;

	JSONArray dataJArr = null;
	JSONArray priceJArr = null;
	
	private Button backBtn;
	TextView tvTitle;
	
	public View getChartView(JSONArray prices, JSONArray dateArr) {
		tvTitle.setText(drugName + " - 近三年历史价格趋势");

		// X values are plain positions 1 to dataCount, not dates; the date array goes to
		// setChartSettings separately.
		double xs[] = new double[dataCount];
		for (int a = 0; a < dataCount; a++) {
			xs[a] = a + 1;
		}

		double[] ys = ChartBuilder.getPriceValues(prices);

		XYMultipleSeriesRenderer renderer = ChartBuilder.buildRenderer(Color.YELLOW,
				PointStyle.CIRCLE);
		ChartBuilder.setRenderSettings(renderer);

		// The y range is padded by two ninths of the price span on each side: prices from 20 to 38
		// give a span of 18, a unit of 2 and bounds 16 to 42, with the lower bound floored at 0.
		double minPrice = ChartBuilder.getMinPrice(ys);
		double maxPrice = ChartBuilder.getMaxPrice(ys);
		double priceSpan = (maxPrice - minPrice);
		// 取平均跨度
		double priceUnit = priceSpan / 9;
		minPrice = minPrice - priceUnit * 2;
		maxPrice = maxPrice + priceUnit * 2;

		ChartBuilder.setChartSettings(renderer, null, "", "", 0,
				dataCount, minPrice < 0 ? 0 : minPrice, maxPrice,
				Color.LTGRAY, Color.LTGRAY, dataCount, dateArr);

		View ret = ChartFactory.getLineChartView(HistoryPriceActivity.this,
				ChartBuilder.buildDataset("", xs, ys), renderer);
		ret.setBackgroundColor(Color.BLACK);
		ret.setVerticalScrollBarEnabled(true);

		return ret;
	}

    @SuppressWarnings("deprecation")
	private Handler mHandler = new Handler();
	
	@Override
	public void netResponse(final Object obj) {
	    
	    // The worker thread only posts to mHandler, so the toast or chart rebuild runs on the
	    // handler's thread rather than the network callback's.
	    new Thread(new Runnable(){
	        
            @Override
            public void run() {
                mHandler.post(new Runnable(){
                    public void run() {
                        if(obj instanceof RspHistoryPriceBetween) {
                            mRspHistoryPriceBetween = (RspHistoryPriceBetween)obj;
                            
                            // 所选年份区间无数据时提示，否则重绘图形
                            if(mRspHistoryPriceBetween.rev_total <= 0) {
                                Toast.makeText(HistoryPriceActivity.this, "抱歉，您选择的年份区间无历史数据!", Toast.LENGTH_LONG).show();
                            } else {
                                resetData(mRspHistoryPriceBetween.rev_priceJArr, mRspHistoryPriceBetween.rev_dataJArr);
                            }
                        }
                    }
                });
            }
            
        }).start();
	}

	// 重新渲染历史图形
	public void resetData(JSONArray priceMon,JSONArray dataMon) {
		// dataCount is reset from the new price array before getChartView sizes the x values from
		// it, and the old chart is removed so only the new one stays in the layout.
		dataCount = priceMon.length();
		chartLayout.removeAllViews();
		chartView = getChartView(priceMon,dataMon);
		chartView.setLayoutParams(layoutParams);
		chartLayout.addView(chartView);

		chartLayout.refreshDrawableState();
	}

	@Override
	public void netError(Object obj, int errorcode) {
	    // Failures are reported through Tools.NetAlertError, with mHandler passed along.
	    Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
	}

}
