/*
 * Exercises SearchAct as opened from MainAct's search icon in each section: the per-section
 * history, name suggestions, and news, price, supply and purchase searches. SearchAct hosts one
 * child activity at a time through its LocalActivityManager. child() returns that child, which is
 * SearchRecord before a search and a result activity after it, and find(), title() and
 * emptyRefresh pick their view ids or listener by the child's class. open must run before any
 * other helper, because it sets search and box. Results arrive asynchronously, so find idles the
 * main looper until the result title is non-empty.
 */
package com.sellalor.kmzyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.PullDownView;
import com.sellalor.net.NetHandler;
import com.sellalor.netsendrsp.RspNewsQuery;
import com.sellalor.netsendrsp.RspPriceQuery;
import com.sellalor.price.LatestPriceActivity;
import com.sellalor.sqlite.SQLiteUseManager;
import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** 搜索历史与三种搜索, 从 MainAct 的搜索图标进入 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * main is built in setUp, while search and box are only set by open.
	 */
	private MainAct main;
	private SearchAct search;
	private AutoCompleteTextView box;

	@Before
	public void setUp() {
		Server.url();
		// SearchRecord.delArrayRm is static and holds deletions that have not yet been applied, so
		// it is cleared so that none carry over from an earlier test.
		SearchRecord.delArrayRm.clear();
		main = Robolectric.buildActivity(MainAct.class).setup().get();
	}

	/** 点底部标签(及其中的页签), 再点搜索图标, 按 MainAct 给的 Intent 打开 SearchAct */
	private void open(int tab, int page) {
		main.findViewById(tab).performClick();
		// A page of 0 means the section is searched without clicking a sub-tab.
		if (page != 0)
			main.getLocalActivityManager().getCurrentActivity().findViewById(page).performClick();
		main.findViewById(R.id.header_search_img).performClick();
		// MainAct's search icon must start SearchAct, and that same Intent is used to build it.
		Intent intent = app().getNextStartedActivity();
		assertEquals(SearchAct.class.getName(), intent.getComponent().getClassName());
		search = Robolectric.buildActivity(SearchAct.class, intent).setup().get();
		box = (AutoCompleteTextView) search.findViewById(R.id.search_input_autotext);
		shadowOf(search).setCurrentFocus(box);
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private Activity child() {
		return search.getLocalActivityManager().getCurrentActivity();
	}

	/** 输入并搜索, 等应答显示出标题; 返回结果列表(末行是底部"更多") */
	private ListView find(String word) {
		box.setText(word);
		search.findViewById(R.id.search_go_img).performClick();
		final Activity c = child();
		// The title is filled only when the response is handled, so a non-empty title means the
		// results are in.
		assertTrue(MainLooper.idleUntil(() -> title().length() > 0, 10000));
		int id = c instanceof SearchResNews ? R.id.search_res_news_listview
				: c instanceof SearchResPrice ? R.id.search_res_price_listview : R.id.search_suppur_listview;
		ListView ls = ((PullDownView) c.findViewById(id)).getListView();
		// populateItems makes the ListView create its row views, so getChildAt and row clicks work
		// afterwards.
		shadowOf(ls).populateItems();
		return ls;
	}

	/** 下拉刷新, 等它的应答显示后, 交给结果页一个空页的应答: 提示全部加载完毕, 行不变 */
	private void emptyRefresh(ListView ls, Object empty) {
		int rows = ls.getCount();
		Activity c = child();
		((PullDownView.OnPullDownListener) c).onRefresh();
		// The condition is always false, so this just idles for the whole 2000 bound and lets the
		// refresh's own response be shown first.
		MainLooper.idleUntil(() -> false, 2000);
		ShadowToast.reset();
		((NetHandler) c).netResponse(empty);
		assertTrue(MainLooper.idleUntil(() -> str(R.string.search_is_all).equals(ShadowToast.getTextOfLatestToast()), 10000));
		shadowOf(ls).populateItems();
		assertEquals(rows, ls.getCount());
	}

	private String title() {
		Activity c = child();
		int id = c instanceof SearchResNews ? R.id.search_res_news_text
				: c instanceof SearchResPrice ? R.id.search_res_price_text : R.id.search_res_pursup_text;
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	private ListView history() {
		return (ListView) child().findViewById(R.id.search_record_ls);
	}

	@Test
	public void searchHistoryIsKeptPerSectionAndDeletedOnLeaving() {
		open(R.id.bottom_index, 0);
		assertEquals(str(R.string.search_text_news_hint), box.getHint().toString());
		assertTrue(child() instanceof SearchRecord);

		// 空白输入: 提示, 仍是历史记录
		box.setText("  ");
		search.findViewById(R.id.search_go_img).performClick();
		assertEquals(str(R.string.search_no_null), ShadowToast.getTextOfLatestToast());
		assertTrue(child() instanceof SearchRecord);

		// 输入一个字即给出 drug_name 中的药名
		box.setText("当");
		// Typing one character gives exactly one suggestion for "当".
		assertTrue(MainLooper.idleUntil(() -> box.getAdapter().getCount() == 1, 10000));
		assertEquals("当归", box.getAdapter().getItem(0));

		// 搜过的词返回历史时存下, 只存一次
		for (int i = 0; i < 2; i++) {
			find("当归");
			search.findViewById(R.id.search_back_img).performClick();
		}
		find("亳州");
		search.findViewById(R.id.search_back_img).performClick();
		box.setText("");
		SQLiteUseManager db = new SQLiteUseManager(search);
		db.InitSQLite();
		// Words come back in the order they were stored, and the price table stays empty, so each
		// section has its own history.
		assertEquals("[当归, 亳州]", db.ReadWordData("tb_News", "").toString());
		assertEquals("[]", db.ReadWordData("tb_Price", "").toString());

		// 点历史中的词填入输入框
		ListView ls = history();
		shadowOf(ls).populateItems();
		assertEquals(1, ls.getCount());
		ls.performItemClick(ls.getChildAt(0), 0, 0);
		assertEquals("亳州", box.getText().toString());

		// 删除图标: 行即消失, 离开搜索界面时才从库中删去
		ls.getChildAt(0).findViewById(R.id.search_del_img_ls).performClick();
		assertEquals(0, ls.getAdapter().getCount());
		// Deleting a row only hides it and queues the deletion, so the database still holds both
		// words.
		assertEquals(2, db.ReadWordData("tb_News", "").size());
		search.findViewById(R.id.search_back_img).performClick();
		assertTrue(search.isFinishing());
		// Leaving SearchAct starts a SearchRecord, and the queued deletion is applied when that
		// activity is built, so the database is read after its setup.
		Intent last = app().getNextStartedActivity();
		assertEquals(SearchRecord.class.getName(), last.getComponent().getClassName());
		Robolectric.buildActivity(SearchRecord.class, last).setup();
		assertEquals("[当归]", db.ReadWordData("tb_News", "").toString());
		db.CloseSQLite();
	}
	@Test
	public void newsSearchListsTitlesAndOpensDetails() {
		open(R.id.bottom_index, 0);
		ListView ls = find("亳州");
		assertEquals(str(R.string.search_news_result), title());
		// The 3 rows are 2 results plus the "更多" footer, so child 2 clicked below is the footer.
		assertEquals(3, ls.getCount());
		assertEquals("亳州药市本周成交回暖", ((TextView) ls.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
		ls.performItemClick(ls.getChildAt(0), 0, 0);
		Intent next = app().getNextStartedActivity();
		assertEquals(DetailsAct.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("sID"));

		// 底部"更多"取下一页: 已无结果, 提示全部加载完毕, 行不变
		ls.getChildAt(2).performClick();
		assertTrue(MainLooper.idleUntil(() -> str(R.string.search_is_all).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, ls.getCount());
		// A new RspNewsQuery, which holds no rows, is the empty page for the news refresh.
		emptyRefresh(ls, new RspNewsQuery(search));
	}

	@Test
	public void priceSearchUsesTheCurrentMarketAndOpensLatestPrices() throws Exception {
		// Choosing the Yulin button makes 玉林 the market that the price title and search use.
		open(R.id.bottom_price, R.id.btn_yulin);
		assertEquals(str(R.string.search_text_price_hint), box.getHint().toString());
		ListView ls = find("当归");
		assertEquals(str(R.string.search_price_result) + "玉林" + str(R.string.search_price_info), title());
		// The count includes the footer, so 2 means one result row.
		assertEquals(2, ls.getCount());
		ls.performItemClick(ls.getChildAt(0), 0, 0);
		// The LatestPriceActivity start comes after a further asynchronous step, so the test waits
		// for it to be queued.
		assertTrue(MainLooper.idleUntil(() -> app().peekNextStartedActivity() != null, 10000));
		Intent next = app().getNextStartedActivity();
		assertEquals(LatestPriceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("当归", next.getStringExtra("drugName"));
		// The prices go across as a JSON array string under "rev_priceJArr", with 30 entries.
		assertEquals(30, new JSONArray(next.getStringExtra("rev_priceJArr")).length());
		emptyRefresh(ls, new RspPriceQuery(search));

		// 查无此药: 标题说明没找到, 并提示
		assertEquals(1, find("无此药").getCount());
		assertEquals(str(R.string.search_not_price_result) + "玉林" + str(R.string.search_price_info), title());
		assertEquals(str(R.string.search_no_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supplySearchRowAsksToCall() {
		open(R.id.bottom_supply, 0);
		assertEquals(str(R.string.search_text_supply_hint), box.getHint().toString());
		ListView ls = find("当归");
		assertEquals(str(R.string.search_supply_result), title());
		// Android 的子 Activity 的 getParent() 即 ActivityGroup; Robolectric 的要设
		shadowOf(child()).setParent(search);
		ls.performItemClick(ls.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Idling after the positive click lets the dialog's posted work run before the call Intent
		// is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial target is the row's phone number, written as a tel: URI.
		assertEquals("tel:13912345678", call.getDataString());
	}

	@Test
	public void purchaseSearchRowWithoutPhoneToasts() {
		open(R.id.bottom_supply, R.id.btn_pur);
		assertEquals(str(R.string.search_text_purchase_hint), box.getHint().toString());
		ListView ls = find("金银花");
		assertEquals(str(R.string.search_purchase_result), title());
		shadowOf(child()).setParent(search);
		ls.performItemClick(ls.getChildAt(0), 0, 0);
		// A purchase row with no phone number shows a toast instead of a call dialog.
		assertEquals("该用户未提供电话号码，无法呼叫！", ShadowToast.getTextOfLatestToast());
	}
}
