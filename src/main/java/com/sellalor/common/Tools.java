/*
 * Static helpers shared across screens: MD5 hex digests, date text formatting, JSON field reads,
 * error toasts and dialogs run on a caller's Handler, a visit-count request, one progress dialog,
 * and phone and network checks. The progress dialog lives in the static _processBar, so
 * startWaitAni and stopWaitAni act as a pair across the whole app. NetAlertError and
 * NetConnectError post their UI work to the given Handler, so the toast or dialog runs on that
 * Handler's thread whichever thread calls them.
 */
package com.sellalor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspVisit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	/**
	 * Holds the dialog from the latest startWaitAni; stopWaitAni cancels only that one.
	 */
	public static ProgressDialog _processBar;
	public static int SW = 0;
	public static int SH = 0;
	public static boolean VIS_NEWS = true;
	public static boolean VIS_LOCATION = true;
	public static boolean VIS_MARKET = true;
	public static boolean VIS_ANALYSIS = true;
	public static boolean VIS_PRICE = true;
	public static boolean VIS_PRICEHISTORY = true;
	public static boolean VIS_SUPPLY = true;
	public static boolean VIS_PURCHASE = true;
	public static final String USER_NOT_SHOP="1003";
	public static final String RET_SUCCESS="2000";

	public static String GetMD5(String plainText) {
		String str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;
			StringBuffer buf = new StringBuffer("");
			// Each signed byte is mapped to 0..255 and padded to two hex digits, so -1 becomes ff
			// and 10 becomes 0a. The 16-byte digest gives 32 characters.
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			str = buf.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Stays "" when the MD5 algorithm is unavailable.
		return str;
	}

	// 转换日期格式
	public static String getTime(String strTime) {
		String result;
		if (strTime == null || strTime.trim().length() == 0) {
			result = "";
		} else {
			result = null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				// parse reads only the leading yyyy-MM-dd part, so a value with a time after the
				// date comes back as the date alone. Text that does not parse leaves null.
				Date date = format.parse(strTime);
				result = format.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static String GetTimes(String longtime) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// longtime must be epoch milliseconds as decimal text; other text throws
		// NumberFormatException. The result uses the default time zone.
		Long time = new Long(longtime);
		return format.format(time);

	}

	// 获取JSon的值
	public static String getJsonValue(JSONObject jsonObjItem, String key) {
		String RetJsonName = "";
		// A missing key gives "". getString turns non-string values such as numbers into text.
		if (jsonObjItem.has(key)) {
			try {
				RetJsonName = jsonObjItem.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return RetJsonName;
	}

	public static void NetAlertError(final int resId, final Handler mHandler,
			final Activity act) {
		// The new thread only posts to the handler, so the toast runs on the handler's thread.
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(act, act.getString(resId),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	public static void NetConnectError(final int resId, final Handler handler,
			final Activity act) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(act)
								.setTitle("提示").setMessage(act.getString(resId));

						builder.setPositiveButton("退出应用",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
										// Ends the whole process after the dialog closes.
										System.exit(0);
									}
								}).show();
					}
				});
			}
		}).start();
	}

	public static void SetVisit(Context contect, NetHandler handler, int news,
			int location, int market, int analysis, int price,
			int pricehistory, int supply, int purchase) {
		RspVisit mRspVisit = new RspVisit(contect);
		mRspVisit.setData(news, location, market, analysis, price, pricehistory,
				supply, purchase);
		mRspVisit.handler = handler;
		// Sent by POST through the shared NetSendThread; the reply goes to handler.
		mRspVisit.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspVisit);
	}

	public static void startWaitAni(Context context) {
		// ProgressDialog.show already displays the dialog.
		_processBar = ProgressDialog.show(context, "", "正在发送请求，请稍候！");
		_processBar.show();
	}

	public static void stopWaitAni() {
		if (_processBar != null)
			_processBar.cancel();
	}

	public static String ObjToString(Object obj) {
		String ret = "";
		// "".equals is true only for an empty String, so null and "" both give "". Any other
		// object goes through String.valueOf.
		if (null == obj || "".equals(obj))
			return ret;
		return String.valueOf(obj);
	}

	/*
	 * 验证手机
	 */
	public static boolean isPhoneNum(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/*
	 * 获取手机号码
	 */
	public static String getPhoneNum(Context context) {
		TelephonyManager telephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever the telephony service reports, which can be null or empty.
		return telephonyMgr.getLine1Number();
	}

	/*
	 * 判断网络状况
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Only Wi-Fi and mobile types count, and the first one found CONNECTED returns
					// true.
					if (info[i].getType() == ConnectivityManager.TYPE_WIFI
							|| info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						if (NetworkInfo.State.CONNECTED == info[i].getState()) {
							return true;
						}

					}
				}
			}
		}

		return false;
	}

}
