/*
 * Hosts five market price lists as child activities in a ViewPager, with a row of five radio
 * buttons and a thin indicator bar that slides under the chosen one. A button tap sets mFlagAct
 * and moves the pager. The pager's page-selected callback then restyles the buttons, writes the
 * market name to SearchResPrice.mSite and animates the bar from mFlagTemp to mFlagAct. The static
 * flags carry the bar's position between these calls, so they must stay in step with the pager's
 * current page. A visit is reported on each resume until one report succeeds, and Baidu stats
 * bracket resume and pause.
 */
package com.sellalor.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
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
import com.sellalor.kmzyw.SearchResPrice;
import com.sellalor.net.NetHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceAct extends ActivityGroup {
	
	private AdapterAct mAdapterAct;
	private ViewPager mViewPager;
	
	private List<View> mlistActViews;				// 界面数组
	static int mFlagAct = 0;						// 界面标志
	/**
	 * Static so that the static AnimationShow can reach it; it is reassigned on every onCreate.
	 */
	private static ImageView mImgSelector = null;	// 滑动指示图片
	/**
	 * Tab index the bar was last animated to; the next animation starts from this slot.
	 */
	private static int mFlagTemp = 0;				// 标志位，动画专用
	/**
	 * Child lists set this on a failed price request and clear it on a successful one.
	 */
	public static boolean isPriceNetError = false;

	private RadioButton rBtn_BZ,rBtn_YL,rBtn_AG,rBtn_HHC,rBtn_LQ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_price);
		
		mViewPager = (ViewPager) findViewById(R.id.v4_price_pager);
		mAdapterAct = new AdapterAct();
		mViewPager.setAdapter(mAdapterAct);
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener());
		mImgSelector = (ImageView) findViewById(R.id.top_menu_img);
		
		rBtn_BZ = (RadioButton) findViewById(R.id.btn_bozhou);
		rBtn_YL = (RadioButton) findViewById(R.id.btn_yulin);
		rBtn_AG = (RadioButton) findViewById(R.id.btn_anguo);
		rBtn_HHC = (RadioButton) findViewById(R.id.btn_hehuachi);
		rBtn_LQ = (RadioButton) findViewById(R.id.btn_lianqiao);
		
		rBtn_BZ.setOnClickListener(new ImgSetOnClickListener());
		rBtn_YL.setOnClickListener(new ImgSetOnClickListener());
		rBtn_AG.setOnClickListener(new ImgSetOnClickListener());
		rBtn_HHC.setOnClickListener(new ImgSetOnClickListener());
		rBtn_LQ.setOnClickListener(new ImgSetOnClickListener());
		
		ViewGroup.LayoutParams para;
		para = mImgSelector.getLayoutParams();
		// The bar is 3 pixels high and one fifth of Tools.SW wide, so it fills one of five equal
		// slots.
		para.height = 3;
		para.width = Tools.SW/5;
		mImgSelector.setLayoutParams(para);
		// A new pager starts on tab 0, and so does the static indicator state.
		mFlagTemp = mFlagAct = 0;
		// Highlights the first button and sets the site to 亳州 before any page callback has fired.
		setSelectItem(0);
		
		// Sets the static table name that SearchRecord uses, each time this screen is created.
		SearchRecord.TableName = "tb_Price";		
	}
	
	// 获取药材价格统计访问量
	@Override
	protected void onResume() {
		super.onResume();
		if(Tools.VIS_PRICE){
			// Only a successful report clears VIS_PRICE, so after a network error the visit is
			// reported again on the next resume.
			Tools.SetVisit(this, new NetHandler() {
				@Override
				public void netResponse(Object obj) {
					Tools.VIS_PRICE = false;
				}
				
				@Override
				public void netError(Object obj, int errorcode) {
				}
			}, 0, 0, 0, 0, 1, 0, 0, 0);
		}
		// 百度统计
		StatService.onResume(this);
	}
	
	// 百度统计
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Resets all five buttons to the normal colour and weight, then colours and bolds the one for
	 * id and puts its market name in SearchResPrice.mSite. An id outside 0 to 4 leaves every
	 * button plain and mSite unchanged.
	 */
	private void setSelectItem(int id) {
		Resources res = getResources();
		final int res_color_white = res.getColor(R.color.top_menu_normal);
		final int res_color_secelt = res.getColor(R.color.top_menu_pressed);
		rBtn_BZ.setTextColor(res_color_white);
		rBtn_YL.setTextColor(res_color_white);
		rBtn_AG.setTextColor(res_color_white);
		rBtn_HHC.setTextColor(res_color_white);
		rBtn_LQ.setTextColor(res_color_white);
		rBtn_BZ.setTypeface(null, Typeface.NORMAL);
		rBtn_YL.setTypeface(null, Typeface.NORMAL);
		rBtn_AG.setTypeface(null, Typeface.NORMAL);
		rBtn_HHC.setTypeface(null, Typeface.NORMAL);
		rBtn_LQ.setTypeface(null, Typeface.NORMAL);
		switch(id){
			case 0:
				rBtn_BZ.setTextColor(res_color_secelt);
				rBtn_BZ.setTypeface(null, Typeface.BOLD);
				SearchResPrice.mSite = "亳州";
				break;
			case 1:
				rBtn_YL.setTextColor(res_color_secelt);
				rBtn_YL.setTypeface(null, Typeface.BOLD);
				SearchResPrice.mSite = "玉林";
				break;
			case 2:
				rBtn_AG.setTextColor(res_color_secelt);
				rBtn_AG.setTypeface(null, Typeface.BOLD);
				SearchResPrice.mSite = "安国";
				break;
			case 3:
				rBtn_HHC.setTextColor(res_color_secelt);
				rBtn_HHC.setTypeface(null, Typeface.BOLD);
				SearchResPrice.mSite = "荷花池";
				break;
			case 4:
				rBtn_LQ.setTextColor(res_color_secelt);
				rBtn_LQ.setTypeface(null, Typeface.BOLD);
				SearchResPrice.mSite = "廉桥";
				break;
			default:
				break;
		}
	}
	
	//根据选择界面切换到相应的activity界面
	private void selectFlag(int flag) {
		// The bar animates first, which sets mFlagTemp to mFlagAct. When setCurrentItem then fires
		// onPageSelected, that second AnimationShow runs from and to the same slot, so the bar
		// holds still.
		AnimationShow();
		mViewPager.setCurrentItem(flag);
	}
	
	// 滑动指示图片动画
	public static void AnimationShow() {
		final AnimationSet aSet = new AnimationSet(true);
		// Offsets are fractions of the parent's width, so going from tab 1 to tab 3 slides from
		// 0.2 to 0.6. Both ends come from the flags rather than from the bar's current place, so
		// mFlagTemp must always hold the last target.
		TranslateAnimation tAni = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, mFlagTemp/5f, Animation.RELATIVE_TO_PARENT, mFlagAct/5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		tAni.setDuration(250);
		// Fill-after keeps the bar drawn at the end slot, because the view itself is never moved.
		aSet.setFillAfter(true);
		aSet.addAnimation(tAni);
		mImgSelector.startAnimation(aSet);
		mFlagTemp = mFlagAct;
	}
	
	//添加需要显示的界面
	private View AddActView(String id, Class<?> cls) {
		// Starts the child activity under the given id in this group's LocalActivityManager and
		// returns its window's decor view for the pager to show.
		return getLocalActivityManager().startActivity(id, 
				new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	}
	
	
	class AdapterAct extends PagerAdapter {
		
		/**
		 * All five child activities are started here, up front, while the adapter is built; ids
		 * "1" to "5" follow the page order.
		 */
		public AdapterAct() {
			mlistActViews = new ArrayList<View>();
			mlistActViews.add(AddActView("1", PriceListBZ.class));
			mlistActViews.add(AddActView("2", PriceListYL.class));
			mlistActViews.add(AddActView("3", PriceListAG.class));
			mlistActViews.add(AddActView("4", PriceListHHC.class));
			mlistActViews.add(AddActView("5", PriceListLQ.class));
		}
		
		/**
		 * Only detaches the view. It stays in mlistActViews, so returning to a page reattaches the
		 * same activity's view.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistActViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mlistActViews.size();
		}

		/**
		 * Returns the view itself as the page key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mlistActViews.get(position), 0);
			return mlistActViews.get(position);
		}

		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to read.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		/**
		 * Runs both for swipes and for setCurrentItem after a tap, so all per-tab state is updated
		 * here.
		 */
		public void onPageSelected(int position) {
			mFlagAct = position;
			setSelectItem(mFlagAct);
			AnimationShow();
		}
	}
	
	private class ImgSetOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_bozhou:
					mFlagAct = 0;
					break;
				case R.id.btn_yulin:
					mFlagAct = 1;
					break;
				case R.id.btn_anguo:
					mFlagAct = 2;
					break;
				case R.id.btn_hehuachi:
					mFlagAct = 3;
					break;
				case R.id.btn_lianqiao:
					mFlagAct = 4;
					break;
			}
			// An unmatched id leaves mFlagAct as it was, so the current tab is selected again.
			selectFlag(mFlagAct);
		}

	}

}
