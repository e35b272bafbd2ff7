/*
 * Hosts two child activities, a supply list and a purchase list, as the two pages of a ViewPager,
 * with two radio buttons as tabs and a thin indicator image that slides under the selected tab. A
 * tab click sets mFlagAct and moves the pager. A page change, from a swipe or from that move, sets
 * mFlagAct, restyles the tabs, records the active table name in SearchRecord and animates the
 * indicator. The indicator view and both flags are static, so the static AnimationShow works on
 * whatever the latest onCreate stored.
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
import com.sellalor.net.NetHandler;

import java.util.ArrayList;
import java.util.List;

public class SuppurAct extends ActivityGroup {

	/** 记录当前选中页面的flag */
	public static int mFlagAct;
	/**
	 * Static so AnimationShow can reach it; mFlagTemp holds the tab the indicator currently sits
	 * under, which is where the next slide starts.
	 */
	private static ImageView mImgSelector = null;
	private static int mFlagTemp = 0;
	private RadioButton rBtn_Sup,rBtn_Pur;
	
	private ViewPager mViewPager;
	private List<View> mlistActViews;
	private AdapterAct mAdapterAct;

	/** 记录网络连接错误 */
	public static boolean isSuppurNetError = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suppur);
		
		mViewPager = (ViewPager) findViewById(R.id.v4_suppur_pager);
		// The adapter constructor starts both child activities at once, so both lists exist before
		// any page is shown.
		mAdapterAct = new AdapterAct();
		mViewPager.setAdapter(mAdapterAct);
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener());

		mImgSelector = (ImageView) findViewById(R.id.top_menu_img);
		rBtn_Sup = (RadioButton) findViewById(R.id.btn_sup);
		rBtn_Pur = (RadioButton) findViewById(R.id.btn_pur);
		rBtn_Sup.setOnClickListener(new ImgSetOnClickListener());
		rBtn_Pur.setOnClickListener(new ImgSetOnClickListener());

		ViewGroup.LayoutParams para = mImgSelector.getLayoutParams();
		// A 3-pixel bar half as wide as Tools.SW, so it covers exactly one of the two tabs.
		para.height = 3;
		para.width = Tools.SW / 2;
		mImgSelector.setLayoutParams(para);
		// A new pager starts on tab 0, and so does the static indicator state.
		mFlagTemp = mFlagAct = 0;
		// Styles tab 0 and sets its table name without animating, since the indicator already
		// starts at the left.
		setSelectItem(0);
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
	
	
	/**
	 * Resets both tabs to the normal colour and typeface first, so only the chosen one ends up
	 * highlighted and bold.
	 */
	private void setSelectItem(int id) {
		
		Resources res = getResources();
		int res_color_white = res.getColor(R.color.top_menu_normal);
		int res_color_secelt  = res.getColor(R.color.top_menu_pressed);
		
		rBtn_Sup.setTextColor(res_color_white);
		rBtn_Pur.setTextColor(res_color_white);
		rBtn_Sup.setTypeface(null, Typeface.NORMAL);
		rBtn_Pur.setTypeface(null, Typeface.NORMAL);
		switch (id) {
		case 0:
			rBtn_Sup.setTextColor(res_color_secelt);
			rBtn_Sup.setTypeface(null, Typeface.BOLD);
			SearchRecord.TableName = "tb_Supply";
			// The visit call is made only while the flag is set; only a response clears it, so
			// after an error the next selection of this tab calls again.
			if (Tools.VIS_SUPPLY) {
				Tools.SetVisit(this, new NetHandler() {
					@Override
					public void netResponse(Object obj) {
						Tools.VIS_SUPPLY = false;
					}
					@Override
					public void netError(Object obj, int errorcode) {
					}
				}, 0, 0, 0, 0, 0, 0, 1, 0);
			}
		
			break;
		case 1:
			rBtn_Pur.setTextColor(res_color_secelt);
			rBtn_Pur.setTypeface(null, Typeface.BOLD);
			SearchRecord.TableName = "tb_Purchase";
			if (Tools.VIS_PURCHASE) {
				Tools.SetVisit(this, new NetHandler() {
					@Override
					public void netResponse(Object obj) {
						Tools.VIS_PURCHASE = false;
					}
					@Override
					public void netError(Object obj, int errorcode) {
					}
				}, 0, 0, 0, 0, 0, 0, 0, 1);
			}
			break;
		// Any other id leaves both tabs unhighlighted and the table name unchanged.
		default:
			break;
		}
	}
	
	

	/** 导航图标点击事件 */
	private class ImgSetOnClickListener implements View.OnClickListener {
		/**
		 * Clicks on other views leave mFlagAct as it was and still re-run selectFlag with it.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sup:
				mFlagAct = 0;
				break;
			case R.id.btn_pur:
				mFlagAct = 1;
				break;
			default:
				break;
			}
			selectFlag(mFlagAct);
		}
	}
	
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		/**
		 * Also reached through setCurrentItem after a tab click, so tab styling and the table name
		 * are handled here for both input paths.
		 */
		public void onPageSelected(int position) {
			mFlagAct = position;
			setSelectItem(mFlagAct);
			AnimationShow();
		}
	}

	/** 根据MFlag确定下标 */
	private void selectFlag(int aFlag) {
		// The animation runs before the page moves; the onPageSelected that follows runs it again
		// with mFlagTemp already equal to mFlagAct, so that second slide stays in place.
		AnimationShow();
		mViewPager.setCurrentItem(aFlag);
	}

	/** 切换动画显示 */
	public static void AnimationShow() {
		// Positions are fractions of the parent width, flag / 2: going from tab 0 to tab 1 slides
		// from 0 to 0.5, placing the half-width bar under the right tab.
		AnimationSet aSet = new AnimationSet(true);
		TranslateAnimation tAni = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT
				, (float) mFlagTemp / 2
				, Animation.RELATIVE_TO_PARENT
				, (float) mFlagAct / 2
				, Animation.RELATIVE_TO_SELF
				, 0
				, Animation.RELATIVE_TO_SELF
				, 0);
		tAni.setDuration(250);
		// Fill-after keeps the bar where the slide ended instead of snapping back.
		aSet.setFillAfter(true);
		aSet.addAnimation(tAni);
		mImgSelector.startAnimation(aSet);
		// Saving the end tab lets the next slide start from where this one stopped.
		mFlagTemp = mFlagAct;
	}

	/** 布局导入 继承Activity窗口 */
	private View AddActView(String aNum, Class<?> aClass) {
		// Starts the activity under this group's local activity manager with the given id and
		// hands back its window's decor view for use as a page.
		return getLocalActivityManager().startActivity(aNum,
				new Intent(this, aClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
	}
	
	/** 页面适配器 */
	class AdapterAct extends PagerAdapter {
		public AdapterAct() {
			mlistActViews = new ArrayList<View>();
			mlistActViews.add(AddActView("1", SuppurListSup.class));
			mlistActViews.add(AddActView("2", SuppurListPur.class));
		}
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistActViews.get(position));
		}
		public void finishUpdate(View container) {
		}
		public int getCount() {
			return mlistActViews.size();
		}
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistActViews.get(position), 0);
			return mlistActViews.get(position);
		}
		public boolean isViewFromObject(View container, Object object) {
			// Matches by identity because instantiateItem returns the page view itself.
			return container == object;
		}
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		public Parcelable saveState() {
			// No pager state is saved; the view list is rebuilt with the adapter.
			return null;
		}
		public void startUpdate(View container) {
		}
	}
	
}
