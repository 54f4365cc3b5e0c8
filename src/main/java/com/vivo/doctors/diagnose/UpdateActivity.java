/*
 * Checks a remote server for a newer build of this app and, if the user agrees, downloads and
 * installs it. onCreate starts a worker thread that runs checkUpdate, which posts messages to
 * mHandler on the main thread. mHandler shows a dialog, hides the spinner, updates progress or
 * shows an error. Accepting the update opens a progress dialog and calls doUpdate. doUpdate
 * streams the file to external storage on another thread and reports progress through the same
 * handler. It installs the file only if MainActivity.isSameSignedPackage accepts it.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.doctors.MainActivity;
import com.vivo.doctors.R;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.ui.titlebar.CommonTitle;
import com.vivo.doctors.update.HttpUpdater;
import com.vivo.doctors.util.SystemUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends Activity {
	private static final String TAG = "UpdateActivity";
	private static final boolean DBG = true;
	/**
	 * Milliseconds, applied separately to the connect timeout and the read timeout in doUpdate.
	 */
	private static final int TIMEOUT = 20000;

	private static void LOGD(String s) {
		if (DBG) {
			Log.d(TAG, s);
		}
	}

	private CommonTitle mTitle;
	private ProgressDialog mPd = null;
	private ProgressBar mProgress;
	private TextView mText;
	private HttpUpdater.ServerResponse mResp = null;
	private Context mContext;
	/**
	 * NO_UPDARE and UPDATE travel in arg1 of an UPDATE_DIALOG message, not in what, so sharing
	 * numbers with the message codes below causes no clash.
	 */
	final int NO_UPDARE = 1;
	final int UPDATE = 2;
	/**
	 * Values of Message.what handled by mHandler.
	 */
	final int UPDATE_DIALOG = 0;
	final int UPDATE_PROGRESS = 1;
	final int UPDATE_COMPELETED = 2;
	final int UPDATE_EXIT = 3;
	final int UPDATE_ERROR = 4;
	final int UPDATE_CHECK_COMPLETED = 5;

	/**
	 * Runs on the worker thread started in onCreate; a null response becomes UPDATE_ERROR and
	 * skips the completion message.
	 */
	private void checkUpdate() {
		mResp = HttpUpdater.query(UpdateActivity.this.mContext);
		if (mResp == null) {
			Log.d("UpdateActivity", "checkUpdate mResp == null");
			mHandler.sendEmptyMessage(UpdateActivity.this.UPDATE_ERROR);
			return;
		}
		// A stat of 200 means already up to date and 210 means a newer version exists. For any
		// other number no dialog is queued, but UPDATE_CHECK_COMPLETED is still sent.
		if (Integer.parseInt(mResp.stat) == 200) {
			LOGD("It is the latest version...");
			Message mes = new Message();
			mes.what = UPDATE_DIALOG;
			mes.arg1 = NO_UPDARE;
			mHandler.sendMessage(mes);
		} else if (Integer.parseInt(mResp.stat) == 210) {
			Message mes = new Message();
			mes.what = UPDATE_DIALOG;
			mes.arg1 = UPDATE;
			mHandler.sendMessage(mes);
		}
		// Queued after the dialog message, so the handler shows the dialog before it hides the
		// spinner.
		mHandler.sendEmptyMessage(UPDATE_CHECK_COMPLETED);

	}

	/**
	 * Hands the downloaded file to the system installer through ACTION_VIEW with the APK MIME
	 * type.
	 */
	private void installApk(File f) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			startActivity(intent);
	}

	private void setTitleView() {
		mTitle = (CommonTitle) findViewById(R.id.update_title);
		mTitle.setLeftButtonBackground(R.drawable.ic_btn_back);
		mTitle.setTitleText(R.string.update);
		mTitle.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle.setRightButtonHidden(true);
	}

	/**
	 * Built during activity construction, so it runs on the main thread; both worker threads
	 * change the UI only by posting here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case UPDATE_DIALOG: {
				showUpdateDialog(msg.arg1);
				break;
			}
			case UPDATE_PROGRESS: {
				if (mPd != null) {
					// The bundle value is the 0 to 100 percentage computed in doUpdate.
					mPd.setProgress(bundle.getInt("progress"));
				}
				break;
			}

			case UPDATE_COMPELETED: {
				if (mPd != null) {
					mPd.setProgress(100);
					// 判断Activity是否还存在，如果存在再关闭对话框
					if (!UpdateActivity.this.isFinishing()) {
						mPd.dismiss();
					}
				}
				// Cleared so progress messages that arrive after completion are ignored.
				mPd = null;
				break;
			}

			case UPDATE_EXIT:
				finish();
				break;
			case UPDATE_ERROR:
				mProgress.setVisibility(android.view.View.GONE);
				mText.setText(R.string.maintenance_update_infoerror);
				break;
			case UPDATE_CHECK_COMPLETED:
				mProgress.setVisibility(android.view.View.GONE);
				mText.setText(R.string.checking_completed);
				break;
			default:
				break;
			}
		}
	};

	private void showUpdateDialog(int dialogtype) {
		// The check finishes asynchronously, so the user may already have left; showing a dialog
		// on a finishing activity is skipped.
		if (UpdateActivity.this.isFinishing()) {
			Log.d("UpdateActivity",
					"activity has been destroyed, don't show dialog");
			return;
		}
		AlertDialog.Builder builder = new Builder(this);
		String currentVerCode = SystemUtils2
				.getCurrentVersionName(UpdateActivity.this.mContext);
		// Only the buttons' positions are tied to their meaning: in the UPDATE case the negative
		// button starts the download and the positive one gives up.
		OnClickListener Negative = null;
		OnClickListener Positive = null;
		switch (dialogtype) {
		case NO_UPDARE:
			Negative = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mHandler.sendEmptyMessage(UPDATE_EXIT);
				}
			};
			builder.setTitle(R.string.update);
			builder.setMessage(this.getResources().getString(
					R.string.maintenance_update_current_version)
					+ " "
					+ currentVerCode
					+ "\r\n"
					+ this.getResources().getString(
							R.string.current_is_latest_version));
			builder.setNegativeButton(R.string.ok, Negative);
			Dialog d_noupdate = builder.create();
			d_noupdate.show();
			// 保存升级时间
			((MainApplication) getApplication()).saveUpdateTime();
			break;
		case UPDATE:
			Negative = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog cannot be cancelled by back or an outside touch, so it
					// stays until UPDATE_COMPELETED dismisses it.
					mPd = new ProgressDialog(UpdateActivity.this.mContext);
					mPd.setProgressStyle(mPd.STYLE_HORIZONTAL);
					mPd.setMessage(mContext.getResources().getString(
							R.string.downloading));
					mPd.setCanceledOnTouchOutside(false);
					mPd.setCancelable(false);
					mPd.show();
					doUpdate();
				}
			};
			Positive = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mHandler.sendEmptyMessage(UPDATE_EXIT);
				}
			};
			builder.setTitle(R.string.update);
			// mResp.size must parse as a long byte count for formatSize; the text joins the
			// current and latest versions, the description and the size.
			builder.setMessage(this.getResources().getString(
					R.string.maintenance_update_current_version)
					+ " "
					+ currentVerCode
					+ ","
					+ this.getResources().getString(
							R.string.maintenance_update_latest_version)
					+ " "
					+ mResp.version
					+ "\r\n"
					+ this.getResources().getString(
							R.string.maintenance_update_newversion_improve)
					+ " \r\n"
					+ mResp.description
					+ "\r\n"
					+ this.getResources().getString(
							R.string.maintenance_update_appsize)
					+ " "
					+ SystemUtils2.formatSize(Long.parseLong(mResp.size)));
			builder.setNegativeButton(R.string.update_now, Negative);
			builder.setPositiveButton(R.string.give_up_update, Positive);
			Dialog d_update = builder.create();
			d_update.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a thread that downloads mResp.durl; it requires mResp to be set by a successful
	 * checkUpdate.
	 */
	public void doUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fo = null;
				try {
					URL url = null;
					url = new URL(mResp.durl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					int totalsize = conn.getContentLength();
					LOGD("totalSize = " + totalsize);
					// A 404 is thrown explicitly; other failures surface when getInputStream or
					// read throws, and they reach the outer catch.
					if (conn.getResponseCode() == 404) {
						throw new Exception("fail!");
					}
					is = conn.getInputStream();

					// 设置文件保存路径和名称
					File file = null;
					int progress = 0;
					// The file is written as doctors.apk at the root of external storage; append
					// false truncates any earlier download.
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/doctors.apk");
					fo = new FileOutputStream(file, false);

					byte buf[] = new byte[2048];
					int numread = 0;
					while ((numread = is.read(buf)) != -1) {
						try {
							fo.write(buf, 0, numread);
							progress += numread;
							Message mes = new Message();
							mes.what = UPDATE_PROGRESS;
							// Equals progress * 100 / totalsize, truncated. For example, 1024 of
							// 4096 bytes gives 1024 * 0.1 / 4096 * 1000 = 25.
							double end = (int) (progress * 0.1 / totalsize * 1000);
							Bundle bundle = new Bundle();
							bundle.putInt("progress", ((int) end));
							mes.setData(bundle);
							mHandler.sendMessage(mes);
						} catch (IOException e) {
							LOGD("read IOException");
						}
					}
					fo.flush();

					// The progress dialog is closed before the installer opens.
					mHandler.sendEmptyMessage(UPDATE_COMPELETED);
					// 安装apk, only when it is this app signed as the installed one; else it is deleted
					if (MainActivity.isSameSignedPackage(UpdateActivity.this, file)) {
						installApk(file);
					} else {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Closes the progress dialog first, then replaces the status text with the
					// error message.
					mHandler.sendEmptyMessage(UPDATE_COMPELETED);
					mHandler.sendEmptyMessage(UPDATE_ERROR);
				} finally {
					// Runs on both success and failure; each close is wrapped separately so one
					// failure does not stop the others.
					if (conn != null) {
						conn.disconnect();
					}
					conn = null;
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fo != null) {
						try {
							fo.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Log.d("UpdateActivity", "UpdateActivity onCreate");
		setContentView(R.layout.update_activity);

		setTitleView();

		mProgress = (ProgressBar) findViewById(R.id.loading_progress);
		mText = (TextView) findViewById(R.id.update_msg);

		// The network query in checkUpdate runs off the main thread, so the layout shows the
		// spinner while the check runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
			}
		}).start();
	}
}
