/*
 * Robolectric tests that drive the account screens as a user would. They type into focused fields,
 * click enabled buttons, and wait on the main looper for the next started activity or toast,
 * against the test Server. Screens opened by a click are built from the recorded Intent, so each
 * step checks the target class and the SUP_PUR type passed along. Accounts stay on the server
 * between tests, so each test makes a fresh name. State shared with the app goes only through
 * LoginAct's static fields, which setUp clears.
 */
package com.sellalor.kmzyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;
import com.sellalor.view.AddressSelector;
import com.sellalor.view.FbPurchaseAct;
import com.sellalor.view.FbSupplyAct;
import com.sellalor.view.MoreAboutAct;
import com.sellalor.view.MoreAct;
import com.sellalor.view.MoreContactUsAct;
import com.sellalor.view.MoreModifyPwdAct;
import com.sellalor.view.MoreUpdateVersionAct;
import com.sellalor.view.RegistShopAct;
import com.sellalor.view.RegistUserAct;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 登录, 注册, 商铺, 修改密码, 更多 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Counter appended to generated names so two calls in one run never produce the same name.
	 */
	private static int seq;

	@Before
	public void setUp() {
		Server.url();
		LoginAct.UserId = LoginAct.UserName = LoginAct.UserPwd = "";
		LoginAct.HaveShop = "false";
	}

	/**
	 * Names look like "acc" + the last nine digits of nanoTime + "_" + counter, so repeated runs
	 * against the same server avoid the duplicate-name reply.
	 */
	private static String newName() {
		return "acc" + System.nanoTime() % 1000000000 + "_" + seq++;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so its views and
		// listeners exist when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 用户在框中输入: 焦点在该框上 */
	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		// Robolectric does not move focus by itself, so the shadow's current focus is also set,
		// for code that reads the focused view.
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	private static void click(Activity a, int id) {
		// A disabled view would silently ignore the click; the assertion turns that into a
		// failure.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	/** 点击后等应答: 下一个界面的 Intent */
	private static Intent next() {
		final Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes one started
		// screen; the wait fails after 10000 ms.
		assertTrue(MainLooper.idleUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		return i[0];
	}

	/** 点击后等出现的提示 */
	private static String toast(Activity a, int id) {
		// Cleared first so a toast from an earlier step cannot end the wait.
		ShadowToast.reset();
		click(a, id);
		assertTrue(MainLooper.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	/** MainAct 的发布菜单未登录时那样启动 LoginAct, 登录, 返回登录页 */
	private static LoginAct login(String type, String name, String pwd) {
		// SUP_PUR is "purchase" or "supply" and decides which form a successful login opens.
		LoginAct a = start(LoginAct.class, new Intent().putExtra("SUP_PUR", type));
		type(a, R.id.login_user_edit, name);
		type(a, R.id.login_pwd_edit, pwd);
		return a;
	}

	private static void assertNext(Class<?> cls, String type) {
		Intent i = next();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(type, i.getStringExtra("SUP_PUR"));
	}

	/** 从登录页的注册按钮注册一个采购商 */
	private static void registerBuyer(String name, String pwd) {
		click(login("purchase", "", ""), R.id.login_register_btn);
		// Built from the intent the register button started, so the registration screen gets the
		// same SUP_PUR.
		RegistUserAct r = start(RegistUserAct.class, next());
		type(r, R.id.btn_username, name);
		type(r, R.id.btn_password, pwd);
		type(r, R.id.btn_cantact, "张三");
		assertEquals("恭喜，注册成功!", toast(r, R.id.btn_regist));
		assertNext(FbPurchaseAct.class, "purchase");
	}

	/** 地址按钮打开 AddressSelector, 确定后其结果如 Android 那样交回 */
	private static void pickAddress(RegistShopAct r) {
		click(r, R.id.btn_addr);
		Intent req = next();
		assertEquals(AddressSelector.class.getName(), req.getComponent().getClassName());
		AddressSelector s = start(AddressSelector.class, req);
		click(s, R.id.btn_ok);
		// receiveResult hands the selector's result code and intent to RegistShopAct as
		// onActivityResult would; the expected text is the first province, city and county joined.
		shadowOf(r).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("北京市北京市东城区", ((TextView) r.findViewById(R.id.btn_addr)).getText().toString());
	}

	/**
	 * Covers login field checks, registration, a rejected login, commenting without login, and
	 * where successful purchase and supply logins lead.
	 */
	@Test
	public void loginOpensFormOfItsTypeShopRegistrationOrToastsServiceMessage() {
		// With both fields empty the username message comes first; once a username is typed the
		// password message follows.
		LoginAct a = login("purchase", "", "");
		assertEquals(a.getString(R.string.login_info_username), toast(a, R.id.login_info_btn));
		type(a, R.id.login_user_edit, "someone");
		assertEquals(a.getString(R.string.login_info_pwd), toast(a, R.id.login_info_btn));

		String name = newName();
		registerBuyer(name, "secret1");
		LoginAct.UserId = LoginAct.UserName = LoginAct.UserPwd = "";// 注册即登录, 这里回到未登录
		assertEquals("用户名或密码错误", toast(login("purchase", name, "wrong12"), R.id.login_info_btn));
		// 被拒之后仍未登录: 更多页没有 修改密码, 评论用填写的昵称
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		click(main, R.id.bottom_more);
		assertEquals(View.GONE, main.getLocalActivityManager().getActivity("id_act_more").findViewById(R.id.modifyPassword_layout).getVisibility());
		ReviewAct review = start(ReviewAct.class, new Intent().putExtra("NEWSID", "2"));
		type(review, R.id.review_nickname_edit, "老王");
		type(review, R.id.review_content_edit, "当归走货快");
		assertEquals("评论发表成功", toast(review, R.id.review_release_btn));
		ListView reviews = (ListView) start(ReviewShowAct.class, new Intent().putExtra("NEWSID", "2")).findViewById(R.id.review_show_all_listview);
		assertTrue(MainLooper.idleUntil(() -> reviews.getCount() > 0, 10000));
		// A comment made without login is listed with "手机用户 " before the typed nickname.
		assertEquals("手机用户 老王", ((Map<?, ?>) reviews.getAdapter().getItem(0)).get("NickName"));

		click(login("purchase", name, "secret1"), R.id.login_info_btn);
		assertNext(FbPurchaseAct.class, "purchase");
		// a only looks up the string resource; the toast came from the newest login screen.
		assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("false", LoginAct.HaveShop);
		assertTrue(LoginAct.UserId.length() > 0);

		// 没有商铺的供应商登录: 去注册商铺, 带上账号
		click(login("supply", name, "secret1"), R.id.login_info_btn);
		Intent i = next();
		assertEquals(RegistShopAct.class.getName(), i.getComponent().getClassName());
		assertEquals(name, i.getStringExtra("USERNAME"));
		assertEquals("secret1", i.getStringExtra("USERPWD"));
		assertEquals(a.getString(R.string.login_not_shop), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerBuyerRefusesBadInputLogsInAndOpensPurchaseForm() {
		RegistUserAct r = start(RegistUserAct.class, new Intent().putExtra("SUP_PUR", "purchase"));
		// The checks run in the order username, password, password length of at least 6, contact,
		// and stop at the first failure; "12345" has 5 characters.
		assertEquals("用户名不能为空!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_username, "x");
		assertEquals("密码不能为空!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_password, "12345");
		assertEquals("密码至少6-20位!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_password, "123456");
		assertEquals("联系人不能为空!", toast(r, R.id.btn_regist));

		String name = newName();
		registerBuyer(name, "buyer12");
		assertEquals(name, LoginAct.UserName);
		assertEquals("buyer12", LoginAct.UserPwd);
		assertTrue(LoginAct.UserId.length() > 0);

		click(login("purchase", name, "buyer12"), R.id.login_info_btn);
		assertNext(FbPurchaseAct.class, "purchase");

		// 同名再注册: 提示服务端的消息
		type(r, R.id.btn_username, name);
		// The same screen r still holds the password 123456, so this request passes the local
		// checks and the server's duplicate-name message is shown.
		type(r, R.id.btn_cantact, "李四");
		assertEquals("用户名已存在", toast(r, R.id.btn_regist));
	}

	@Test
	public void registerWithShopChecksPhoneAndAddressThenSupplyLoginPasses() {
		click(login("supply", "", ""), R.id.login_register_btn);
		RegistShopAct r = start(RegistShopAct.class, next());
		String name = newName();
		type(r, R.id.btn_username, name);
		type(r, R.id.btn_password, "seller1");
		type(r, R.id.btn_cantact, "王五");
		// Phone checks run empty first, then length (7 digits here), then format, which rejects an
		// 11-digit number starting with 12; shop name and address are checked after that.
		assertEquals("手机号码不能为空!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_mobile, "1380013");
		assertEquals("手机号码长度不对!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_mobile, "12345678901");
		assertEquals("请检查您的手机号码是否正确!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_mobile, "13800138000");
		assertEquals("商铺名称不能为空!", toast(r, R.id.btn_regist));
		type(r, R.id.btn_shopname, "王五药材行");
		assertEquals("地址信息不完整!", toast(r, R.id.btn_regist));

		pickAddress(r);
		assertEquals("恭喜，注册成功!", toast(r, R.id.btn_regist));
		assertNext(FbSupplyAct.class, "supply");
		// Registering with a shop sets HaveShop to "true" and logs the new user in.
		assertEquals("true", LoginAct.HaveShop);
		assertEquals(name, LoginAct.UserName);

		click(login("supply", name, "seller1"), R.id.login_info_btn);
		assertNext(FbSupplyAct.class, "supply");
		assertEquals("true", LoginAct.HaveShop);
	}

	@Test
	public void addShopForLoggedInBuyerThenSupplyLoginPasses() {
		String name = newName();
		registerBuyer(name, "buyer34");
		click(login("supply", name, "buyer34"), R.id.login_info_btn);
		RegistShopAct r = start(RegistShopAct.class, next());
		// Opened for a logged-in buyer, the form hides the username field, so only phone, shop
		// name and address are entered.
		assertEquals(View.GONE, r.findViewById(R.id.btn_username).getVisibility());
		type(r, R.id.btn_mobile, "15912345678");
		type(r, R.id.btn_shopname, "药材小铺");
		pickAddress(r);
		assertEquals("恭喜，注册成功!", toast(r, R.id.btn_regist));
		assertNext(FbSupplyAct.class, "supply");
		assertEquals("true", LoginAct.HaveShop);

		click(login("supply", name, "buyer34"), R.id.login_info_btn);
		assertNext(FbSupplyAct.class, "supply");
	}

	@Test
	public void modifyPasswordChecksOldAndNewThenNewLogsInOldFails() {
		String name = newName();
		registerBuyer(name, "oldpw12");
		// 更多页由 MainAct 带着登录信息启动
		MoreAct more = start(MoreAct.class, new Intent().putExtra("USERID", LoginAct.UserId)
				.putExtra("USERNAME", LoginAct.UserName).putExtra("USERPWD", LoginAct.UserPwd));
		click(more, R.id.modifyPassword_layout);
		MoreModifyPwdAct m = start(MoreModifyPwdAct.class, next());
		type(m, R.id.inputOldPassword, "nope123");
		// The old password is checked against the logged-in one before the new pair is looked at.
		assertEquals("您输入的原密码不正确，请重新输入！", toast(m, R.id.confirmBtn));
		type(m, R.id.inputOldPassword, "oldpw12");
		type(m, R.id.inputNewPassword, "newpw12");
		type(m, R.id.inputConfirmPassword, "newpw13");
		// The button stays enabled with mismatched entries; the mismatch is reported by toast
		// instead.
		assertTrue(m.findViewById(R.id.confirmBtn).isEnabled());
		assertEquals("您输入的新密码不一致，请重新输入！", toast(m, R.id.confirmBtn));
		type(m, R.id.inputNewPassword, "short");
		type(m, R.id.inputConfirmPassword, "short");
		assertEquals("密码至少6-20位!", toast(m, R.id.confirmBtn));
		type(m, R.id.inputNewPassword, "newpw12");
		type(m, R.id.inputConfirmPassword, "newpw12");
		assertEquals("密码修改成功", toast(m, R.id.confirmBtn));
		// A successful change finishes the modify screen.
		assertTrue(m.isFinishing());
		// 同一更多页再改一次: 原密码是刚改的那个
		click(more, R.id.modifyPassword_layout);
		m = start(MoreModifyPwdAct.class, next());
		type(m, R.id.inputOldPassword, "newpw12");
		type(m, R.id.inputNewPassword, "third12");
		type(m, R.id.inputConfirmPassword, "third12");
		assertEquals("密码修改成功", toast(m, R.id.confirmBtn));

		// Both earlier passwords must now fail at login, and only the third one succeeds.
		for (String old : new String[] { "oldpw12", "newpw12" })
			assertEquals("用户名或密码错误", toast(login("purchase", name, old), R.id.login_info_btn));
		click(login("purchase", name, "third12"), R.id.login_info_btn);
		assertNext(FbPurchaseAct.class, "purchase");
	}

	@Test
	public void moreMenuShowsModifyOnlyLoggedInOpensScreensAndChecksVersion() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		click(main, R.id.bottom_more);
		MoreAct more = (MoreAct) main.getLocalActivityManager().getActivity("id_act_more");
		// Logged out, the modify-password entry is hidden. Setting the static UserName and UserPwd
		// and reopening the tab shows it.
		assertEquals(View.GONE, more.findViewById(R.id.modifyPassword_layout).getVisibility());
		LoginAct.UserName = "someone";
		LoginAct.UserPwd = "secret1";
		click(main, R.id.bottom_more);
		more = (MoreAct) main.getLocalActivityManager().getActivity("id_act_more");
		assertEquals(View.VISIBLE, more.findViewById(R.id.modifyPassword_layout).getVisibility());

		// Drops intents queued by earlier clicks so the following next() calls return the contact
		// and about screens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(more, R.id.contact_layout);
		Activity screen = start(MoreContactUsAct.class, next());
		assertEquals(screen.getString(R.string.contact_us), ((TextView) screen.findViewById(R.id.header_other_title_text)).getText().toString());
		click(more, R.id.about_layout);
		screen = start(MoreAboutAct.class, next());
		assertEquals(screen.getString(R.string.about_info), ((TextView) screen.findViewById(R.id.header_other_title_text)).getText().toString());

		// With the server at 1.0.0 the version check only shows a toast; after setVersion("9.9")
		// it opens MoreUpdateVersionAct with the new number.
		assertEquals("您当前的版本已经是最新版本，无需更新！", toast(more, R.id.version_layout));
		Server.setVersion("9.9");
		try {
			click(more, R.id.version_layout);
			Intent i = next();
			assertEquals(MoreUpdateVersionAct.class.getName(), i.getComponent().getClassName());
			MoreUpdateVersionAct u = start(MoreUpdateVersionAct.class, i);
			assertEquals(u.getString(R.string.version_number) + "9.9", ((TextView) u.findViewById(R.id.version_number)).getText().toString());
			String date = ((TextView) u.findViewById(R.id.update_time)).getText().toString();
			// The release date must follow the label as a yyyy-MM-dd date.
			assertTrue(date, date.matches(u.getString(R.string.update_time) + "\\d{4}-\\d\\d-\\d\\d.*"));
			click(u, R.id.upgradeBtn);
			Intent view = next();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			Uri url = view.getData();
			assertNotNull(url);
			assertTrue(url.toString(), url.toString().startsWith(Server.url()) && url.toString().endsWith(".apk"));
		} finally {
			// Restores the server version even when an assertion fails, so later tests see the
			// latest-version case.
			Server.setVersion("1.0.0");
		}
	}
}
