/*
 * Shows past acceleration records as a list, plus two totals: the number of records and the summed
 * memory. onCreate binds the views and starts ThreadReadHistory, which posts its result to
 * viewHandler. Message 1135 replaces historyList, recomputes both totals and refreshes the
 * adapter. Clearing goes through a confirmation dialog whose OK button starts ThreadClearHistory.
 * Message 1144 then shows a toast and reads the history again. historyList is changed only inside
 * handleMessage, on the thread that created the activity.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.SystemOptimizer.data.AccelerationHistory;
import com.brarelix.SystemOptimizer.thread.ThreadClearHistory;
import com.brarelix.SystemOptimizer.thread.ThreadReadHistory;
import com.brarelix.SystemOptimizer.tool.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class AccelerateHistoryActivity extends Activity implements
		OnClickListener {

	private TextView history_acceleration;
	private TextView history_memory;

	private Button btn_clear;
	private Button btn;
	private ListView list;

	private Dialog dialog;
	private MyAdapter adapter;

	private String history_acceleration_unit;
	private String history_memory_unit;
	private String history_memory_label;
	private String history_acceleration_label;
	private int accelerationNum;
	private int memoryNum;
	private LinkedList<AccelerationHistory> historyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		history_acceleration_unit = getString(R.string.history_acceleration_unit);
		history_memory_unit = getString(R.string.history_memory_unit);
		history_memory_label = getString(R.string.history_memory_label);
		history_acceleration_label = getString(R.string.history_acceleration_label);

		// Starts empty so the adapter shows zero rows until the read thread reports.
		historyList = new LinkedList<AccelerationHistory>();
		
		View view = findViewById(R.id.history_acceleration);
		if (view instanceof TextView) {
			history_acceleration = (TextView) view;
		}
		view = findViewById(R.id.history_memory);
		if (view instanceof TextView) {
			history_memory = (TextView) view;
		}
		view = findViewById(R.id.btn_clear);
		if (view instanceof Button) {
			btn_clear = (Button) view;
		}
		if (view instanceof Button) {
			btn = (Button) view;
		}
		view = findViewById(R.id.list);
		if (view instanceof ListView) {
			list = (ListView) view;
		}
		if (btn_clear != null) {
			btn_clear.setOnClickListener(this);
		}
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		if (list != null) {
			adapter = new MyAdapter();
			list.setAdapter(adapter);
		}
		// Called after the adapter is attached so the first result can refresh it.
		readHistory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs the read on a worker thread; its result comes back as message 1135 on viewHandler.
	 */
	private void readHistory() {
		new ThreadReadHistory(this, viewHandler).start();
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList != null ? historyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions out of range yield null, and getView then leaves the row's recycled text
			// unchanged.
			return (historyList != null
					&& position >= 0
					&& position < getCount()
					? historyList.get(position)
					: null
			);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row stores its ViewHolder as the tag, and a reused row
			// takes it back, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.history_line, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.memory = (TextView) convertView.findViewById(R.id.memory);
				holder.acceleration = (TextView) convertView.findViewById(R.id.acceleration);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AccelerationHistory history = (AccelerationHistory) getItem(position);
			if (history != null) {
				holder.time.setText(history.time);
				holder.memory.setText(
						Tools.string(
								history_memory_label,
								history.memory,
								history_memory_unit
						)
				);
				holder.acceleration.setText(
						Tools.string(
								history_acceleration_label + ":",
								history.acceleration,
								"个"
						)
				);
			}
			return convertView;
		}

	}

	public class ViewHolder {
		TextView time;
		TextView memory;
		TextView acceleration;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				// Any open dialog is dismissed before a new one is built, so repeated taps do not
				// stack dialogs. The dialog's ok and cancel views send their clicks back to this
				// same onClick.
				case R.id.btn_clear :
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = null;
					dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(R.layout.history_dialog);
					view = dialog.findViewById(R.id.ok);
					if (view != null) {
						view.setOnClickListener(this);
					}
					view = dialog.findViewById(R.id.cancel);
					if (view != null) {
						view.setOnClickListener(this);
					}
					dialog.show();
					break;
				case R.id.ok :
					if (dialog != null) {
						dialog.dismiss();
					}
					// Clearing runs on a worker thread; its completion arrives as message 1144.
					new ThreadClearHistory(this, viewHandler).start();
					break;
				case R.id.cancel :
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
			}
		}
	}

	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1135 :
					// Only a LinkedList payload is accepted. Its element type is checked through
					// the first element only. An empty list clears the history. A non-empty list
					// whose first item is of another type leaves the old entries in place, but the
					// totals are still recomputed.
					if (msg.obj != null && msg.obj instanceof LinkedList) {
						LinkedList<?> tempList = (LinkedList<?>) msg.obj;
						if (tempList != null && tempList.size() > 0) {
							if (tempList.get(0) instanceof AccelerationHistory) {
								@SuppressWarnings("unchecked")
								LinkedList<AccelerationHistory> list = (LinkedList<AccelerationHistory>) tempList;
								if (historyList == null) {
									historyList = new LinkedList<AccelerationHistory>();
								}
								historyList.clear();
								historyList.addAll(list);
							}
						} else {
							if (historyList == null) {
								historyList = new LinkedList<AccelerationHistory>();
							}
							historyList.clear();
						}
						// For example, two records with memory 30 and 45 give accelerationNum 2
						// and memoryNum 75; null entries are skipped in the sum.
						accelerationNum = historyList.size();
						memoryNum = 0;
						for (AccelerationHistory item : historyList) {
							if (item != null) {
								memoryNum += item.memory;
							}
						}
						if (history_acceleration != null) {
							history_acceleration.setText(
									Tools.string(
											accelerationNum,
											history_acceleration_unit
									)
							);
						}
						if (history_memory != null) {
							history_memory.setText(
									Tools.string(
											memoryNum,
											history_memory_unit
									)
							);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 1144 :
					Toast.makeText(
							getApplicationContext(),
							R.string.history_clear_dialog_over,
							Toast.LENGTH_SHORT
					).show();
					// Reloads after clearing so the list and totals show what is stored now.
					readHistory();
					break;
			}
		}
	};

}
