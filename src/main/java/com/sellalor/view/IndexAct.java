/*
 * Hosts four child activities as the pages of a ViewPager, with four radio-button tabs and a thin
 * indicator bar that slides under the active tab. Tapping a tab sets mFlagAct and moves the pager.
 * The pager's page-change callback then recolours the tabs and slides the indicator. The static
 * fields mFlagTemp and mFlagAct hold the indicator's current and target tab, and AnimationShow
 * reads and updates them. Selecting a tab also sends a one-time visit report through
 * Tools.SetVisit while that tab's Tools.VIS_* flag is still set.
 */
package com.sellalor.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.sellalor.common.Tools;
import com.sellalor.kmzyw.R;
import com.sellalor.kmzyw.SearchRecord;
import com.sellalor.net.NetHandler;

import java.util.ArrayList;
import java.util.List;

public class IndexAct extends ActivityGroup {

	private ViewPager mViewPager;
	private AdapterAct mAdapterAct;
	private List<View> mlistActViews;
	private RadioButton mNav1News,mNav2Area,mNav3Market,mNav4Analyse;
	
	/**
	 * These are static because AnimationShow is static. They must be set by onCreate before any
	 * animation runs.
	 */
	private static ImageView mImgSelector = null;
	private static int mFlagTemp = 0;
	static int mFlagAct          = 0;
	
	//判断主页是否发生了网络异常
	public static boolean isIndexNetError = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_index);  
        
        //初始化滚动子页面
        mViewPager = (ViewPager)findViewById(R.id.v4_pager);        
        // The adapter's constructor starts all four child activities at once, so they all exist
        // before the first page is shown.
        mAdapterAct = new AdapterAct();
        mViewPager.setAdapter(mAdapterAct);
        mViewPager.setOnPageChangeListener(new ViewPageChangeListener());
        
		mImgSelector = (ImageView)findViewById(R.id.top_menu_img);
		mNav1News    = (RadioButton)findViewById(R.id.btn_news);
		mNav2Area    = (RadioButton)findViewById(R.id.btn_area);
		mNav3Market  = (RadioButton)findViewById(R.id.btn_market);
		mNav4Analyse = (RadioButton)findViewById(R.id.btn_analyse);
		
		mNav1News.setOnClickListener(new ImgSetOnClickListener());
		mNav2Area.setOnClickListener(new ImgSetOnClickListener());
		mNav3Market.setOnClickListener(new ImgSetOnClickListener());
		mNav4Analyse.setOnClickListener(new ImgSetOnClickListener());
		
		//设置顶部导航按钮的图片宽度根据屏幕的宽度大小进行动态初始化
		ViewGroup.LayoutParams para;
		para = mImgSelector.getLayoutParams();
		// The bar is 3 pixels high and a quarter of the screen width, so each tab position is one
		// quarter of the parent width.
		para.height = 3;
		para.width = Tools.SW/4;
		mImgSelector.setLayoutParams(para);
		// A new pager starts on tab 0, and so does the static indicator state.
		mFlagTemp = mFlagAct = 0;
		setSelectItem(0);
		
		// Sets the shared record table name to "tb_News", since the news tab is the first page
		// shown.
		SearchRecord.TableName = "tb_News";
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();	
		//数据统计分析
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {

		super.onPause();
		//数据统计分析
		StatService.onPause(this);
	}	
	
	// 选中项的颜色
	private void setSelectItem(int id) 
	{
		// Every tab is reset to the normal colour before the selected one is highlighted, so only
		// one tab stays highlighted.
		Resources res           = getResources();		
		int res_color_white     = res.getColor(R.color.top_menu_normal);
		int res_color_secelt    = res.getColor(R.color.top_menu_pressed);
		
		mNav1News.setTextColor(res_color_white);
		mNav2Area.setTextColor(res_color_white);
		mNav3Market.setTextColor(res_color_white);
		mNav4Analyse.setTextColor(res_color_white);
		switch (id) {
			case 0:
				mNav1News.setTextColor(res_color_secelt);
				// The flag is cleared only when the report gets a response. netError does nothing,
				// so a failed report is sent again the next time this tab is selected.
				if(Tools.VIS_NEWS)
				{
					Tools.SetVisit(this, new NetHandler(){
						@Override
						public void netResponse(Object obj) {
							Tools.VIS_NEWS = false;
						}		
						@Override
						public void netError(Object obj,int errorcode) {}
					}, 1, 0, 0, 0, 0, 0, 0, 0);
				}
				break;
			case 1:
				mNav2Area.setTextColor(res_color_secelt);
				if(Tools.VIS_LOCATION)
				{
					Tools.SetVisit(this, new NetHandler(){
						@Override
						public void netResponse(Object obj) {
							Tools.VIS_LOCATION = false;	
						}	
						@Override
						public void netError(Object obj,int errorcode) {}
					}, 0, 1, 0, 0, 0, 0, 0, 0);
				}
				break;
			case 2:
				mNav3Market.setTextColor(res_color_secelt);
				if(Tools.VIS_MARKET)
				{
					Tools.SetVisit(this, new NetHandler(){
						@Override
						public void netResponse(Object obj) {
							Tools.VIS_MARKET = false;	
						}	
						@Override
						public void netError(Object obj,int errorcode) {}
					}, 0, 0, 1, 0, 0, 0, 0, 0);
				}
				break;
			case 3:
				mNav4Analyse.setTextColor(res_color_secelt);
				if(Tools.VIS_ANALYSIS)
				{
					Tools.SetVisit(this, new NetHandler(){
						@Override
						public void netResponse(Object obj) {
							Tools.VIS_ANALYSIS = false;	
						}	
						@Override
						public void netError(Object obj,int errorcode) {}
					}, 0, 0, 0, 1, 0, 0, 0, 0);
				}
				break;
		}
	}
	
	/**   
	 * 按钮事件
	 */
	private class ImgSetOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				// The ids map in order to pages 0 to 3, which must match the order in which
				// AdapterAct adds its views.
				case R.id.btn_news:
					mFlagAct = 0;
				break;
				case R.id.btn_area:
					mFlagAct = 1;
				break;
				case R.id.btn_market:
					mFlagAct = 2;
				break;
				case R.id.btn_analyse:
					mFlagAct = 3;
				break;
			}
			// selectFlag animates first and then moves the pager. The onPageSelected call that
			// follows runs AnimationShow again, but mFlagTemp already equals mFlagAct, so the bar
			// does not move.
			selectFlag(mFlagAct);		
		}
	}

	/**
	 * Starts the activity under the given tag in this group's LocalActivityManager and returns its
	 * window's decor view to use as a page.
	 */
	private View AddActView(String activityTag, Class<?> activity) 
	{
		return getLocalActivityManager().startActivity(activityTag,
		new Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		.getDecorView();
	}

	/** ViewPager的PageChangeListener(页面改变的监听器) */
	//页面切换事件  右划、左化动作
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener 
	{
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) 
		{
			// This also covers swipes, so the tabs and indicator follow the pager whether the
			// change began from a tab or a swipe.
			mFlagAct = position;
			setSelectItem(mFlagAct);
			AnimationShow();
		}
	}

	private void selectFlag(int flag) 
	{
		AnimationShow();
		mViewPager.setCurrentItem(flag);
	}

	public static void AnimationShow()
	{
		AnimationSet aSet;
		TranslateAnimation tAni;
		
		aSet = new AnimationSet(true);
		// The X offsets are fractions of the parent width. For example, going from tab 1 to tab 3
		// slides from 0.25 to 0.75.
		tAni = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
		mFlagTemp / 4F, Animation.RELATIVE_TO_PARENT, mFlagAct / 4F,
		Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
		tAni.setDuration(250);
		// Fill-after keeps the bar at its end position, because the animation does not move the
		// view's real layout position.
		aSet.setFillAfter(true);
		aSet.addAnimation(tAni);
		mImgSelector.startAnimation(aSet);
		// The end position is saved so the next slide starts where this one stopped.
		mFlagTemp = mFlagAct;
	}

	// 滚动页面的adapter
	class AdapterAct extends PagerAdapter
	{
		/**
		 * The list is stored in the outer activity's field and holds the views in page order:
		 * news, area, market, analysis.
		 */
		public AdapterAct() 
		{
			mlistActViews = new ArrayList<View>();
			//子界面
			mlistActViews.add(AddActView("1", IndexNewsAct.class));
			mlistActViews.add(AddActView("2", IndexAreaAct.class));
			mlistActViews.add(AddActView("3", IndexMarketAct.class));
			mlistActViews.add(AddActView("4", IndexAnalyseAct.class));
		}

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager) container).removeView(mlistActViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mlistActViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistActViews.get(position), 0);
			return mlistActViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the page position is not restored from saved state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
