/*
 * Runs a three-page screen inside a ScrollLayout: page 0 lists media counts, page 1 lists app
 * history entries, and page 2 lists private contacts. Three tab buttons and a blue underline
 * follow the current page. Helper objects registered with mHandler deliver their results as
 * messages: 10101 for media counts, 10104 for history and 21002 for contacts. The handler copies
 * each result into a list field and refreshes the matching adapter. The contacts page has an edit
 * mode, in which mIsEdit, mSelectedList and mSelectNum track a multi-selection that a confirm
 * dialog takes out of private state. Tapping a history row opens the system app-details screen and
 * prepares a floating hint; onPause adds the hint, and onResume or the handler's polling removes
 * it.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper;
import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.model.MediaHelper;
import com.brarelix.MobileAcceleration_V5.model.RecordManager;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.model.WebSearchModel;
import com.brarelix.MobileAcceleration_V5.model.WebSearchModel.HisDetail;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.RotateBar;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout.ScrollLayoutChange;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SecretActivity extends Activity implements OnClickListener ,ScrollLayoutChange,OnItemClickListener{
	private View move_view;
	private RelativeLayout rl_move_view;
    protected ScrollLayout  scrolllayout;
    protected ListView media_list;
    protected ListView hitsory_list;
    protected ListView friend_list;
    protected Button secret_sms_btn;
    protected Button secret_history_btn;
    protected Button secret_media_btn;
    protected TextView tv_noapp_lable1;
    protected TextView tv_noapp_lable2;
    /**
     * Left x of the tab that is currently selected. onViewChange uses it as the start of the next
     * underline animation and then overwrites it.
     */
    int startX;
    int endX;
    private int screenWidth;

    private FriendAdapter mFriendAdapter = null;
	private HistoryAdapter mHisAdapter = null;
	private AddressHelper mAdrHelper;
	private Dialog pbdialog;
	/**
	 * True while the contacts page is in multi-select mode. Rows, the edit button, the delete
	 * button and the select-all box all change with it.
	 */
	private boolean mIsEdit = false;
	/**
	 * Filled by message 21002. mSelectedList holds references to these same AdrItem objects, and
	 * each one carries its own mIsSelected flag.
	 */
	private List<AdrItem> mFriendList = null;
	private List<HisDetail> mHisList = null;
	/**
	 * Replaced by mMeHelper.getAllNum(). MeAdapter treats position 0 as pictures and position 1 as
	 * videos.
	 */
	private List<Integer> mMeList = null;
	private Button mFriendDeleteBtn;
	private RotateBar mLoadingView;
	private static final int REFRESH_FRIEND_LIST = 10102;
	/**
	 * Set when the contact list message arrives. onViewChange reads it to decide the spinner on
	 * page 2, as mGetAllFiles does for page 0.
	 */
	private boolean mGetAllSms = false;
	private boolean mGetAllFiles = false;
	private CheckBox mFriendSelect;
	private List<AdrItem> mSelectedList;
	private TextView mFriendEdit;
	private WebSearchModel mAppHelper;
	private MediaHelper mMeHelper;
	private View mGuideView;
	/**
	 * True from showClearGuider until the overlay is removed or cancelled. It stops a second
	 * overlay from being built and makes onPause schedule the show.
	 */
	private boolean mMakeGuideShow = false;
	/**
	 * Count of selected contacts. It is compared with mFriendList.size() to choose the select-all
	 * icon, and the increments and decrements keep it between 0 and that size.
	 */
	private int mSelectNum = 0;
	
	private TextView msgView;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private static final int HIDE_FLOAT_MSG = 210103;
	private static final int SHOW_FLOAT_MSG = 210104;
	private ProgressBar pb_move;
	private TextView mSmsMsgView;
	private MeAdapter mMeAdapter;
	
	/**
	 * Runs on the main thread. It takes messages from the helpers registered through registOb and
	 * messages the activity posts to itself.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Posted by the delete dialog. The edit button is hidden when no contacts remain.
			case REFRESH_FRIEND_LIST:
				if (mFriendList.size() > 0) {
					mFriendEdit.setVisibility(View.VISIBLE);
				} else {
					mFriendEdit.setVisibility(View.GONE);
				}
				mFriendAdapter.notifyDataSetChanged();
				break;
			case 21002: // 私密联系人列表已加载
				// The existing list object is kept and only its contents are replaced. A null obj
				// leaves the old entries in place, but the load is still marked complete and the
				// spinner is hidden.
				if (msg.obj != null) {
					mFriendList.clear();
					mFriendList.addAll((List<AdrItem>) msg.obj);
					mFriendAdapter.notifyDataSetChanged();
				} 
				
				if (mFriendList.size() > 0) {
					mFriendEdit.setVisibility(View.VISIBLE);
				} else {
					mFriendEdit.setVisibility(View.GONE);
				}
				mGetAllSms = true;
				mLoadingView.setVisibility(View.GONE);
				break; 
			case 10104: // 历史记录已刷新
				// The field is pointed at the helper's list. The adapter reads the field, so a
				// notify is enough; the null check covers messages that arrive before init creates
				// the adapter.
				mHisList = mAppHelper.getHisList();
				if (mHisAdapter != null) {
					mHisAdapter.notifyDataSetChanged();
				}
				break;
			case 10101: // 媒体文件统计已完成
				mGetAllFiles = true;
				// The spinner is hidden here whichever page is showing.
				mLoadingView.setVisibility(View.INVISIBLE);
				mMeList = mMeHelper.getAllNum();
				if (mMeAdapter != null) {
					mMeAdapter.notifyDataSetChanged();
				}
				break;
			case HIDE_FLOAT_MSG:
				// msgView is set to null after removal, so a repeated HIDE does nothing.
				if (wm != null && msgView != null) {
					wm.removeView(msgView);
					msgView = null;
				}
				break;
			case SHOW_FLOAT_MSG:
				if (wm != null && msgView != null) {
					// After the overlay is added, polling starts with what 0, which falls through
					// to the default case.
					wm.addView(msgView, wmParams);
					sendEmptyMessage(0);
				}
				break;
			default:
				// Polling: while the guide is showing and WorkService.mAtHomePage is false, the
				// handler reposts itself every 100 ms. Once the flag is true it hides the overlay,
				// so the hint lasts until that flag turns true.
				if (WorkService.mAtHomePage) {
					if (mMakeGuideShow) {
						mHandler.sendEmptyMessage(HIDE_FLOAT_MSG);
						mMakeGuideShow = false;
					}
				} else {
					if (mMakeGuideShow) {
						sendEmptyMessageDelayed(0, 100);
					}
				}
				break;
			}
		}
	};

	/**
	 * Loaded in onCreate before init runs, because init paints the underline with mBlue.
	 */
	private int mBlue = 0;
	private int mGray = 0;
	private int mWhite = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. requestWindowFeature must come before
		// setContentView, and setFeatureInt only after it.
		super.setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.secret_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		
		mBlue = getResources().getColor(R.color.color_result_blue);
		mGray = getResources().getColor(R.color.color_gray_label);
		mWhite = getResources().getColor(R.color.color_result_white);
		Tools.saveSprBoolean(this,"receive message",false);
		
		MobclickAgent.onEvent(getApplicationContext(), "secretmanagementopen");	
		mAdrHelper = AddressHelper.getInstance(this);
		mFriendList = new ArrayList<AdrItem>();
		mSelectedList = new ArrayList<AdrItem>();

		mAppHelper = new WebSearchModel(this);
		// The handler is registered before refreshHisList and refreshData are called at the end of
		// onCreate, so their results reach it.
		mAppHelper.registOb(mHandler);
		
		mMeHelper = MediaHelper.getInstance(this);
		mMeHelper.registOb(mHandler);

		View btn_back = this.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				SecretActivity.this.finish();
			}
		});
		
		mFriendEdit = (TextView) findViewById(R.id.btn_secret_edit);
		mFriendEdit.setText(R.string.person_edit_btn);
		mFriendEdit.setBackgroundResource(R.drawable.btn_secret_edit_gray);
		mFriendEdit.setPadding(25, 15, 25, 17);
		mFriendEdit.setOnClickListener(this);
		
		TextView tv_title =  (TextView)findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.secrectmanager));
		
		pbdialog = new Dialog(this);
		pbdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
			 
		});
        pbdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pbdialog.getWindow().getDecorView().setBackgroundDrawable(null);
		pbdialog.setContentView(R.layout.progressdialog);
		pb_move = (ProgressBar) pbdialog.findViewById(R.id.pb_move);
		
		View btn_dialog_cancel=pbdialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (pbdialog!=null) {
					pbdialog.cancel();
				}
	            
			}
	});
		
		// init creates the adapters and the loading view. Message 21002 uses mFriendAdapter and
		// mLoadingView without null checks, and mAdrHelper only registers in onStart, which comes
		// after this.
		init();

		mAppHelper.refreshHisList();
		mMeHelper.refreshData();

	}
	
	/**
	 * The order of the addView calls sets the page indices: media list is 0, history list is 1 and
	 * contacts layout is 2. onClick, onViewChange and onItemClick all depend on that mapping.
	 */
	private void init(){
		 screenWidth = getResources().getDisplayMetrics().widthPixels;
		 rl_move_view = (RelativeLayout) findViewById(R.id.secret_remove_view);
		 move_view = new View(this);
		 move_view.setBackgroundColor(mBlue);
		 // The underline is one third of the screen width and 10 px tall; on a 1080 px wide screen
		 // it is 360 px. It is anchored at left 0, so it only moves through animation.
		 RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth / 3,10);
		 param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		 rl_move_view.addView(move_view,param);
		 
		 View tempView = findViewById(R.id.secret_sms_btn);
 		 if (tempView != null && tempView instanceof Button) {
 			secret_sms_btn = (Button) tempView;
  			secret_sms_btn.setOnClickListener(this);
 		 }
 		 tempView = findViewById(R.id.secret_history_btn);
 		 if (tempView != null && tempView instanceof Button) {
 			secret_history_btn = (Button) tempView;
  			secret_history_btn.setOnClickListener(this);
 		 }
 		 tempView = findViewById(R.id.secret_media_btn);
 		 if (tempView != null && tempView instanceof Button) {
 			secret_media_btn = (Button) tempView;
  			secret_media_btn.setOnClickListener(this);
 		 }
		 tempView = findViewById(R.id.secret_scrolllayout);
		 if (tempView != null && tempView instanceof ScrollLayout) {
			 scrolllayout = (ScrollLayout) tempView;
			 scrolllayout.setOnViewChangeListener(this);
		 }
		 
		 ListView temp = new ListView(this);
		 // A new ListView is never null, so only scrolllayout decides whether the page is added.
		 if (temp != null && scrolllayout != null) {
			 temp.setCacheColorHint(Color.parseColor("#00000000"));
			 temp.setDivider(getResources().getDrawable(R.drawable.software_manage_topline));
			 temp.setDividerHeight(1);
			 temp.setDuplicateParentStateEnabled(true);
			 temp.setOnItemClickListener(this);
			 scrolllayout.addView(temp);
			 mMeAdapter = new MeAdapter();
			 temp.setAdapter(mMeAdapter);
		 }
		 
		 temp = new ListView(this);
		 temp.setBackgroundResource(R.color.color_secret_bg);
		 if (temp != null && scrolllayout != null) {
			 temp.setCacheColorHint(Color.parseColor("#00000000"));
			 temp.setDivider(getResources().getDrawable(R.drawable.software_manage_topline));
			 temp.setDividerHeight(2);
			 temp.setDuplicateParentStateEnabled(true);
			 temp.setOnItemClickListener(this);
			 scrolllayout.addView(temp);
			 mHisAdapter = new HistoryAdapter();
			 temp.setAdapter(mHisAdapter);
		 }
		 
		 View friendView = getLayoutInflater().inflate(R.layout.secret_friend_list, null);
		 if (friendView != null && scrolllayout != null) {
			 scrolllayout.addView(friendView);
			 
			 tempView = friendView.findViewById(R.id.secret_friend_list);
			 if (tempView != null && tempView instanceof ListView) {
				 friend_list = (ListView)tempView;
				 mFriendAdapter = new FriendAdapter();
				 friend_list.setAdapter(mFriendAdapter);
			 }
			 tempView = friendView.findViewById(R.id.secret_friend_delete_btn);
			 if (tempView != null && tempView instanceof Button) {
				 mFriendDeleteBtn = (Button)tempView;
				 mFriendDeleteBtn.setOnClickListener(this);
			 }
			 // This is the select-all box. It stays invisible until edit mode is entered.
			 mFriendSelect = (CheckBox) friendView.findViewById(R.id.secret_friend_delete_select);
			 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
			 mFriendSelect.setVisibility(View.INVISIBLE);
			 
			 mGuideView = friendView.findViewById(R.id.secret_friend_guide);
			 mGuideView.setVisibility(View.VISIBLE);
			 
			 mFriendSelect.setOnClickListener(new OnClickListener() {
				 public void onClick(View view) {
			    	 // Toggle all. If some contacts are unselected, every item is marked and added
			    	 // once. Otherwise every item is cleared and removed. Example: with 3 contacts
			    	 // and 1 selected, a click selects all 3 and sets mSelectNum to 3; a second
			    	 // click sets it to 0.
			    	 if (mSelectNum < mFriendList.size()) {
			    		 for (AdrItem temp : mFriendList) {
			    			 temp.mIsSelected = true;
			    			 if (!mSelectedList.contains(temp)) {
			    				 mSelectedList.add(temp);
			    			 }
			    		 }
			    		 mSelectNum = mFriendList.size();
			    		 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
			    	 } else {
			    		 for (AdrItem temp : mFriendList) {
			    			 temp.mIsSelected = false; 
			    			 if (mSelectedList.contains(temp)) {
			    				 mSelectedList.remove(temp);
			    			 }
			    		 }
			    		 mSelectNum = 0;
			    		 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
			    	 }
			    	 mFriendAdapter.notifyDataSetChanged();
			     }
			});
		 }
		 
		 mLoadingView = (RotateBar) findViewById(R.id.secret_loading_progressBar);
		 mSmsMsgView = (TextView) findViewById(R.id.sms_no_p);
		 // The spinner starts visible unless contacts have already loaded.
		 if (!mGetAllSms) {
			 mLoadingView.setVisibility(View.VISIBLE);
		 } else {
			 mLoadingView.setVisibility(View.INVISIBLE);
		 }
		 
		 if (scrolllayout != null) {
			 scrolllayout.snapToScreen(0);
		 }
	}
	
	public void onClick(View view) {
		if(view==null){
			return;
		}
		switch (view.getId()){
		// Leaving edit mode clears the flag on every selected item and empties mSelectedList.
		// Entering it only changes labels and shows the select-all box; the rows redraw through
		// the notify below.
		case R.id.btn_secret_edit:
			if (mIsEdit) {
				mIsEdit = false;
				for (AdrItem temp : mSelectedList) {
					temp.mIsSelected = false;
				}
				mSelectedList.clear();
				mFriendEdit.setText(R.string.person_edit_btn);
				mFriendEdit.setBackgroundResource(R.drawable.btn_secret_edit_gray);
				mFriendEdit.setTextColor(mGray);
				mFriendEdit.setPadding(25, 15, 25, 17);
				mFriendDeleteBtn.setText(R.string.secret_add_hide);				
				
				mSelectNum = 0;
				mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
				mFriendSelect.setVisibility(View.INVISIBLE);
				
			} else {
				mIsEdit = true;
				mFriendDeleteBtn.setText(R.string.secret_cancel_hide);
				mFriendEdit.setText(R.string.person_cancel_btn);
				mFriendEdit.setTextColor(mWhite);
				mFriendEdit.setBackgroundResource(R.drawable.btn_secret_edit_blue);
				mFriendSelect.setVisibility(View.VISIBLE);
				mFriendEdit.setPadding(25, 15, 25, 17);
				
			}
			mFriendAdapter.notifyDataSetChanged();
			break;
		case R.id.secret_friend_delete_btn:
			MobclickAgent.onEvent(getApplicationContext(), "Add Private Friends");
			// The same button has two jobs: outside edit mode it opens the search screen, and
			// inside it confirms removal. An empty selection only shows a toast.
			if (mIsEdit) {
				if (mSelectedList.size() > 0) {
					showDialog();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.person_delete_friend_null), Toast.LENGTH_SHORT).show();
				}
			} else {
                Intent i = new Intent(this, SecretSearchActivity.class);
                this.startActivity(i);
			}
			break;
		case R.id.secret_media_btn:
			// Each tab snaps to its page: media to 0, history to 1, contacts to 2.
			if(scrolllayout!=null)scrolllayout.snapToScreen(0);
			break;
		case R.id.secret_history_btn:
			if(scrolllayout!=null)scrolllayout.snapToScreen(1);
			break;
		case R.id.secret_sms_btn:
			if(scrolllayout!=null)scrolllayout.snapToScreen(2);
			break;
		}
	}
	 

	/**
	 * TranslateAnimation offsets are relative to the view's laid-out position. Because the
	 * underline sits at x 0, the values passed in are the absolute tab positions. setFillAfter
	 * keeps the bar at its end point for 180 ms and after.
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		// 平移动画
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(180);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	/**
	 * Called by ScrollLayout when the page changes. It recolors the tabs, animates the underline
	 * from the previous tab's left to the new one, and stores that left in startX. Example: from
	 * media at left 0 to contacts at left 720, the bar slides from 0 to 720.
	 */
	public void onViewChange(int curScreen) {
		switch(curScreen){
		case 0:
			moveFrontBg(move_view, startX, secret_media_btn.getLeft(), 0, 0);
			if (secret_sms_btn != null) {
				secret_sms_btn.setTextColor(mGray);
			}
			if (secret_history_btn != null) {
				secret_history_btn.setTextColor(mGray);
			}
			if (secret_media_btn != null) {
				secret_media_btn.setTextColor(mBlue);
			}
			startX = secret_media_btn.getLeft();
			if (!mGetAllFiles) {
				mLoadingView.setVisibility(View.VISIBLE);
			} else {
				 mLoadingView.setVisibility(View.INVISIBLE);
			}
		break;
		case 1:
			moveFrontBg(move_view, startX, secret_history_btn.getLeft(), 0, 0);
			if (secret_sms_btn != null) {
				secret_sms_btn.setTextColor(mGray);
			}
			if (secret_history_btn != null) {
				secret_history_btn.setTextColor(mBlue);
			}
			if (secret_media_btn != null) {
				secret_media_btn.setTextColor(mGray);
			}
			startX = secret_history_btn.getLeft();
			mLoadingView.setVisibility(View.INVISIBLE);
			// The edit button is hidden on the history page. Page 2 shows it again only if
			// contacts exist.
			mFriendEdit.setVisibility(View.GONE);
		break;
		case 2:
			moveFrontBg(move_view, startX, secret_sms_btn.getLeft(), 0, 0);
			if (secret_sms_btn != null) {
				secret_sms_btn.setTextColor(mBlue);
			}
			if (secret_history_btn != null) {
				secret_history_btn.setTextColor(mGray);
			}
			if (secret_media_btn != null) {
				secret_media_btn.setTextColor(mGray);
			}
			startX = secret_sms_btn.getLeft();
			if (!mGetAllSms) {
				mLoadingView.setVisibility(View.VISIBLE);
			} else {
				mLoadingView.setVisibility(View.INVISIBLE);
			}
			if (mFriendList.size() > 0) {
				mFriendEdit.setVisibility(View.VISIBLE);
			} else {
				mFriendEdit.setVisibility(View.GONE);
			}
		break;
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        
        // This helper is registered on every start and unregistered only in onDestroy.
        mAdrHelper.registOb(mHandler);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        mFriendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
       
        mAdrHelper.getSelectedList();
        // Returning within one second of pausing: SHOW is still pending, so it is cancelled and
        // the never-added view is dropped. Otherwise the overlay is already on screen, and HIDE
        // removes it.
        if (mMakeGuideShow) {
			if (mHandler.hasMessages(SHOW_FLOAT_MSG)) {
				mHandler.removeMessages(SHOW_FLOAT_MSG);
				msgView = null;
			} else {
				mHandler.sendEmptyMessage(HIDE_FLOAT_MSG);
			}
			mMakeGuideShow = false;
		}
    }

    @Override
	protected void onPause() {
		super.onPause();
		if (mMakeGuideShow) {
			// The hint appears one second after the activity leaves the foreground, for example
			// once the app-details screen has opened.
			mHandler.sendEmptyMessageDelayed(SHOW_FLOAT_MSG, 1 * 1000);
		}
	}
    
    @Override
    protected void onStop() {
        super.onStop(); 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mAppHelper != null) {
			mAppHelper.clearData();
			mAppHelper = null;
		}
        // Removes the overlay, which would otherwise outlive the activity.
        if (mMakeGuideShow) {
			mHandler.sendEmptyMessage(HIDE_FLOAT_MSG);
			mMakeGuideShow = false;
		}
        if (mAdrHelper != null) {
        	mAdrHelper.unregistOb(mHandler);
        	mAdrHelper = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyDown(keyCode, event);

        return ret;
    }
    
    /**
     * Binds rows from mFriendList. Click listeners are attached again on every bind, so recycled
     * rows always act on their current AdrItem.
     */
    private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFriendList != null ? mFriendList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			final AdrItem adr = mFriendList.get(position);
			Holder views = null;
			if (view != null) {
				views = (Holder) view.getTag();
			} else {
				view = getLayoutInflater().inflate(R.layout.secret_friend_item, null);
				views = new Holder();
				views.Label = (TextView) view.findViewById(R.id.item_friend_name);
				views.Select = (CheckBox) view.findViewById(R.id.item_friend_select);
				views.Sms = (TextView) view.findViewById(R.id.item_msg_sms);
				views.Rec = (TextView) view.findViewById(R.id.item_msg_rec);
				views.Go = view.findViewById(R.id.item_friend_go);
				
				view.setTag(views);
			}
			views.Label.setText(adr.mName);
			// Tapping the name opens the contact's details even in edit mode.
			views.Label.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Intent i = new Intent(SecretActivity.this, PersonalActivity.class);
					i.putExtra("show id", adr.mAId);
					SecretActivity.this.startActivity(i);
				}
			});
			view.setOnClickListener(new OnClickListener() {
		         public void onClick(View view) {
		        	 // In edit mode a row tap toggles selection in the same way as its checkbox.
		        	 // The count changes only when the list membership actually changes.
		        	 if (mIsEdit) {
		        		 if (adr.mIsSelected) {
		        			 adr.mIsSelected = false; 
		        			 if (mSelectedList.contains(adr)) {
			        			 mSelectedList.remove(adr);
			        			 if (mSelectNum > 0) {
			        				 mSelectNum--;
			        			 }
			        		 }
		        		 } else {
		        			 adr.mIsSelected = true;
		        			 if (!mSelectedList.contains(adr)) {
		        				 mSelectedList.add(adr);
		        				 if (mSelectNum < mFriendList.size()) {
		        					 mSelectNum++; 
		        				 }
		        			 }
		        		 }	
		        		 if (mSelectNum == mFriendList.size()) {
		        			 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
		        		 } else {
		        			 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
		        		 }
		        		 
		        		 notifyDataSetChanged();
		        	 } else {
		        		 Intent i = new Intent(SecretActivity.this, PersonalActivity.class);
		        		 i.putExtra("show id", adr.mAId);
	        			 // The "from noti" extra is set to false only when there are no new SMS
	        			 // but there are new records.
	        			 if (adr.mNewSms == 0 && adr.mNewRec > 0) {
	        				 i.putExtra("from noti", false);
	        			 }
		        		 SecretActivity.this.startActivity(i);
		        	 }
		         }
		    });
			// Edit mode shows the checkbox and hides the arrow and the counters. Browse mode shows
			// each counter only when it is above 0.
			if (mIsEdit) {
				views.Select.setVisibility(View.VISIBLE);
				if (adr.mIsSelected) {
					views.Select.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
				} else {
					views.Select.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
				}
				views.Go.setVisibility(View.GONE);
				views.Sms.setVisibility(View.GONE);
				views.Rec.setVisibility(View.GONE);
			} else {
				views.Select.setVisibility(View.GONE);
				views.Go.setVisibility(View.VISIBLE);
				if (adr.mNewSms > 0) {
					views.Sms.setVisibility(View.VISIBLE);
					// The count is appended to the label string; for example, 3 new messages show
					// the label followed by 3.
					views.Sms.setText(getString(R.string.secret_new_sms) + adr.mNewSms);	
				} else {
					views.Sms.setVisibility(View.GONE);
				}
				if (adr.mNewRec > 0) {
					views.Rec.setVisibility(View.VISIBLE);
					views.Rec.setText(getString(R.string.secret_new_rec) + adr.mNewRec);
				} else {
					views.Rec.setVisibility(View.GONE);
				}
			}
			// This repeats the row toggle, so tapping the checkbox and tapping the row give the
			// same result.
			views.Select.setOnClickListener(new OnClickListener() {
		         public void onClick(View view) {
		 			if (adr.mIsSelected) {
		       			 adr.mIsSelected = false; 
		       			 if (mSelectedList.contains(adr)) {
			        			 mSelectedList.remove(adr);
			        			 if (mSelectNum > 0) {
			        				 mSelectNum--;
			        			 }
			        		 }
		       		 } else {
		       			 adr.mIsSelected = true;
		       			 if (!mSelectedList.contains(adr)) {
		       				 mSelectedList.add(adr);
		       				 if (mSelectNum < mFriendList.size()) {
		       					 mSelectNum++;
		       				 }
		       			 }
		       		 }	
		       		 if (mSelectNum == mFriendList.size()) {
		       			 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
		       		 } else {
		       			 mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
		       		 }
		       		 
		       		 notifyDataSetChanged();
		         }
		    });
			return view;
		}
		
		private class Holder {
			TextView Label;
			TextView Sms;
			TextView Rec;
			CheckBox Select;
			View Go;
		}
	}
    
    private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHisList != null ? mHisList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			HisDetail h = mHisList.get(position);
			Holder views = null;
			if (view != null) {
				views = (Holder) view.getTag();
			} else {
				view = getLayoutInflater().inflate(R.layout.secret_his_item, null);
				views = new Holder();
				views.Icon = (ImageView) view.findViewById(R.id.item_his_icon);
				views.Label = (TextView) view.findViewById(R.id.item_his_label);
				views.Content = (TextView) view.findViewById(R.id.item_his_content);
				view.setTag(views);
			}
			views.Icon.setImageDrawable(h.mIcon);
			views.Label.setText(h.mName);
			// mType 2 is labelled as a search, 1 as an account, and any other value as the
			// browser.
			switch (h.mType) {
			case 2:
				views.Content.setText(R.string.secret_history_search);
				break;
			case 1:
				views.Content.setText(R.string.secret_history_account);
				break;
			default:
				views.Content.setText(R.string.secret_history_browser);
				break;
			}
			return view;
		}
		
		private class Holder {
			ImageView Icon;
			TextView Label;
			TextView Content;
		}
	}
    
    /**
     * Two rows at most carry a meaning: position 0 for pictures and position 1 for videos. Any
     * further position would keep the icon and label of the recycled row.
     */
    private class MeAdapter extends BaseAdapter {
    	
		@Override
		public int getCount() {
			return mMeList != null ? mMeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			int num = mMeList.get(position);
			Holder views = null;
			if (view != null) {
				views = (Holder) view.getTag();
			} else {
				view = getLayoutInflater().inflate(R.layout.secret_his_item, null);
				views = new Holder();
				views.Icon = (ImageView) view.findViewById(R.id.item_his_icon);
				views.Label = (TextView) view.findViewById(R.id.item_his_label);
				views.Content = (TextView) view.findViewById(R.id.item_his_content);
				views.Go = view.findViewById(R.id.item_his_go);
				view.setTag(views);
			}
			switch (position) {
			case 0:
				views.Icon.setImageResource(R.drawable.media_pic_icon);
				// The count is shown in parentheses; for example, 5 pictures shows the label
				// followed by (5).
				views.Label.setText(getString(R.string.media_pic_list) + "(" + num + ")");
				break;
			case 1:
				views.Icon.setImageResource(R.drawable.media_aud_icon);
				views.Label.setText(getString(R.string.media_video_list) + "(" + num + ")");
				break;
			}
			views.Content.setVisibility(View.GONE);
			// The arrow shows only when the count is above 0, the same condition onItemClick
			// checks before opening MediaActivity.
			if (num > 0) {
				views.Go.setVisibility(View.VISIBLE);
			} else {
				views.Go.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
		private class Holder {
			ImageView Icon;
			TextView Label;
			TextView Content;
			View Go;
		}
	}
    	
	
    
    /**
     * Confirmation for taking the selected contacts out of private state. Cancel only closes the
     * dialog.
     */
    private void showDialog() {
    	final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);
        dialog.setContentView(R.layout.secret_delete_dialog);
        TextView msg  = (TextView)dialog.findViewById(R.id.secret_dialog_msg);
        View btn_dialog_ok = dialog.findViewById(R.id.btn_secret_dialog_ok);
        View btn_dialog_cancel = dialog.findViewById(R.id.btn_secret_dialog_cancel);

        msg.setText("确定取消私密状态？");
        btn_dialog_ok.setOnClickListener(new
                         OnClickListener() {
                         	public void onClick(View v) {
                         		mAdrHelper.deleteAdr(mSelectedList);
                         		// The message is handled after this click returns. By then the
                         		// loop below has already removed the items, so the refresh sees
                         		// the shorter list.
                         		mHandler.sendEmptyMessage(REFRESH_FRIEND_LIST);
                         		// 恢复所选联系人的短信与通话记录
                          	    SmsMng.getInstance(SecretActivity.this).showPerson(mSelectedList);
                          	    RecordManager.getInstance(SecretActivity.this).showPerson(mSelectedList);
                         		for (AdrItem temp : mSelectedList) {
                         			if (mFriendList.contains(temp)) {
                         				mFriendList.remove(temp);
                         			}
                         		}
                         		mSelectedList.clear();
                 				mFriendEdit.setText(R.string.person_edit_btn);
                 				mFriendEdit.setBackgroundResource(R.drawable.btn_secret_edit_gray);
                 				mFriendEdit.setPadding(25, 15, 25, 17);
                 				mFriendEdit.setTextColor(mGray);
                 				mFriendSelect.setVisibility(View.INVISIBLE);
                 				mFriendSelect.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                 				mIsEdit = false;
                 				mFriendDeleteBtn.setText(R.string.secret_add_hide);
                 				mGuideView.setVisibility(View.VISIBLE);
                 				mFriendAdapter.notifyDataSetChanged();
                         		dialog.dismiss();
                                
                         	}
                         });
        btn_dialog_cancel.setOnClickListener (new
                         OnClickListener() {
                         	public void onClick(View v) {
                         		dialog.dismiss();
                         	}
                         });
        dialog.show();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The current page decides which list was tapped, since media and history share this
		// listener.
		int num = scrolllayout.getCurScreen();
		if (num == 1) {
			// Guards against a position that is stale after the history list has been replaced.
			if (position < mHisList.size()) {
	    		HisDetail h = mHisList.get(position);
	    		String msg = String.format(getString(R.string.secret_history_guide), h.mName);
	    		switch (h.mType) {
				case 2:
					msg += getString(R.string.secret_history_search);
					break;
				case 1:
					msg += getString(R.string.secret_history_account);
					break;
				default:
					msg += getString(R.string.secret_history_browser);
					break;
				}
	    		// This only prepares the overlay. onPause adds it after the settings screen opens.
	    		showClearGuider(msg);
	    		Uri packageUri = Uri.parse("package:" + h.mPkgName); 
	    		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
	    		startActivity(i);
	    	}
		} else if (num == 0) {
			// Only a count above 0 opens MediaActivity. The "media type" extra equals the row
			// position.
			if (mMeList.get(position) > 0) {
				Intent me = new Intent(this, MediaActivity.class);
				switch (position) {
				case 0:
					me.putExtra("media type", 0);
					break;
				case 1:
					me.putExtra("media type", 1);
					break;
				}
				startActivity(me);
			}
		}
	}
	
	/**
	 * Builds the hint view and its window parameters just once while a guide is pending.
	 * TYPE_SYSTEM_ALERT places it above other apps at the top right. FLAG_NOT_FOCUSABLE together
	 * with FLAG_NOT_TOUCH_MODAL lets input pass to the windows beneath.
	 */
	private void showClearGuider(String msg) {
		if (!mMakeGuideShow) {
			wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
			wmParams = new WindowManager.LayoutParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags =   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
							   |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT; 
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			msgView = new TextView(this);
			msgView.setLayoutParams(wmParams);
			msgView.setText(msg);
			msgView.setBackgroundResource(R.drawable.icon_clean);
			msgView.setTextColor(Color.parseColor("#ffffffff"));
			msgView.setPadding(24, 36, 24, 34);
			mMakeGuideShow = true;
		}
	}

}
