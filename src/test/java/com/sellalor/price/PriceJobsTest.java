/*
 * Drives the price screens end to end under Robolectric, against the shared service that Server
 * starts. priceAct builds PriceAct and idles the main looper until every market's pull-down list
 * has loaded; the tests then click tabs, rows, the list footer and controls on the chart screens.
 * Helpers reach the hosted tab activities through the LocalActivityManager, read list rows as
 * maps, and read chart series and renderers by reflection on GraphicalView. Each wait for a
 * network answer goes through MainLooper.idleUntil with a ten-second limit. The last test posts
 * RspPriceOnly requests straight to NetSendThread instead.
 */
package com.sellalor.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellalor.common.PullDownView;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.kmzyw.R;
import com.sellalor.kmzyw.SearchResPrice;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspPriceOnly;
import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;
import com.sellalor.view.PriceAct;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 价格: 五个市场的价格列表, 近一月价格图, 历史价格图, RspPriceOnly */
@RunWith(RobolectricTestRunner.class)
public class PriceJobsTest {
	/**
	 * The three arrays are parallel: index p gives a market's name, its tab button and its list
	 * view id, and p + 1 is the LocalActivityManager id of its page.
	 */
	private static final String[] SITES = { "亳州", "玉林", "安国", "荷花池", "廉桥" };
	private static final int[] TABS = { R.id.btn_bozhou, R.id.btn_yulin, R.id.btn_anguo, R.id.btn_hehuachi, R.id.btn_lianqiao };
	private static final int[] LISTS = { R.id.price_listview_bz, R.id.price_listview_yl, R.id.price_listview_ag,
			R.id.price_listview_hhc, R.id.price_listview_lq };
	/**
	 * Index 3 selects the fourth market in SITES, TABS and LISTS.
	 */
	private static final int HHC = 3;

	@Before
	public void setUp() {
		// Starts the service once per JVM and sets the kmzyw.server property, which must happen
		// before any activity built in the test reads the server address.
		Server.url();
	}

	/** 价格页, 各市场的第一页已显示 */
	private static PriceAct priceAct() {
		// setup() runs create, start and resume, so the tab pages exist, but their first pages of
		// rows arrive later from the network thread.
		PriceAct act = Robolectric.buildActivity(PriceAct.class).setup().get();
		for (int p = 0; p < 5; p++) {
			ListView lv = list(act, p);
			// Waits for more than one item because the adapter also counts the footer "more" row,
			// so a count of 1 means no data rows yet.
			assertTrue(SITES[p], MainLooper.idleUntil(() -> lv.getAdapter().getCount() > 1, 10000));
			// 宿主: Robolectric 的 getParent() 不返回 LocalActivityManager 给的父界面
			shadowOf(page(act, p)).setParent(act);
		}
		return act;
	}

	private static Activity page(PriceAct act, int p) {
		// Pages are registered under the ids "1" to "5", so position p maps to id p + 1.
		return act.getLocalActivityManager().getActivity(String.valueOf(p + 1));
	}

	private static ListView list(PriceAct act, int p) {
		return ((PullDownView) page(act, p).findViewById(LISTS[p])).getListView();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView lv, int i) {
		// Each row is a map with keys such as "price", "drugName" and "drugID"; the cast is
		// unchecked.
		return (Map<String, Object>) lv.getAdapter().getItem(i);
	}

	private static int rows(ListView lv) {
		// Counts data rows only: the wrapped adapter leaves out the footer, which sits at position
		// rows(lv) in the outer adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** 等下一个被启动的界面, 照它的 Intent 启动 */
	private static <T extends Activity> T next(Class<T> cls) {
		// A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
		// removes the intent it returns, so it has to be saved on the first non-null poll.
		Intent[] i = new Intent[1];
		assertTrue(MainLooper.idleUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		// Robolectric does not run the started activity by itself, so it is built from the same
		// Intent to pass along its extras.
		return Robolectric.buildActivity(cls, i[0]).setup().get();
	}

	private static GraphicalView chart(Activity act, int layout) {
		// The chart view is expected to be the first child of the given container layout.
		return (GraphicalView) ((LinearLayout) act.findViewById(layout)).getChildAt(0);
	}

	private static XYSeries series(GraphicalView chart) {
		// dataset is a private field of GraphicalView; the price points are in series 0.
		return ((XYMultipleSeriesDataset) ReflectionHelpers.getField(chart, "dataset")).getSeriesAt(0);
	}

	private static boolean toasted(String text) {
		// Returns false while no toast has been shown yet, because getTextOfLatestToast then gives
		// null.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** 用户按住进度条的滑块, 拖到 progress 处松开 */
	private static void drag(SeekBar bar, int progress) {
		// The track excludes padding. Example: width 300 with 10 pixels of padding on each side
		// gives w = 280, and progress 40 of max 80 maps to x = 10 + 140 = 150.
		float w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
		float x0 = bar.getPaddingLeft() + w * bar.getProgress() / bar.getMax(), x1 = bar.getPaddingLeft() + w * progress / bar.getMax();
		long t = SystemClock.uptimeMillis();
		// DOWN at the thumb's current position, then MOVE and UP at the target, gives the bar's
		// listener a full start, change and stop sequence.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
	}

	@Test
	public void priceTabsListEachMarket() {
		PriceAct act = priceAct();
		Set<Object> firstPrices = new HashSet<Object>();
		for (int p = 0; p < 5; p++) {
			// Clicking a tab is expected to set SearchResPrice.mSite to that market's name.
			act.findViewById(TABS[p]).performClick();
			assertEquals(SITES[p], SearchResPrice.mSite);
			ListView lv = list(act, p);
			assertEquals(SITES[p], 20, rows(lv));
			firstPrices.add(row(lv, 0).get("price"));
			// The price shown by the rendered row view must equal the map's "price" value, which
			// checks how the adapter binds the row.
			assertEquals(row(lv, 0).get("price"), ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_price)).getText().toString());
		}
		// Five distinct first prices show that each list was filled by its own market's request.
		assertEquals("每个市场有自己的价格", 5, firstPrices.size());
	}

	/** 点列表底部的"更多" */
	private static void more(ListView lv) {
		((HeaderViewListAdapter) lv.getAdapter()).getView(rows(lv), null, lv).performClick();
	}

	@Test
	public void priceListMoreThenRefresh() throws Exception {
		PriceAct act = priceAct();
		ListView lv = list(act, 0);
		// A refresh is expected to build new row maps, so a change in the identity of row 0
		// signals that the list has reloaded.
		Object first = row(lv, 0);
		// 底部"更多"时服务不可达: 提示网络错误; 再点一次取回的仍是第 1 页
		Server.down(() -> {
			// The footer sits at position rows(lv), right after the last data row.
			more(lv);
			// Server.down closes the listener only while this lambda runs, so this click is the
			// one that fails.
			assertTrue(MainLooper.idleUntil(() -> toasted(act.getString(R.string.net_error_to_signal)), 10000));
		});
		more(lv);
		// 20 rows become 21, so page 1 holds a single row.
		assertTrue(MainLooper.idleUntil(() -> rows(lv) == 21, 10000));
		assertEquals("麦冬", row(lv, 20).get("drugName"));
		// 第 2 页没有数据
		more(lv);
		String all = act.getString(R.string.search_is_all);
		assertTrue(MainLooper.idleUntil(() -> toasted(all), 10000));
		// The empty page adds nothing and leaves 21 rows.
		assertEquals(21, rows(lv));
		// 下拉刷新: 第 0 页重新取回, 替换原有各行
		long t = SystemClock.uptimeMillis();
		// A 990-pixel downward drag from near the top of the list starts PullDownView's refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
		assertTrue(MainLooper.idleUntil(() -> row(lv, 0) != first, 10000));
		// Back to 20 rows: a refresh replaces the rows rather than adding to them.
		assertEquals(20, rows(lv));
	}

	/** 图的 X 轴日期标签在 320 像素宽的屏上互不重叠 (按真实字体量宽, 需 GraphicsMode NATIVE) */
	private static void labelsApart(GraphicalView chart) {
		// renderer is a private field of GraphicalView.
		XYMultipleSeriesRenderer r = ReflectionHelpers.getField(chart, "renderer");
		Paint paint = new Paint();
		// Uses the renderer's label text size so that measureText gives real widths; this needs
		// NATIVE graphics mode.
		paint.setTextSize(r.getLabelsTextSize());
		// achartengine margins are ordered top, left, bottom, right, so m[1] and m[3] are the
		// horizontal margins.
		int[] m = r.getMargins();
		// end is the right edge of the previous label; the check relies on the labels coming in
		// increasing x order.
		float end = 0;
		assertEquals(320, chart.getWidth());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			// Maps a value on the x axis to pixels. Example: margins 20 left and 10 right, axis 1
			// to 30 and width 320 give a plot 290 wide, so x = 15.5 lands at 20 + 14.5 / 29 × 290
			// = 165.
			float x = (float) (m[1] + (label.getKey() - r.getXAxisMin()) / (r.getXAxisMax() - r.getXAxisMin()) * (chart.getWidth() - m[1] - m[3]));
			float w = paint.measureText(label.getValue());
			// Each label is centred on x, so its left edge x − w/2 must lie strictly past the
			// previous right edge.
			assertTrue(label.getValue(), x - w / 2 > end);
			end = x + w / 2;
		}
	}

	/** 荷花池第一行 → 近一月价格图 */
	private static LatestPriceActivity monthChart(PriceAct act) {
		ListView lv = list(act, HHC);
		// Builds a fresh view for row 0 and clicks position 0; the list's click handler is
		// expected to start the month chart.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return next(LatestPriceActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowOpensMonthChart() {
		PriceAct act = priceAct();
		ListView lv = list(act, HHC);
		Map<String, Object> row = row(lv, 0);
		LatestPriceActivity latest = monthChart(act);
		assertEquals(row.get("drugName") + " - 近期价格", ((TextView) latest.findViewById(R.id.btn_title)).getText().toString());
		XYSeries s = series(chart(latest, R.id.latestPriceChart));
		// 30 daily points, where index 29 is today.
		assertEquals(30, s.getItemCount());
		// 今天的价格与列表中该市场的价格一致
		assertEquals(Double.parseDouble((String) row.get("price")), s.getY(29), 0.001);
		labelsApart(chart(latest, R.id.latestPriceChart));

		// 近一月无数据的药材: 提示, 不开新界面
		HashMap<String, Object> none = new HashMap<String, Object>(row);
		// A copy of row 0 with drugID "0", for which the service is expected to return no month
		// data.
		none.put("drugID", "0");
		((List<Map<String, Object>>) ReflectionHelpers.getField(page(act, HHC), "listItem")).add(none);
		// The appended row follows the 20 loaded rows, so position 20 targets it; no view is
		// needed.
		lv.performItemClick(null, 20, 0);
		assertTrue(MainLooper.idleUntil(() -> toasted("抱歉，此药材近一个月无数据!"), 10000));
		// null shows that no activity was started; next() already consumed the month chart's
		// intent.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void historyChartAndWindows() {
		PriceAct act = priceAct();
		ListView lv = list(act, HHC);
		Map<String, Object> row = row(lv, 0);
		LatestPriceActivity latest = monthChart(act);
		latest.findViewById(R.id.btn_history).performClick();
		HistoryPriceActivity history = next(HistoryPriceActivity.class);
		assertEquals(row.get("drugName") + " - 近三年历史价格趋势", ((TextView) history.findViewById(R.id.btn_title)).getText().toString());
		// 36 monthly points, three years of history.
		assertEquals(36, series(chart(history, R.id.historyPriceChart)).getItemCount());
		labelsApart(chart(history, R.id.historyPriceChart));
		// The year 35 months back. Example: in June 2024 that is July 2021, so the start label
		// reads 2021 and the end label reads 2024.
		int first = LocalDate.now().minusMonths(35).getYear();
		SeekBar start = (SeekBar) history.findViewById(R.id.dateStart);
		assertEquals(String.valueOf(first), ((TextView) history.findViewById(R.id.dateStartDesc)).getText().toString());
		assertEquals(String.valueOf(first + 3), ((TextView) history.findViewById(R.id.dateEndDesc)).getText().toString());
		// The start bar's progress is the year minus 1980, so 2021 gives 41.
		assertEquals(first - 1980, start.getProgress());

		// 往后拖一年: 只画那以后的月份
		drag(start, first + 1 - 1980);
		assertEquals(String.valueOf(first + 1), ((TextView) history.findViewById(R.id.dateStartDesc)).getText().toString());
		// The chart is redrawn after the drag finishes, so the test waits until fewer than 36
		// points remain.
		assertTrue(MainLooper.idleUntil(() -> series(chart(history, R.id.historyPriceChart)).getItemCount() < 36, 10000));
		XYMultipleSeriesRenderer r = ReflectionHelpers.getField(chart(history, R.id.historyPriceChart), "renderer");
		// The label at x = 1.0 belongs to the first point, so it must begin with the new start
		// year.
		assertTrue(r.getXTextLabels().get(1.0).startsWith(String.valueOf(first + 1)));
		labelsApart(chart(history, R.id.historyPriceChart));

		// 没有数据的年份: 提示, 图不变
		int n = series(chart(history, R.id.historyPriceChart)).getItemCount();
		// 2010 gives progress 30, a year for which the service is expected to hold no history.
		drag(start, 2010 - 1980);
		assertTrue(MainLooper.idleUntil(() -> toasted("抱歉，您选择的年份区间无历史数据!"), 10000));
		assertEquals(n, series(chart(history, R.id.historyPriceChart)).getItemCount());
	}

	/** 经 NetSendThread 发出的一个请求; await 等应答交到它自己的 handler */
	private static class Reply implements NetHandler {
		/**
		 * Released once, when the single response arrives.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The same object carries the request out and receives the parsed response fields.
		 */
		final RspPriceOnly sent = new RspPriceOnly(RuntimeEnvironment.getApplication());
		/**
		 * Written by whichever thread delivers the response and read by the test thread after the
		 * latch.
		 */
		volatile Object got;

		Reply(String drugId, String site, int type) {
			sent.setData(drugId, site, type);
			sent.httpType = 1;
			// Routes the response back to this Reply instead of to a screen.
			sent.handler = this;
			// Posting in the constructor puts the request in flight at once, so two Replies built
			// in one statement are both sent before either is awaited.
			NetSendThread.getInstance().postNetMsg(sent);
		}

		public void netResponse(Object obj) {
			got = obj;
			done.countDown();
		}

		/**
		 * Errors are ignored, so a failed request shows up as the timeout in await.
		 */
		public void netError(Object obj, int errorcode) {
		}

		RspPriceOnly await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			// The response object must be the request object itself, filled in, which proves that
			// each reply reached its own handler.
			assertSame(sent, got);
			return sent;
		}
	}

	@Test
	public void priceOnlyLatestAndHistory() throws InterruptedException {
		// 未登录时同一药材同一市场的最新与历史请求内容相同; 一起发出, 各自收到各自的应答
		LoginAct.UserId = "";
		// Both requests are posted before either await, so the two identical requests are in
		// flight together.
		Reply l = new Reply("1", "荷花池", RspPriceOnly.TYPE_LATEST), h = new Reply("1", "荷花池", RspPriceOnly.TYPE_HISTORY);
		RspPriceOnly latest = l.await();
		assertEquals(30, latest.rev_total);
		// The last of the 30 entries is dated today; LocalDate.toString gives the yyyy-MM-dd form.
		assertEquals(LocalDate.now().toString(), latest.rev_ObjOnlyPriceInfoArr[29].getPriceDate());
		RspPriceOnly history = h.await();
		assertEquals(36, history.rev_total);
		// 另一个市场的历史价格不同
		RspPriceOnly other = new Reply("1", "亳州", RspPriceOnly.TYPE_HISTORY).await();
		assertEquals(36, other.rev_total);
		// Compares the first monthly price of the two markets.
		assertNotEquals(history.rev_ObjOnlyPriceInfoArr[0].getPrice(), other.rev_ObjOnlyPriceInfoArr[0].getPrice());
	}
}
