/*
 * Drives the news index, detail, review-writing and review-list screens under Robolectric and
 * checks that each response shows up in a list row or label. Each test builds an activity, then
 * uses waitFor to idle the main looper until an asynchronous response has filled a view, and only
 * then asserts on adapter rows or TextViews. Intents are taken from the application's
 * started-activity queue and passed to the next activity's builder, so a test follows the same
 * hand-off the app makes between screens. Login state lives in static fields of LoginAct, so it is
 * cleared around every test.
 */
package com.sellalor.kmzyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.PullDownView;
import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;
import com.sellalor.view.IndexAct;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 资讯列表, 详情, 写评论, 评论与支持/反对; 对着 stubs/ 的服务替身运行 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * The same method runs before and after each test because LoginAct.UserId and
	 * LoginAct.UserName are static and would otherwise carry over; j8 sets UserName itself.
	 */
	@Before
	@After
	public void loggedOut() {
		Server.url();
		LoginAct.UserId = "";
		LoginAct.UserName = "";
	}

	private static void waitFor(BooleanSupplier cond) {
		// MainLooper.idleUntil is given a bound of 10000, and its result is asserted, so a
		// condition that never holds fails the test instead of hanging it.
		assertTrue(MainLooper.idleUntil(cond, 10000));
	}

	private static String toast() {
		// Toasts pile up across steps, so tests call ShadowToast.reset before waiting on a toast
		// that another step may already have shown.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 列表第 i 行的某个字段(SimpleAdapter 的行是 Map) */
	private static String row(ListView list, int i, String key) {
		// String.valueOf turns a missing key into the text "null" instead of throwing, so a wrong
		// key shows up as a failed equality.
		return String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get(key));
	}

	/** 列表的数据行数(不含底部"更多"); 读适配器, 因为 ViewPager 移出的页不再更新 ListView 的计数 */
	private static int rows(ListView list) {
		// For example, an adapter count of 21 with one footer gives 20 data rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** 由 MainAct 托管的首页: IndexAct 的四个子页 */
	private static IndexAct index() {
		// MainAct keeps its tab pages as child activities, and the index page is registered under
		// the id "id_act_index".
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		return (IndexAct) main.getLocalActivityManager().getActivity("id_act_index");
	}

	private static ListView list(IndexAct index, String tag, int listId) {
		// The tags "1" to "4" are the news, area, market and analyse pages, as used in j6.
		Activity page = index.getLocalActivityManager().getActivity(tag);
		return ((PullDownView) page.findViewById(listId)).getListView();
	}

	@Test
	public void j6IndexPagesChannelsAndLoadsPages() {
		IndexAct index = index();
		ListView news = list(index, "1", R.id.news_listview);
		waitFor(() -> rows(news) == 20);
		assertEquals("亳州药市本周成交回暖", row(news, 0, "ItemTitle"));
		assertEquals("2026-12-15", row(news, 0, "ItemDate"));

		ViewPager pager = (ViewPager) index.findViewById(R.id.v4_pager);
		// Clicking the market button must move the pager to item 2, and setting item 1 must then
		// colour the area button as pressed.
		index.findViewById(R.id.btn_market).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);// 滑动
		assertEquals(index.getResources().getColor(R.color.top_menu_pressed),
				((TextView) index.findViewById(R.id.btn_area)).getCurrentTextColor());
		ListView area = list(index, "2", R.id.area_listview);
		ListView market = list(index, "3", R.id.market_listview);
		ListView analyse = list(index, "4", R.id.analyse_listview);
		// Each page loads its own list on its own, so all three counts are awaited together before
		// any row is read.
		waitFor(() -> rows(area) == 3 && rows(market) == 3 && rows(analyse) == 2);
		assertEquals("岷县当归采挖基本结束", row(area, 0, "ItemTitle"));
		assertEquals("亳州市场周评", row(market, 0, "ItemTitle"));
		assertEquals("三七价格走势分析", row(analyse, 1, "ItemTitle"));

		// The page activity for tag "1" is its own pull-down listener, so calling onMore and
		// onRefresh directly stands in for the gestures.
		PullDownView.OnPullDownListener pull = (PullDownView.OnPullDownListener) index.getLocalActivityManager().getActivity("1");
		pull.onMore();// 到底
		// The next page appends 5 rows to the first 20, so the count goes from 20 to 25.
		waitFor(() -> rows(news) == 25);
		assertEquals("当归产新过半", row(news, 24, "ItemTitle"));
		// The reset makes sure the search_is_all toast waited on next comes from this second
		// onMore and not from an earlier one.
		ShadowToast.reset();
		pull.onMore();
		waitFor(() -> index.getString(R.string.search_is_all).equals(toast()));
		// An empty next page adds no rows, so the count stays at 25.
		assertEquals(25, rows(news));
		pull.onRefresh();// 下拉
		// A refresh replaces the rows with the first page, so the count drops back to 20 instead
		// of growing.
		waitFor(() -> rows(news) == 20);
		assertEquals("亳州药市本周成交回暖", row(news, 0, "ItemTitle"));
	}

	/** DetailsAct, 用列表行点击时交给它的 Intent 启动 */
	private static ActivityController<DetailsAct> details(Intent intent) {
		ActivityController<DetailsAct> c = Robolectric.buildActivity(DetailsAct.class, intent).setup();
		DetailsAct d = c.get();
		// The author label gets the "作者:" prefix only once the detail response has been shown, so
		// this is the sign that the screen has loaded.
		waitFor(() -> text(d, R.id.details_author).startsWith("作者:"));
		return c;
	}

	@Test
	public void j7RowOpensDetailsWithReviewCount() {
		IndexAct index = index();
		ListView news = list(index, "1", R.id.news_listview);
		waitFor(() -> rows(news) == 20);
		// Row 0 is the item whose Intent carries sID "1".
		news.performItemClick(null, 0, 0);
		Intent intent = next();
		assertEquals(DetailsAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("sID"));
		DetailsAct d = details(intent).get();
		assertEquals("资讯", text(d, R.id.header_other_title_text));
		assertEquals("亳州药市本周成交回暖", text(d, R.id.details_title));
		assertEquals("作者:李明", text(d, R.id.details_author));
		assertEquals("来源:中药材天地", text(d, R.id.details_source));
		assertEquals("时间:12-15 09:30", text(d, R.id.details_date));
		assertEquals("本周亳州药市客商增多, 当归, 黄芪等常用品种走销加快.", text(d, R.id.details_content).trim());
		// The small review block is waited on before its count is read, so the count check runs
		// only after the block has become visible.
		waitFor(() -> d.findViewById(R.id.details_review_small_rlay).getVisibility() == View.VISIBLE);
		assertTrue(Integer.parseInt(text(d, R.id.details_review_count_text)) >= 2);
	}

	private static Intent next() {
		// getNextStartedActivity removes the Intent from the queue, so each call uses up exactly
		// one started activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 写一条评论: 打开 ReviewAct(DetailsAct 交给它的 Intent), 填写并发表 */
	private static ReviewAct review(Intent intent, String content, String nickname) {
		ReviewAct r = Robolectric.buildActivity(ReviewAct.class, intent).setup().get();
		EditText edit = (EditText) r.findViewById(R.id.review_content_edit);
		shadowOf(r).setCurrentFocus(edit);// 用户正在输入
		edit.setText(content);
		// A null nickname leaves the field as the activity set it, which is the case when the user
		// is logged in.
		if (nickname != null)
			((EditText) r.findViewById(R.id.review_nickname_edit)).setText(nickname);
		r.findViewById(R.id.review_release_btn).performClick();
		return r;
	}

	/** ReviewShowAct, 等到列出 n 行以上 */
	private static ListView reviews(Intent intent, int n) {
		ReviewShowAct a = Robolectric.buildActivity(ReviewShowAct.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.review_show_all_listview);
		waitFor(() -> list.getCount() >= n);
		return list;
	}

	@Test
	public void j8ReviewIsCheckedPostedAndCounted() {
		// DetailsAct is built straight from an Intent with sID "7" instead of from a list click.
		ActivityController<DetailsAct> c = details(new Intent().putExtra("sID", "7").putExtra("sTitle", "廉桥药市丹皮购销两旺"));
		DetailsAct d = c.get();
		// With nothing typed into the reply box, clicking the big review icon only shows the
		// review_null toast.
		d.findViewById(R.id.details_review_big_img).performClick();
		assertEquals(d.getString(R.string.review_null), toast());
		// Clicking the reply box starts ReviewAct, and the news id comes across under the key
		// NEWSID.
		d.findViewById(R.id.details_reply_edit).performClick();
		Intent intent = next();
		assertEquals("7", intent.getStringExtra("NEWSID"));
		// DetailsAct is paused while reviews are written, so that the later resume is what
		// refreshes its review count.
		c.pause();

		// The third entry is 201 copies of '药', built by replacing the NUL chars of a new
		// char[201]. "" maps to review_content_null, while both "ab" and the 201-char text map to
		// review_content_size, so text that is too short and text that is too long get the same
		// message.
		String[] bad = { "", "ab", new String(new char[201]).replace('\0', '药') };
		int[] why = { R.string.review_content_null, R.string.review_content_size, R.string.review_content_size };
		for (int i = 0; i < bad.length; i++) {
			// A rejected review keeps ReviewAct open, and only an accepted one finishes it, as the
			// next assert checks.
			assertTrue(!review(intent, bad[i], null).isFinishing());
			assertEquals(d.getString(why[i]), toast());
		}
		assertTrue(review(intent, "丹皮今年不错", "小张").isFinishing());// 未登录, 填了昵称
		waitFor(() -> "评论发表成功".equals(toast()));
		c.resume();
		waitFor(() -> "1".equals(text(d, R.id.details_review_count_text)));
		d.findViewById(R.id.details_review_small_rlay).performClick();
		Intent show = next();
		// A nickname is listed with the prefix "手机用户 ", so "小张" shows as "手机用户 小张".
		assertEquals("手机用户 小张", row(reviews(show, 1), 0, "NickName"));

		// nanoTime makes the name unique, so the check on row 0 finds this post and not an older
		// one.
		LoginAct.UserName = "news" + System.nanoTime();
		ShadowToast.reset();
		ReviewAct r = review(intent, "登录后评论", null);
		// When logged in, the nickname field is filled with LoginAct.UserName and disabled.
		assertEquals(LoginAct.UserName, text(r, R.id.review_nickname_edit));
		assertTrue(!r.findViewById(R.id.review_nickname_edit).isEnabled());
		waitFor(() -> "评论发表成功".equals(toast()));
		// Opening ReviewShowAct again with the same Intent reloads the list, and the newest review
		// is row 0.
		ListView list = reviews(show, 2);
		assertEquals("手机用户 " + LoginAct.UserName, row(list, 0, "NickName"));
		assertEquals("登录后评论", row(list, 0, "Content"));
	}

	/** 第 i 行里的文字控件 */
	private static TextView cell(ListView list, int i, int id) {
		// Idling first lets the list lay out its rows. getChildAt counts only visible children, so
		// the position is offset by the first visible one: for example, position 3 with first
		// visible 1 is child 2.
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static int at(ListView list, String reviewId) {
		for (int i = 0; i < list.getCount(); i++)
			if (reviewId.equals(row(list, i, "ReviewID")))
				return i;
		throw new AssertionError("no review " + reviewId);
	}

	@Test
	public void j9ReviewsListedAndVotedOnce() {
		DetailsAct d = details(new Intent().putExtra("sID", "1").putExtra("sTitle", "亳州药市本周成交回暖")).get();
		waitFor(() -> d.findViewById(R.id.details_review_small_rlay).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.details_review_small_rlay).performClick();
		Intent show = next();
		ListView list = reviews(show, 2);
		int one = at(list, "1"), two = at(list, "2");
		String sup = row(list, one, "Support"), opp = row(list, two, "Oppose"), opp1 = row(list, one, "Oppose");
		// Stripping non-digits turns a label such as "支持[5]" into 5.
		int s = Integer.parseInt(sup.replaceAll("\\D", "")), o = Integer.parseInt(opp.replaceAll("\\D", ""));
		assertEquals("亳州行情确实好转了", row(list, one, "Content"));

		cell(list, one, R.id.review_supple_text).performClick();
		waitFor(() -> "感谢您的参与".equals(toast()));
		// The label goes up by one as soon as the vote is accepted.
		assertEquals("支持[" + (s + 1) + "]", cell(list, one, R.id.review_supple_text).getText().toString());
		ShadowToast.reset();
		cell(list, two, R.id.review_oppose_text).performClick();
		// The oppose label is checked before the toast is awaited, so its text must already have
		// changed right after the click.
		assertEquals("反对[" + (o + 1) + "]", cell(list, two, R.id.review_oppose_text).getText().toString());
		waitFor(() -> "感谢您的参与".equals(toast()));
		// A second vote on the same row shows review_is_have and leaves its oppose label at opp1,
		// the value read before any vote.
		cell(list, one, R.id.review_oppose_text).performClick();// 同一行再评
		assertEquals(d.getString(R.string.review_is_have), toast());
		assertEquals(opp1, cell(list, one, R.id.review_oppose_text).getText().toString());

		// A fresh list must show the raised counts, so the votes are kept by the server and not
		// only in the old adapter.
		ListView again = reviews(show, 2);
		assertEquals("支持[" + (s + 1) + "]", row(again, at(again, "1"), "Support"));
		assertEquals("反对[" + (o + 1) + "]", row(again, at(again, "2"), "Oppose"));
	}
}
