/*
 * Exercises the supply and purchase listings and the two publish forms against the shared service.
 * The listing test builds SuppurAct and reads the PullDownView lists on its hosted pages "1"
 * (supply) and "2" (purchase). The form tests register a fresh user over HTTP, set LoginAct's
 * static fields and start a form with the extras that MainAct passes. choose() drives the picker
 * screens from the form's start-for-result intent and hands their result back, and submit waits
 * through MainLooper for the service's answer toast.
 */
package com.sellalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellalor.common.PullDownView;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.kmzyw.R;
import com.sellalor.kmzyw.SearchRecord;
import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 供求列表, 发布供应, 发布求购, 地址选择 */
@RunWith(RobolectricTestRunner.class)
public class ListingJobsTest {

	@Before
	public void setUp() {
		// Must run before any activity reads the server address.
		Server.url();
	}

	/** 供应/求购两页各载入一页; 有电话的行确认后拨号, "无" 的行提示; 到底加载下一页, 空页提示 */
	@Test
	public void listingsCallAndPage() {
		SuppurAct act = Robolectric.buildActivity(SuppurAct.class).setup().get();
		// Clicking the purchase tab is expected to switch SearchRecord.TableName to the purchase
		// table.
		act.findViewById(R.id.btn_pur).performClick();
		assertEquals("tb_Purchase", SearchRecord.TableName);
		// Each entry holds a page id, the phone number of a row that has one, and the expected end
		// of the call dialog's message.
		String[][] pages = { { "1", "13912345678", "(供应当归)" }, { "2", "13812345678", "(求购党参)" } };
		for (String[] p : pages) {
			Activity page = act.getLocalActivityManager().getActivity(p[0]);
			shadowOf(page).setParent(act);// Robolectric 的 getParent() 不返回 LocalActivityManager 给的父
			ListView list = loaded(page);
			// Resets so the toast checked next comes from this click, not an earlier one.
			ShadowToast.reset();
			// A row whose phone cell reads "无" has no number, so clicking it gives a toast instead
			// of a dialog.
			list.performItemClick(null, row(list, "无"), 0);
			assertEquals("该用户未提供电话号码，无法呼叫！", ShadowToast.getTextOfLatestToast());
			list.performItemClick(null, row(list, p[1]), 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().endsWith(p[2]));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The call intent is started only after the main looper runs the dialog button's work.
			shadowOf(Looper.getMainLooper()).idle();
			Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + p[1], call.getDataString());
			// 点底部"更多"取下一页: 不足一页, 提示已全部加载, 行不变
			int rows = list.getCount();
			ShadowToast.reset();
			list.getAdapter().getView(rows - 1, null, list).performClick();
			assertTrue(MainLooper.idleUntil(() -> ShadowToast.showedToast(page.getString(R.string.search_is_all)), 10000));
			// An empty next page leaves the row count as it was.
			assertEquals(rows, list.getCount());
		}
	}

	/** 有店铺的用户发布供应; 空项依次被拒; 成功后提示、清空, 下拉刷新后新信息在供应页第一行 */
	@Test
	public void publishSupply() throws Exception {
		SuppurAct suppur = Robolectric.buildActivity(SuppurAct.class).setup().get();
		// The supply page is loaded before publishing, so the later pull-down refresh can show the
		// new item.
		ListView list = loaded(suppur.getLocalActivityManager().getActivity("1"));
		// A nanoTime suffix keeps the user name unique, because the service keeps its users for
		// the whole JVM.
		FbSupplyAct form = form(FbSupplyAct.class, register("sup" + System.nanoTime(), "岷县药材行"));
		AutoCompleteTextView name = (AutoCompleteTextView) form.findViewById(R.id.edit_fb_pm);
		// Each refused call clicks publish with the next required field still empty; the toasts
		// follow the form's order of checks.
		refused(form, "品名不能为空!");
		name.requestFocus();
		// Typing with focus starts the name suggestion lookup; the test waits for exactly one
		// suggestion and uses it as the name.
		name.setText("三");
		assertTrue(MainLooper.idleUntil(() -> name.getAdapter().getCount() == 1, 10000));
		name.setText((String) name.getAdapter().getItem(0));
		refused(form, "大类不能为空!");
		// One pick drives BigClassSelector; choosing the big class also fills in a default small
		// class.
		choose(form, R.id.btn_fb_dl, 0);
		assertEquals("中药材", text(form, R.id.btn_fb_dl));
		assertEquals("树脂类", text(form, R.id.btn_fb_xl));
		refused(form, "供货地不能为空!");
		choose(form, R.id.btn_fb_xl, 1);
		assertEquals(form.getResources().getStringArray(R.array.str_arr_xl_zyc)[1], text(form, R.id.btn_fb_xl));
		choose(form, R.id.btn_dw, 0);
		// Three picks drive AddressSelector: province 18, city 2, county 2.
		choose(form, R.id.btn_fb_ghd, 18, 2, 2);
		assertEquals("广东省深圳市南山区", text(form, R.id.btn_fb_ghd));
		((TextView) form.findViewById(R.id.btn_fb_gg)).setText("统货");
		((TextView) form.findViewById(R.id.btn_fb_sl)).setText("99999999999");
		refused(form, "数量不正确!");
		((TextView) form.findViewById(R.id.btn_fb_sl)).setText("30");
		assertEquals("恭喜，发布供应信息成功!", submit(form));
		// An empty concatenation means that every field was cleared after the post succeeded.
		assertEquals("", name.getText().toString() + text(form, R.id.btn_fb_dl) + text(form, R.id.btn_fb_xl)
				+ text(form, R.id.btn_fb_ghd) + text(form, R.id.btn_fb_gg) + text(form, R.id.btn_fb_sl));
		// 供应页下拉刷新
		long t = SystemClock.uptimeMillis();
		// All three events share the time t; a 1000-pixel downward pull triggers the refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		// Waits until row 0 shows the new item's spec, quantity with unit, and origin.
		assertTrue(MainLooper.idleUntil(() -> "统货 30公斤 广东省深圳市南山区".equals(cell(list, 0, R.id.tv_offerSpecific)), 10000));
		assertEquals("三七", cell(list, 0, R.id.tv_title));
	}

	/** 发布求购; 空项依次被拒; 成功后提示、清空, 新信息在求购页第一行; 服务端拒绝时提示其消息 */
	@Test
	public void publishPurchase() throws Exception {
		// An empty shop name registers a user without a shop.
		FbPurchaseAct form = form(FbPurchaseAct.class, register("pur" + System.nanoTime(), ""));
		refused(form, "品名不能为空!");
		((TextView) form.findViewById(R.id.edit_fb_pm)).setText("天麻");
		refused(form, "联系人不能为空!");
		((TextView) form.findViewById(R.id.edit_fb_contact)).setText("吴先生");
		refused(form, "电话不能为空!");
		((TextView) form.findViewById(R.id.edit_fb_phone)).setText("13700001111");
		refused(form, "供货地不能为空!");
		// Unit row 1, which appears after the quantity in the list row checked below.
		choose(form, R.id.btn_dw, 1);
		choose(form, R.id.btn_fb_ghd, 11, 14, 0);
		((TextView) form.findViewById(R.id.edit_fb_sl)).setText("99999999999");
		refused(form, "数量不正确!");
		((TextView) form.findViewById(R.id.edit_fb_sl)).setText("2");
		assertEquals("恭喜，发布求购信息成功!", submit(form));
		assertEquals("", text(form, R.id.edit_fb_pm) + text(form, R.id.btn_fb_ghd) + text(form, R.id.edit_fb_sl));
		// The contact name is kept after a post, while the other fields are cleared.
		assertEquals("吴先生", text(form, R.id.edit_fb_contact));
		// A new SuppurAct loads the purchase page fresh from the service, with the new item first.
		SuppurAct suppur = Robolectric.buildActivity(SuppurAct.class).setup().get();
		ListView list = loaded(suppur.getLocalActivityManager().getActivity("2"));
		assertEquals("天麻", cell(list, 0, R.id.tv_title));
		assertEquals("2吨 安徽省亳州市谯城区", cell(list, 0, R.id.tv_offerSpecific));
		assertEquals("13700001111", cell(list, 0, R.id.tv_mobilePhone));

		// This user id is not registered, so the form's own checks pass and the service refuses
		// the post; the toast carries the service's message.
		FbPurchaseAct stranger = form(FbPurchaseAct.class, "no-such-user");
		((TextView) stranger.findViewById(R.id.edit_fb_pm)).setText("天麻");
		((TextView) stranger.findViewById(R.id.edit_fb_contact)).setText("吴先生");
		((TextView) stranger.findViewById(R.id.edit_fb_phone)).setText("13700001111");
		choose(stranger, R.id.btn_fb_ghd, 0, 0, 0);
		assertEquals("用户不存在", submit(stranger));
	}

	/** 发布表单启动的地址选择, 省→市→县, 以结果码 100 返回所选 */
	@Test
	public void addressPicks() {
		// Any user id will do here, because nothing is submitted.
		FbPurchaseAct form = form(FbPurchaseAct.class, "1");
		int[][] picks = { { 18, 2, 2 }, { 11, 14, 2 } };
		String[][] names = { { "广东省", "深圳市", "南山区" }, { "安徽省", "亳州市", "蒙城县" } };
		for (int i = 0; i < picks.length; i++) {
			Intent result = choose(form, R.id.btn_fb_ghd, picks[i]);
			assertEquals(names[i][0], result.getStringExtra("get_province"));
			assertEquals(names[i][1], result.getStringExtra("get_city"));
			assertEquals(names[i][2], result.getStringExtra("get_address"));
		}
	}

	/** 在服务端注册用户(shop 为空则无店铺), 返回 userId */
	private static String register(String name, String shop) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST; the body is the JSON user record.
		HttpURLConnection c = (HttpURLConnection) new URL(Server.url() + "register").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("username", name).put("password", "x").put("contactname", "孙先生")
					.put("mobile", "13600002222").put("shop", shop).toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter reads the whole response as one token; its "message" field holds
			// the new userId.
			return new JSONObject(in.useDelimiter("\\A").next()).getString("message");
		}
	}

	/** 像登录后那样设置 LoginAct, 并像 MainAct 那样启动发布表单 */
	private static <T extends Activity> T form(Class<T> cls, String userId) {
		// Sets the static login fields as a successful login would; HaveShop is always "true"
		// here.
		LoginAct.UserId = userId;
		LoginAct.UserName = "u" + userId;
		LoginAct.UserPwd = "x";
		LoginAct.HaveShop = "true";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("SUP_PUR", cls == FbSupplyAct.class ? "supply" : "purchase").putExtra("USERID", LoginAct.UserId)
				.putExtra("USERNAME", LoginAct.UserName).putExtra("USERPWD", LoginAct.UserPwd);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 点表单的按钮, 在它启动的选择页上选(列表一行, 或省/市/县三项), 再把结果交回表单 */
	private static Intent choose(Activity form, int button, int... picks) {
		form.findViewById(button).performClick();
		// The form's button must start its picker for a result; the returned record gives the
		// intent and the request code.
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity sel;
		if (picks.length == 1) {
			sel = Robolectric.buildActivity(BigClassSelector.class, started).setup().get();
			ListView list = (ListView) sel.findViewById(R.id.bigclass_listview);
			// The position, the id and the row view all use the same index.
			list.performItemClick(list.getAdapter().getView(picks[0], null, list), picks[0], picks[0]);
		} else {
			sel = Robolectric.buildActivity(AddressSelector.class, started).setup().get();
			int[] spinners = { R.id.province_spinner, R.id.city_spinner, R.id.county_spinner };
			for (int i = 0; i < 3; i++) {
				((Spinner) sel.findViewById(spinners[i])).setSelection(picks[i]);
				// Idling after each selection lets the next spinner fill for the chosen parent
				// before it is set.
				shadowOf(Looper.getMainLooper()).idle();
			}
			sel.findViewById(R.id.btn_ok).performClick();
		}
		// The selector must finish itself after the pick.
		assertTrue(sel.isFinishing());
		Intent result = shadowOf(sel).getResultIntent();
		// receiveResult calls the form's onActivityResult with the request code of the original
		// start.
		shadowOf(form).receiveResult(started, shadowOf(sel).getResultCode(), result);
		if (picks.length == 3)
			assertEquals(100, shadowOf(sel).getResultCode());
		return result;
	}

	private static void refused(Activity form, String toast) {
		// These checks run on the form's side without the network, so the toast is already there
		// once the click returns.
		form.findViewById(R.id.btn_fb).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** 点发布, 等服务端应答后的提示 */
	private static String submit(Activity form) {
		ShadowToast.reset();
		form.findViewById(R.id.btn_fb).performClick();
		// After the reset, the first toast to appear is the service's answer.
		assertTrue(MainLooper.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView loaded(Activity page) {
		// The page's class decides which list id to look up.
		ListView list = ((PullDownView) page.findViewById(page instanceof SuppurListSup ? R.id.suppur_listview_sup
				: R.id.suppur_listview_pur)).getListView();
		// More than one item, because the footer row is always counted.
		assertTrue(MainLooper.idleUntil(() -> list.getCount() > 1, 10000));
		return list;
	}

	private static int row(ListView list, String phone) {
		// Stops before the last position, which is the footer.
		for (int i = 0; i < list.getCount() - 1; i++) {
			if (phone.equals(cell(list, i, R.id.tv_mobilePhone)))
				return i;
		}
		throw new AssertionError("no row with " + phone);
	}

	private static String cell(ListView list, int row, int id) {
		// Builds a fresh view for the row and reads the text of one of its cells.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
