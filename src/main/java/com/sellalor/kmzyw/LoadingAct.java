/*
 * Runs the launch screen. On first run it clears the stored flag and opens the guide. Otherwise it
 * fades in the background and, only when Wi-Fi is enabled, asks the server for the current
 * version; without Wi-Fi it opens MainAct after the splash delay. netResponse skips the check if
 * the user postponed an update less than 31 days ago. It otherwise compares version names and
 * offers an update. Accepting starts downloadApkThread, which writes the file to external storage
 * and reports through sHandler messages. The handler moves the progress bar and, on
 * DOWNLOAD_FINISH, closes the dialog and launches the installer.
 */
package com.sellalor.kmzyw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class LoadingAct extends Activity implements NetHandler {
	/**
	 * Milliseconds to wait before opening MainAct when the version check is skipped for lack of
	 * Wi-Fi.
	 */
	int KM_CNT_SPLASH_TIME = 1000;// 启动界面1s

	/**
	 * Compared with whole days elapsed since the user last chose 暂不更新, as stored under updatetime.
	 */
	private static final long UPDATE_TIME_BETWEEN = 31;// 检查更新间隔（天）
	private static final int DOWNLOAD = 1;// 正在下载
	private static final int DOWNLOAD_FINISH = 2;// 下载完成

	/**
	 * Set by checkUpdate on the main thread and read by downloadApkThread.
	 */
	private String downloadUrl;// 下载链接地址
	private SharedPreferences updatePreferences = null;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private String mSavePath; // 文件保存路径
	private String fileName; // apk名字
	/**
	 * Written by the download thread just before each DOWNLOAD message; sHandler reads it on the
	 * main thread.
	 */
	private int progress;// 下载进度

	private RspVersion mRspVersion = null;
	private Handler mHandler = new Handler();
	private boolean needUpdate = true;
	/**
	 * Set by the cancel button; the download loop checks it after each chunk is written.
	 */
	private boolean cancelUpdate = false;
	ImageView loading_bg;
	
	//网络连接
	private WifiManager wm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		// 检查是否第一次安装本应用
		SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		// The default of true sends a fresh install to GuideAct, and the flag is committed as
		// false first so later launches take the normal path.
		boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// 判断是不是首次登录，不是的话就进入引导页面
		if (isFirstRun)
		{
			editor.putBoolean("isFirstRun", false);
			editor.commit();
			Intent intent = new Intent(this, GuideAct.class);
			startActivity(intent);
			finish();
		}
		else
		{
			updatePreferences = getSharedPreferences("updateflag", Context.MODE_PRIVATE);
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			loading_bg = (ImageView) findViewById(R.id.loading_bg);

			AnimationSet animationset = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
			alphaAnimation.setDuration(1000);
			animationset.addAnimation(alphaAnimation);
			loading_bg.startAnimation(animationset);

			// Only with Wi-Fi enabled is the server asked; otherwise the app goes straight to
			// MainAct after KM_CNT_SPLASH_TIME.
			if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			{
				getVersion();
			}
			else
			{
				// 使用Handler的postDelayed方法，1秒后执行跳转到MainAct
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						Intent mainIntent = new Intent(LoadingAct.this, MainAct.class);
						LoadingAct.this.startActivity(mainIntent);
						LoadingAct.this.finish();
					}
				}, KM_CNT_SPLASH_TIME);
			}
		}
	}

	public void checkUpdate(String verNum, String downloadUrl)
	{
		if (isUpdate(verNum))
		{
			// show() returns without waiting, so downloadUrl is stored before the user can press
			// 更新 and start the download.
			showNoticeDialog();
			// 服务器上最新apk下载路径
			this.downloadUrl = downloadUrl;
		}
		else
		{
			Intent mainIntent = new Intent(LoadingAct.this, MainAct.class);
			LoadingAct.this.startActivity(mainIntent);
			LoadingAct.this.finish();
		}
	}

	/*
	 * 与服务器端版本进行比较
	 */
	private boolean isUpdate(String verNum)
	{
		String versionName = getVerNum();
		// Any textual difference counts as an update. For example, local "1.0.0" against server
		// "1.0.1" gives true, and so would a server name that is lower.
		if(!versionName.equals(verNum)) {
            return true;
        }
		return false;
	}

	/**
	 * 获取本地版本信息
	 */
	public String getVerNum()
	{
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String verNum = "1.0.0";
		try
		{
			verNum = this.getPackageManager().getPackageInfo("com.sellalor.kmzyw", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("版本名称获取异常", e.getMessage());
		}
		return verNum;
	}

	/**
	 * 弹出更新提示框
	 */
	private void showNoticeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Date date = new Date();
				long time = date.getTime();
				// Records the refusal time; netResponse then skips the check until 31 whole days
				// have passed.
				updatePreferences.edit().putLong("updatetime", time).commit();
				Intent mainIntent = new Intent(LoadingAct.this, MainAct.class);
				LoadingAct.this.startActivity(mainIntent);
				LoadingAct.this.finish();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 弹出下载提示框
	 */
	private void showDownloadDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				cancelUpdate = true;
				Intent mainIntent = new Intent(LoadingAct.this, MainAct.class);
				LoadingAct.this.startActivity(mainIntent);
				LoadingAct.this.finish();
			}
		});
		// The dialog, and with it mProgress, exists before the thread starts, so the first
		// DOWNLOAD message has a bar to update.
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk()
	{
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件的子线程
	 */
	private class downloadApkThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(downloadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists())
					{
						file.mkdir();
					}
					// Everything after the last slash becomes the file name; for example,
					// "a/b/app.apk" yields "app.apk".
					int pos = downloadUrl.lastIndexOf("/");// 最后一个斜杠
					fileName = downloadUrl.substring(pos + 1);
					File apkFile = new File(mSavePath, fileName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do
					{
						int numread = is.read(buf);
						// read returns -1 at end of stream; Math.max keeps that from lowering the
						// byte count.
						count += Math.max(numread, 0);
						// 计算进度条的当前位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度条
						sHandler.sendEmptyMessage(DOWNLOAD);
						// A final DOWNLOAD message goes out before DOWNLOAD_FINISH, so the bar
						// shows the last value first.
						if (numread <= 0)
						{
							// 下载完成
							sHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk()
	{
		// mSavePath and fileName are set by downloadApkThread, so this runs only after the thread
		// has opened the file.
		File apkfile = new File(mSavePath, fileName);
		if (!apkfile.exists())
		{
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Created as a field on the main thread, so its messages are handled there even though
	 * downloadApkThread sends them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 隐藏当前下载对话框
				mDownloadDialog.dismiss();
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		};
	};

	private void getVersion()
	{
		mRspVersion = new RspVersion(this);
		mRspVersion.setData();
		mRspVersion.handler = this;
		mRspVersion.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspVersion);
	}

	@Override
	public void netResponse(final Object obj)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (obj instanceof RspVersion)
						{
							mRspVersion = (RspVersion) obj;
							String versionNum = mRspVersion.getVersionNum();
							String downloadUrl = mRspVersion.getDownloadUrl();
							Date date = new Date();
							long curTime = date.getTime();
							long updatetime = updatePreferences.getLong("updatetime", 0);
							// Milliseconds are divided by 86,400,000 to get whole days. When
							// updatetime was never stored it defaults to 0, the day count is very
							// large, and the check runs.
							long days = (curTime - updatetime) / (24 * 60 * 60 * 1000);
							// 是否需要检查更新
							if (days < UPDATE_TIME_BETWEEN)
							{
								needUpdate = false;
							}
							else
							{
								needUpdate = true;
							}
							// 如果需要检查更新则检查更新，否则直接进入主界面
							if (needUpdate)
							{
								checkUpdate(versionNum, downloadUrl);
							}
							else
							{
								Intent mainIntent = new Intent(LoadingAct.this, MainAct.class);
								LoadingAct.this.startActivity(mainIntent);
								LoadingAct.this.finish();
							}
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void netError(Object obj, int errorcode)
	{
		// A failed version request goes to Tools.NetConnectError with the shared mHandler.
		Tools.NetConnectError(R.string.net_error_to_connect, mHandler, this);
	}
}
