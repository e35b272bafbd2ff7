/*
 * Shows the guide images as pages of a ViewPager, with one indicator dot per image added to the
 * layout R.id.ll. The page views are built once in onCreate. The adapter only adds and removes
 * those same views, and the page-change listener recolours the dots. A click on the last image
 * opens MainAct and finishes this activity, so Back does not return to the guide.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：三张引导图，点最后一张进入主界面
 */
public class GuideAct extends Activity {

	private static final int[] GUIDE_IMGS = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private List<View> mGuideViews = new ArrayList<View>();
	/**
	 * One dot per image, at the same index as its page in mGuideViews and GUIDE_IMGS.
	 */
	private ImageView[] mDots = new ImageView[GUIDE_IMGS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < GUIDE_IMGS.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(GUIDE_IMGS[i]);
			mGuideViews.add(page);
			// 页面指示点
			mDots[i] = new ImageView(this);
			mDots[i].setPadding(5, 5, 5, 5);
			dotLayout.addView(mDots[i]);
		}
		// Marks the first page, because the pager fires no page change for its initial page.
		setDot(0);

		// 最后一页点击进入主界面
		mGuideViews.get(GUIDE_IMGS.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideAct.this, MainAct.class));
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position);
			}
		});
	}

	// 当前页的点为红色
	private void setDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.point_red : R.drawable.point_gray);
		}
	}

	class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mGuideViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Inserts the prebuilt view for this position and returns that view as the key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mGuideViews.get(position), 0);
			return mGuideViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mGuideViews.get(position));
		}
	}
}
