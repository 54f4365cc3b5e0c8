/*
 * Runs a chat-style question-and-answer list. A user's question is shown as a right-hand row and
 * searched against SolutionStore on a worker thread. The matches, framed by a not-found header, a
 * forum row and an end row, then follow it. Worker code only appends to pendingMessages and posts
 * a message code. The handler then moves pending entries into messages and refreshes the adapter.
 * initSolutions builds the database behind a spinner only while the first-boot preference is unset
 * or true.
 */
package com.vivo.doctors.smartask;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.VivoDoctorApplication;
import com.vivo.doctors.smartask.SolutionStore.Solution;

import java.util.ArrayList;
import java.util.List;

public class SmartAskController {
	private final String TAG = "SmartAsk";
	/**
	 * Invoked after each query's results are merged and its dialog is dismissed; a null value is
	 * skipped.
	 */
	private Callback callback;

	public interface Callback {
		public void onComplete();
	}

	private Context context;
	/**
	 * The list the adapter displays; it changes only in the handler and in clearMessages.
	 */
	private List<Solution> messages;
	/**
	 * Staging list filled by callers and search threads, drained into messages by the handler.
	 */
	private List<Solution> pendingMessages;
	private MessageAdapter adapter;
	private ProgressDialog progressDialog;
	private InputMethodManager inputMethodManager;

	/**
	 * These values double as Solution.kind, and getViewTypeCount returns 5 to cover 0 to 4; the
	 * forum row's kind -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so its view is not recycled.
	 */
	static final int TYPE_LEFT_NEW = 0;
	static final int TYPE_LEFT = 1;
	static final int TYPE_RIGHT = 2;
	static final int TYPE_NOT_FOUND = 3;
	static final int TYPE_END = 4;

	SolutionStore solutionStore = null;

	/**
	 * Stored as the row view's tag; timeView is set only for right and not-found rows.
	 */
	private static class ViewHolder {
		Button button;
		TextView timeView;
	}

	/**
	 * Keeps the list reference it is given, so changes to the controller's messages appear after
	 * notifyDataSetChanged.
	 */
	public class MessageAdapter extends BaseAdapter {
		private List<Solution> messages;
		private LayoutInflater inflater;
		private Context context;

		public MessageAdapter(Context context, List<Solution> messages) {
			this.context = context;
			this.messages = messages;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Solution solution = messages.get(position);
			return solution.kind;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Solution solution = messages.get(position);
			int type = getItemViewType(position);
			View view = convertView;
			ViewHolder holder = new ViewHolder();

			switch (type) {
			case TYPE_LEFT:
				view = this.inflater.inflate(
						R.layout.smart_ask_item_left_new_new, null);
				holder.button = (Button) view
						.findViewById(R.id.msg_text_left);
				holder.button.setText(solution.detail.trim());
				break;
			case TYPE_RIGHT:
				view = this.inflater.inflate(R.layout.smart_ask_item_right_new,
						null);
				holder.button = (Button) view.findViewById(R.id.msg_text_right);
				holder.timeView = (TextView) view
						.findViewById(R.id.msg_text_right_time);
				holder.timeView.setText(solution.time.trim());
				holder.button.setText(solution.detail.trim());
				break;
			case TYPE_NOT_FOUND:
				view = this.inflater.inflate(R.layout.smart_ask_item_not_found_new,
						null);

				holder.button = (Button) view
						.findViewById(R.id.msg_text_not_found);
				holder.timeView = (TextView) view
						.findViewById(R.id.msg_text_not_found_time);
				holder.button.setText(solution.detail.trim());
				holder.timeView.setText(solution.time.trim());
				break;
			case TYPE_END:
				view = this.inflater.inflate(
						R.layout.smart_ask_item_end, null);
				holder.button = (Button) view
						.findViewById(R.id.smart_ask_item_end_content);
				holder.button.setText("");
				break;
			case -1:
				view = this.inflater.inflate(
						R.layout.smart_ask_item_left_new_new, null);
				holder.button = (Button) view
						.findViewById(R.id.msg_text_left);
				holder.button.setText(solution.detail.trim());
				break;
			default:
				break;
			}

			// Every row fades in from alpha 0 while sliding up from 500 pixels below over 600 ms.
			view.setAlpha(0.0f);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
					PropertyValuesHolder.ofFloat("alpha", 0, 1),
					PropertyValuesHolder.ofFloat("translationY", 500, 0));
			anim.setDuration(600);
			anim.start();

			view.setTag(holder);
			// Kind -1 opens the forum. A left row of type 2 treats contents as "package/class", so
			// "a.b/a.b.Main" launches class a.b.Main in package a.b. Any other left row opens
			// CommonCrashActivity with keywords as the title. Other kinds leave intent null and do
			// nothing.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (solution.kind == -1) {
						solutionStore.openForum(solution.keywords);
					} else
						if (solution.type == 2 && solution.kind == SmartAskController.TYPE_LEFT) {
						intent = new Intent();
						// contents needs at least one "/"; parts after the second are ignored.
						String[] compo = solution.contents.split("/");
						intent.setComponent(new ComponentName(compo[0].trim(),
								compo[1].trim()));
					} else if(solution.kind == SmartAskController.TYPE_LEFT){
						intent = new Intent();
						intent.putExtra("title", solution.keywords.toString());
						intent.putExtra("content", solution.contents.toString());
						intent.setComponent(new ComponentName(context,
								"com.vivo.doctors.ui.CommonCrashActivity"));
					}
					if (intent != null) {
						context.startActivity(intent);
					}
				}
			});
			return view;
		}

	}

	/**
	 * The handler field is built before this body runs, using the current thread's Looper, so this
	 * must run on a thread that has one, such as the UI thread.
	 */
	public SmartAskController(Context context) {
		this.context = context;
		messages = new ArrayList<Solution>();
		pendingMessages = new ArrayList<Solution>();
		adapter = new MessageAdapter(this.context, messages);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		solutionStore = new SolutionStore(this.context);
	}

	/**
	 * Codes 0 to 2 show or close dialogs and 3 to 4 merge pending rows; all five differ, so the
	 * switch can dispatch on msg.what alone.
	 */
	protected final int QUERY_ACTION_COMPLETE = 3;
	protected final int QUERY_ACTION_PREPARE_COMPLETE = 4;
	protected final int PREPARE_DIALOG_START = 0x0000;
	protected final int PREPARE_DIALOG_COMPLETE = 0x0001;
	protected final int QUERY_DIALOG_START = 0x0002;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences sp;
			switch (msg.what) {
			case PREPARE_DIALOG_START:
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(context.getResources().getString(R.string.smart_ask_being_initialized) + "...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				break;
			// Clears the first-boot flag so later initSolutions calls skip preparation, then
			// dismisses the dialog from PREPARE_DIALOG_START.
			case PREPARE_DIALOG_COMPLETE:
				sp = context.getSharedPreferences(
						VivoDoctorApplication.prefsName, 0);
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("smart_ask_is_first_boot", false);
				e.commit();
				progressDialog.dismiss();
				break;
			case QUERY_DIALOG_START:
				// Replaces the shared dialog field; each dismiss acts on whichever dialog was
				// created last.
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(context.getResources().getString(
						R.string.smart_ask_being_submmit_questions)
						+ "...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				break;
			// Pending rows are cleared only after being appended, so none is shown twice; the
			// callback runs last, after the list is refreshed.
			case QUERY_ACTION_COMPLETE:
				messages.addAll(pendingMessages);
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
				pendingMessages.clear();
				if (callback != null) {
					callback.onComplete();
				}
				break;
			// Same merge with no dialog or callback; used for the user's own question and the
			// welcome row.
			case QUERY_ACTION_PREPARE_COMPLETE:
				messages.addAll(pendingMessages);
				adapter.notifyDataSetChanged();
				pendingMessages.clear();
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread. Rows are queued as header, matches, forum row, end row, so two
	 * matches queue five rows.
	 */
	private void searchSolutions(String querysString) {
		Log.d(TAG, "query() " + querysString);
		// A blank query adds nothing and only closes the query dialog.
		if (querysString == null || "".equals(querysString.trim())) {
			handler.sendEmptyMessage(QUERY_ACTION_COMPLETE);
			return;
		}

		List<Solution> solutions = solutionStore.search(querysString);
		Solution msg = new Solution();
		// The header uses the not-found kind, so it renders in that layout with a time.
		msg.contents = context.getResources().getString(R.string.smart_ask_find_answer);
		msg.detail = context.getResources().getString(R.string.smart_ask_find_answer);
		msg.kind = TYPE_NOT_FOUND;
		msg.keywords = querysString;
		pendingMessages.add(msg);
		msg = new Solution();
		msg.contents = context.getResources().getString(
				R.string.smart_ask_enter_vivoforum);
		msg.detail = context.getResources().getString(
				R.string.smart_ask_enter_vivoforum);
		// -1 marks the entry that opens the forum
		msg.kind = -1;
		msg.keywords = querysString;
		// Added to the result list itself so it follows the matches.
		solutions.add(msg);
		msg = new Solution();
		msg.kind = TYPE_END;
		msg.contents = "";
		msg.detail = "";
		solutions.add(msg);
		pendingMessages.addAll(solutions);
		handler.sendEmptyMessage(QUERY_ACTION_COMPLETE);
	}

	/**
	 * A missing key reads as true, so a fresh install counts as first boot; the database is built
	 * off the calling thread.
	 */
	public void initSolutions() {
		SharedPreferences sp = context.getSharedPreferences(
				VivoDoctorApplication.prefsName, 0);
		boolean isFirstBoot = sp.getBoolean("smart_ask_is_first_boot",
				true);
		if (isFirstBoot) {
			handler.sendEmptyMessage(PREPARE_DIALOG_START);
			new Thread(new Runnable() {

				@Override
				public void run() {
					solutionStore.prepareDatabase();
					handler.sendEmptyMessage(PREPARE_DIALOG_COMPLETE);
				}
			}).start();
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Stages and posts the question before the dialog and search. The handler processes messages
	 * in order, so the question row appears before its answers.
	 */
	public void submitQuestion(final String question,
			IBinder IBinderFromWindowLayout) {
		Solution msg = new Solution();
		msg.kind = TYPE_RIGHT;
		msg.contents = question;
		msg.detail = question;
		pendingMessages.add(msg);
		handler.sendEmptyMessage(QUERY_ACTION_PREPARE_COMPLETE);
		inputMethodManager.hideSoftInputFromWindow(IBinderFromWindowLayout, 0);
		handler.sendEmptyMessage(QUERY_DIALOG_START);
		Log.d(TAG, question);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trimmed and lowercased in the default locale; search lowercases again.
				searchSolutions(question.trim().toLowerCase());
			}
		}).start();
	}

	public MessageAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Also drops staged rows not yet merged.
	 */
	public void clearMessages() {
		messages.clear();
		pendingMessages.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Uses the not-found kind so the welcome text gets that layout; it is merged at once with no
	 * dialog.
	 */
	public void showWelcome() {
		Solution msg = new Solution();
		msg.contents = context.getResources().getString(R.string.smart_ask_welcome_use);
		msg.detail = context.getResources().getString(R.string.smart_ask_welcome_use);
		msg.kind = TYPE_NOT_FOUND;
		pendingMessages.add(msg);
		handler.sendEmptyMessage(QUERY_ACTION_PREPARE_COMPLETE);
	}

}
