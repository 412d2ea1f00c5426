package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper;
import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出手机联系人（按姓名或其字母查找），将选中的设为私密联系人。
 */
public class SecretSearchActivity extends Activity implements OnClickListener, TextWatcher {
	private AddressHelper mAdrHelper;
	private List<AdrItem> mAllList = new ArrayList<AdrItem>();
	private List<AdrItem> mShowList = new ArrayList<AdrItem>();
	private SearchAdapter mAdapter;
	private EditText mSearch;
	private View mLoading;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == AddressHelper.GET_ADDRESS_END && msg.obj != null) {
				mAllList.clear();
				mAllList.addAll((List<AdrItem>) msg.obj);
				mLoading.setVisibility(View.GONE);
				filter();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.secret_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);

		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.secret_add_hide);

		mSearch = (EditText) findViewById(R.id.secret_search_text);
		mSearch.addTextChangedListener(this);
		mLoading = findViewById(R.id.secret_search_loading);
		mAdapter = new SearchAdapter();
		((ListView) findViewById(R.id.secret_search_list)).setAdapter(mAdapter);
		findViewById(R.id.secret_search_add).setOnClickListener(this);

		mAdrHelper = AddressHelper.getInstance(this);
		mAdrHelper.registOb(mHandler);
		mAdrHelper.getAllList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdrHelper.unregistOb(mHandler);
	}

	private void filter() {
		String s = mSearch.getText().toString().trim();
		mShowList.clear();
		for (AdrItem a : mAllList) {
			if (s.length() == 0 || a.equals(s)) {
				mShowList.add(a);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		List<AdrItem> l = new ArrayList<AdrItem>();
		for (AdrItem a : mAllList) {
			if (a.mIsSelected) {
				l.add(new AdrItem(a.mAId, a.mName, a.mSort));
			}
		}
		if (l.size() == 0) {
			Toast.makeText(this, R.string.secret_search_none, Toast.LENGTH_SHORT).show();
		} else {
			mAdrHelper.addSelectAdrs(l);
			finish();
		}
	}

	public void afterTextChanged(Editable s) {
		filter();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private class SearchAdapter extends BaseAdapter {

		public int getCount() {
			return mShowList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			final AdrItem adr = mShowList.get(position);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.secret_friend_item, null);
				view.findViewById(R.id.item_msg_sms).setVisibility(View.GONE);
				view.findViewById(R.id.item_msg_rec).setVisibility(View.GONE);
				view.findViewById(R.id.item_friend_go).setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.item_friend_name)).setText(adr.mName);
			CheckBox select = (CheckBox) view.findViewById(R.id.item_friend_select);
			select.setButtonDrawable(getResources().getDrawable(
					adr.mIsSelected ? R.drawable.check_selected : R.drawable.check_no_select));
			OnClickListener click = new OnClickListener() {
				public void onClick(View v) {
					adr.mIsSelected = !adr.mIsSelected;
					notifyDataSetChanged();
				}
			};
			view.setOnClickListener(click);
			select.setOnClickListener(click);
			return view;
		}
	}
}
