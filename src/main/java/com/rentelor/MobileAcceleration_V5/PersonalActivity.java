/*
 * Shows one contact's SMS conversation and call history on two swipeable pages, and lets the user
 * send an SMS, place a call, and pick entries to delete. onCreate resolves the contact from the
 * intent id, registers mHandler with SmsMng and RecordManager, and asks both for data. Results
 * come back as Handler messages whose arg2 must match the contact id; they fill mSmsList and
 * mRecList, and REFRESH messages then sort each list, update the tab counts and redraw the
 * adapters. Per-page edit flags and selection counters are shared by the row checkboxes, the
 * select-all boxes, the edit button and the delete dialog.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper;
import com.brarelix.MobileAcceleration_V5.model.RecordManager;
import com.brarelix.MobileAcceleration_V5.model.RecordManager.RecItem;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.model.SmsMng.SmsItem;
import com.brarelix.MobileAcceleration_V5.tool.TextFormatHelper;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.RotateBar;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonalActivity extends Activity implements View.OnClickListener, ScrollLayout.ScrollLayoutChange, AdapterView.OnItemClickListener {
   
    /**
     * Intent extra key holding the contact id as a long; a missing or zero id makes onCreate
     * finish at once.
     */
    public static final String ADDR_ID = "show id";
    /**
     * Intent extra key choosing the first page: true, the default, opens the SMS page and false
     * opens the call page.
     */
    public static final String FROM_NOTI_SMS = "from noti";
    /**
     * Handler message that re-sorts the SMS list, updates its tab count and edit-button state, and
     * redraws the SMS adapter.
     */
    private static final int REFRESH_SMS_LIST = 10102;
    /**
     * Handler message doing the same refresh for the call list.
     */
    private static final int REFRESH_REC_LIST = 10103;
    /**
     * Handler messages posted after a confirmed delete; each triggers another refresh and shows a
     * confirmation toast.
     */
    private static final int SHOW_DELETE_MSG = 210102;
    private static final int SHOW_DELETE_REC = 210103;

    /**
     * Contact id from the intent; incoming data messages are accepted only when their arg2 equals
     * it.
     */
    private long mID = 0;
    /**
     * Contact looked up by mID; null means the activity finishes in onCreate, so every later
     * method may assume it is set.
     */
    private AddressHelper.AdrItem mAdr;
    
    private Resources mRs;
    /**
     * Count of selected call records, kept between 0 and mRecList.size() by the row and select-all
     * handlers; showDialog refuses to open while it is 0.
     */
    private int mSelectRec = 0;
    /**
     * Same counter for SMS items; it drives the delete button label, e.g. three selected shows
     * mDeleteShow followed by "(3)".
     */
    private int mSelectSms = 0;
    /**
     * Per-page edit modes: when true the rows show checkboxes, and on the SMS page the delete bar
     * replaces the send bar.
     */
    private boolean mSmsEdit = false;
    private boolean mRecEdit = false;
    
    private CheckBox mSmsBox;
    private CheckBox mRecBox;

    private List<SmsItem> mSmsList = new ArrayList<SmsItem>();
    private List<RecItem> mRecList = new ArrayList<RecItem>();
    /**
     * Set once the full list message for SMS or calls arrives, even if it was for another contact;
     * until then the page shows its spinner instead of the empty-list text.
     */
    private boolean mGetAllSms = false;
    private boolean mGetAllRec = false;
    /**
     * Blocks a second send while one is pending; cleared only by the send-result handler message.
     */
    private boolean mSendingSms = false;
    
    private Button mSmsBtn;
    private Button mRecBtn;
    
    private TextView mEditBtn;
    
    private InputMethodManager mInput;
    
    private View mSmsView;
    private View mRecView;
    
    private View mSmsSendView;
    private View mSmsSendBtn;
    private EditText mSmsContent;
    private View mSmsSending;
    
    /**
     * Number used for sending and calling, resolved lazily on first use and then kept for the
     * activity's lifetime.
     */
    private String mPhone;
    
    /**
     * Prefix for the delete-button label, to which the selected count is appended in parentheses.
     */
    private String mDeleteShow;
    
    private TextView mSmsMsgView;
    private TextView mRecMsgView;
    
    private RotateBar mLoadingSms;
    private RotateBar mLoadingRec;
    
    private SmsMng mSmsHelper;
    private RecordManager mRecHelper;
    private BroadcastReceiver mSmsSendReceiver;
    
    protected ListView smsList;
    private ListView recList;
    private SmsAdapter mSmsAdapter;
    private RecAdapter mRecAdapter;
    
    protected Button media_show_btn;
    protected Button media_hide_btn;
    
    protected ScrollLayout scrolllayout;
    
    /**
     * Used to size the tab indicator to half the screen width.
     */
    private int screenWidth;
    private RelativeLayout rl_move_view;
    private View move_view;
    
    int endX;
    /**
     * Left edge the indicator was last animated to; each tab animation starts from here so it
     * continues from where the previous one ended.
     */
    int startX;
    
    private Dialog pbdialog;
    private ProgressBar pb_move;
    
    protected TextView tv_noapp_lable1;
    protected TextView tv_noapp_lable2;
    

    /**
     * Main-thread handler that receives data from the SMS and call-record helpers and runs all
     * list refreshes, so list changes and adapter notifications happen on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens the call page; posted with a delay from onCreate when the intent asked for
                // the call page.
                case 0:
                    scrolllayout.snapToScreen(1);
                    break;
                // Scrolls the SMS list to its end; posted 100 ms after a new SMS so the refresh
                // queued just before it runs first.
                case 1:
                    if (mSmsList.size() > 0) {
                        smsList.setSelection(mSmsList.size());
                    }
                    break;
                // Full SMS list: the spinner is hidden whatever the contact, but the list is
                // replaced only when the payload belongs to this contact.
                case 24020:
                    mGetAllSms = true;
                    mLoadingSms.setVisibility(View.INVISIBLE);
                    if (msg.obj != null && msg.arg2 == mID) {
                        mSmsList.clear();
                        mSmsList.addAll((List<SmsItem>)msg.obj);
                        if (mSmsList.size() == 0) {
                            mSmsMsgView.setVisibility(View.VISIBLE);
                        }
                        sendEmptyMessage(REFRESH_SMS_LIST);
                    }
                    break;
                // Single new SMS for this contact, appended and then resorted by the refresh that
                // follows.
                case 24021:
                    if (msg.obj != null && msg.arg2 == mID) {
                        mSmsList.add((SmsItem)msg.obj);
                        sendEmptyMessage(REFRESH_SMS_LIST);
                        sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                // Send result: arg1 -1 clears the typed text and 2 shows a failure toast; any
                // other value leaves the text. In every case sending is re-enabled and the
                // progress view is swapped back for the send button.
                case 24022:
                    switch (msg.arg1) {
                        case -1:
                            mSmsContent.setText("");
                            break;
                        case 2:
                            Toast.makeText(PersonalActivity.this, R.string.person_send_sms_fail, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    mSendingSms = false;
                    mSmsSendBtn.setVisibility(View.VISIBLE);
                    mSmsSending.setVisibility(View.INVISIBLE);
                    break;
                // Sets the SMS tab label to the text plus the count, for example "(4)" for four
                // items, and clears the contact's new-SMS counter. The edit button changes only
                // while the SMS page is showing. An empty list there also leaves edit mode and
                // brings the send bar back.
                case REFRESH_SMS_LIST:
                    int num0 = mSmsList.size();
                    mAdr.mNewSms = 0;
                    media_show_btn.setText("短信记录"+"("+num0+")");
                    if (num0 > 0) {
                        if (scrolllayout.getCurScreen() == 0)
                            mEditBtn.setVisibility(View.VISIBLE);
                        mSmsMsgView.setVisibility(View.INVISIBLE);
                    } else {
                        if (scrolllayout.getCurScreen() == 0) {
                            mEditBtn.setVisibility(View.INVISIBLE);
                            mSmsEdit = false;
                            mSmsView.setVisibility(View.GONE);
                            mSmsSendView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Sorts oldest first: for dates 5 and 3 compare returns 1, so 5 goes after 3.
                    // With the list stacked from the bottom, the newest message sits at the
                    // bottom.
                    Collections.sort(mSmsList, new Comparator<SmsItem>() {
                        @Override
                        public int compare(SmsItem object1, SmsItem object2) {
                            return (object2.mDate < object1.mDate ? 1 : (object1.mDate == object2.mDate ? 0 : -1));
                        }
                        
                    });
                    mSmsAdapter.notifyDataSetChanged();
                    break;
                // Same refresh for calls; an empty list on the call page leaves edit mode and
                // turns the delete button back into the call button.
                case REFRESH_REC_LIST:
                    int num1 = mRecList.size();
                    mAdr.mNewRec = 0;
                    if ( num1 > 0) {
                        if (scrolllayout.getCurScreen() == 1)
                            mEditBtn.setVisibility(View.VISIBLE);
                        mRecMsgView.setVisibility(View.INVISIBLE);
                    } else {
                        if (scrolllayout.getCurScreen() == 1) {
                            mEditBtn.setVisibility(View.INVISIBLE);
                            mRecEdit = false;
                            mRecBtn.setText(R.string.person_record_recall);
                            mRecBox.setVisibility(View.INVISIBLE);
                        }
                    }
                    media_hide_btn.setText("通话记录"+"("+num1+")");
                    // Sorts newest first: for dates 3 and 5 compare returns 1, so 3 goes after 5.
                    Collections.sort(mRecList, new Comparator<RecordManager.RecItem>() {
                        @Override
                        public int compare(RecordManager.RecItem object1, RecordManager.RecItem object2) {
                            return (object2.mDate > object1.mDate ? 1 : (object1.mDate == object2.mDate ? 0 : -1));
                        }
                    });
                    mRecAdapter.notifyDataSetChanged();
                    break;
                // Single new call record for this contact, inserted at the front, where the
                // newest-first sort keeps it.
                case 22021:
                    if (msg.obj != null && msg.arg2 == mID) {
                        mRecList.add(0, (RecordManager.RecItem)msg.obj);
                        sendEmptyMessage(REFRESH_REC_LIST);
                    }
                    break;
                // Full call list, handled like the full SMS list, except that an empty list does
                // not show the empty text here; onViewChange shows it when the page is entered.
                case 22020:
                    mGetAllRec = true;
                    mLoadingRec.setVisibility(View.INVISIBLE);
                    if (msg.obj != null && msg.arg2 == mID) {
                        mRecList.clear();
                        mRecList.addAll((List<RecordManager.RecItem>)msg.obj);
                        sendEmptyMessage(REFRESH_REC_LIST);
                    }
                    break;
                // Posts a second refresh, since the delete button already posted one.
                case SHOW_DELETE_MSG:
                    sendEmptyMessage(REFRESH_SMS_LIST);
                    Toast.makeText(PersonalActivity.this, "短信已删除", Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_DELETE_REC:
                    sendEmptyMessage(REFRESH_REC_LIST);
                    Toast.makeText(PersonalActivity.this, "通话记录已删除", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    
    /**
     * Colours loaded in onCreate before init runs; init uses mBlue for the indicator, so that
     * order matters.
     */
    private int mBlue = 0;
    private int mGray = 0;
    private int mWhite= 0;
    
    /**
     * Sets up the screen, wires both data helpers to mHandler, then requests the contact's SMS and
     * call data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and the custom title feature is requested before
        // setContentView, as Android requires.
        setTheme(R.style.title_bar);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        mID = getIntent().getLongExtra(ADDR_ID, 0);
        if (mID > 0) {
            mAdr = AddressHelper.getInstance(this).getSelectAdr(mID);
        }
        mInput=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Finishing here covers both a missing id and an unknown contact, so no view is built for
        // a null contact.
        if (mAdr == null) {
            finish();
            return;
        }
        boolean isSms = getIntent().getBooleanExtra(FROM_NOTI_SMS, true);
        mRs = getResources();
        mBlue = mRs.getColor(R.color.color_result_blue);
        mGray = mRs.getColor(R.color.color_gray_label);
        mWhite = getResources().getColor(R.color.color_result_white);
        mDeleteShow = getString(R.string.media_delete_btn);
        
        setContentView(R.layout.media_manager);
        // The custom title layout can only be set after setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
        // Records an analytics event with the Umeng SDK.
        MobclickAgent.onEvent(getApplicationContext(), "secretmanagementopen");
     // 注册
        mSmsHelper = SmsMng.getInstance(this);
        // The handler is registered before getSms and getRec below, so their results can reach it.
        mSmsHelper.registOb(mHandler);
        mRecHelper = RecordManager.getInstance(this);
        mRecHelper.registOb(mHandler);
        
        View btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivity.this.finish();
            }
        });
        
        mEditBtn = (TextView)findViewById(R.id.btn_secret_edit);
        mEditBtn.setText(R.string.person_edit_btn);
        mEditBtn.setOnClickListener(this);
        mEditBtn.setPadding(25, 14, 25, 15);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(mAdr.mName);
        tv_title.requestFocus();

        // Dialog with a progress bar and a cancel button; cancel only closes it.
        pbdialog = new Dialog(this);
        pbdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                
            }
        });
        pbdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pbdialog.getWindow().getDecorView().setBackgroundDrawable(null);
        pbdialog.setContentView(R.layout.progressdialog);
        pb_move = (ProgressBar)pbdialog.findViewById(R.id.pb_move);
        View btn_dialog_cancel = pbdialog.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pbdialog != null) {
                    pbdialog.cancel();
                }
            }
        });
        
        // init builds the pages, adapters and the views the handler touches, so it must run before
        // the data requests at the end of this method.
        init();

        if (scrolllayout != null) {
            if (isSms) {
                // SMS page is shown at once; otherwise message 0 switches to the call page after
                // 300 ms.
                scrolllayout.setToScreen(0);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
        // Writes false to the shared preference flag "receive message".
        Tools.saveSprBoolean(this, "receive message", false);
        mSmsHelper.getSms(mAdr);
        mRecHelper.getRec(mAdr);
    }

    /**
     * Builds the tab indicator and both tab buttons, then inflates both pages into the
     * ScrollLayout: the SMS page is added first and becomes screen 0, the call page last and
     * becomes screen 1. Each lookup is checked by type, and a page is built only when the layout
     * exists.
     */
    private void init() {
      screenWidth = getResources().getDisplayMetrics().widthPixels;
      rl_move_view = (RelativeLayout)findViewById(R.id.media_remove_view);
      move_view = new View(this);
      move_view.setBackgroundColor(mBlue);

      // Indicator bar half the screen wide and 10 px tall on the bottom edge, e.g. 540 px on a
      // 1080 px screen.
      RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(screenWidth/2  ,10);    
      param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);     
      rl_move_view.addView(move_view, param);
      View showBtnView = findViewById(R.id.media_show_btn);
      if (showBtnView != null && showBtnView instanceof Button) {
          media_show_btn = (Button) showBtnView;
          media_show_btn.setText(R.string.secret_person_sms);
          media_show_btn.setOnClickListener(this);
      }
      
      View hideBtnView = findViewById(R.id.media_hide_btn);
      if (hideBtnView != null && hideBtnView instanceof Button) {
          media_hide_btn = (Button) hideBtnView;
          media_hide_btn.setText(R.string.secret_person_rec);
          media_hide_btn.setOnClickListener(this);
      }

      View scrollLayoutView = findViewById(R.id.media_scrolllayout);
      if (scrollLayoutView != null && scrollLayoutView instanceof ScrollLayout) {
          scrolllayout = (ScrollLayout) scrollLayoutView;
          scrolllayout.setOnViewChangeListener(PersonalActivity.this);
      }

      // Both pages inflate the same layout, so they share view ids; each page's fields are looked
      // up within its own inflated root.
      View smsPage = getLayoutInflater().inflate(R.layout.secret_sms_list, null);
      if (smsPage != null && scrolllayout != null) {
          scrolllayout.addView(smsPage);
          View smsListView = smsPage.findViewById(R.id.person_sms_list);
          if (smsListView != null && smsListView instanceof ListView) {
              smsList = (ListView) smsListView;
              // Stacking from the bottom keeps the newest SMS, which the oldest-first sort puts
              // last, in view.
              smsList.setStackFromBottom(true);
              mSmsAdapter = new SmsAdapter();
              smsList.setAdapter(mSmsAdapter);
          }

         View smsDeleteBtnView = smsPage.findViewById(R.id.person_sms_delete_btn);
         if (smsDeleteBtnView != null && smsDeleteBtnView instanceof Button) {
             mSmsBtn = (Button) smsDeleteBtnView;
             mSmsBtn.setText(R.string.uninstall_delete_btn);
             mSmsBtn.setOnClickListener(this);
         }
         mSmsBox = (CheckBox)smsPage.findViewById(R.id.person_sms_delete_select);
         mSmsBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
         mSmsView = smsPage.findViewById(R.id.person_sms_delete_view);
         // Edit mode starts off, so the delete bar is hidden and the send bar shown.
         mSmsView.setVisibility(View.GONE);
         
         mSmsSendView = smsPage.findViewById(R.id.person_sms_send_view);
         mSmsSendView.setVisibility(View.VISIBLE);
         mSmsContent = (EditText)smsPage.findViewById(R.id.person_sms_send_text);
         mSmsSendBtn = smsPage.findViewById(R.id.person_sms_send_btn);
         mSmsSending = smsPage.findViewById(R.id.person_sms_sending);
         mSmsSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the number in this order: the cached mPhone; otherwise the address of
                // the first SMS in the list; otherwise the contact's first phone number, loading
                // the phone list once if it is null. Empty text or no number shows a toast instead
                // of sending.
                if (!mSendingSms) {
                    String content = mSmsContent.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(PersonalActivity.this.getApplicationContext(), 
                                mRs.getString(R.string.person_send_sms_null), Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(mPhone)) {
                            if (mSmsList.size() > 0) {
                                mPhone = mSmsList.get(0).mAddr;
                            } else {
                                if (mAdr.mPhones == null) 
                                    mAdr.mPhones = AddressHelper.getPhone(mID, PersonalActivity.this.getApplicationContext());
                                if (mAdr.mPhones != null && mAdr.mPhones.size() > 0) {
                                    mPhone = mAdr.mPhones.get(0);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(mPhone)) {
                            // Locks sending, hides the keyboard, and shows progress until the
                            // send-result message restores the button.
                            mSendingSms = true;
                            mSmsHelper.sendSms(mAdr.mAId, mPhone, content);
                            mInput.hideSoftInputFromWindow(mSmsContent.getWindowToken(), 0);
                            mSmsSendBtn.setVisibility(View.INVISIBLE);
                            mSmsSending.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(PersonalActivity.this, getString(R.string.person_sms_nophone), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                
            }
        });
         // Select-all toggle: when fewer than all are selected it selects every item, otherwise it
         // clears them all. The counter is set to match, e.g. size 5 gives "(5)".
         mSmsBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (mSelectSms < mSmsList.size()) {
                    for (SmsItem s : mSmsList) {
                        s.mIsSelected = true;
                    }
                    mSelectSms = mSmsList.size();
                    mSmsBtn.setText(mDeleteShow + "(" + mSelectSms + ")");
                    mSmsBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
                    
                } else {
                    for (SmsItem s : mSmsList) {
                        s.mIsSelected = false;
                    }
                    mSelectSms = 0;
                    mSmsBtn.setText(mDeleteShow);
                    mSmsBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                }
              mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
            }
        });

         mLoadingSms = (RotateBar)smsPage.findViewById(R.id.person_sms_progressBar);
         mSmsMsgView = (TextView)smsPage.findViewById(R.id.person_sms_p);
         mSmsMsgView.setText(R.string.secret_no_sms);
         // Chooses between spinner and empty text from the loading flag; the flag is false on
         // first build, so the spinner shows.
         if (!mGetAllSms) {
             mLoadingSms.setVisibility(View.VISIBLE);
             mSmsMsgView.setVisibility(View.INVISIBLE);
         } else {
             mLoadingSms.setVisibility(View.INVISIBLE);
             mSmsMsgView.setVisibility(View.VISIBLE);
         }
      }

      View recPage = getLayoutInflater().inflate(R.layout.secret_sms_list, null);
      if (recPage != null && scrolllayout != null) {
          // The call list is not stacked from the bottom, because its sort puts the newest record
          // first.
          View recListView = recPage.findViewById(R.id.person_sms_list);
          if (recListView != null && recListView instanceof ListView) {
              recList = (ListView) recListView;
              mRecAdapter = new RecAdapter();
              recList.setAdapter(mRecAdapter);
          }

         View recDeleteBtnView = recPage.findViewById(R.id.person_sms_delete_btn);
         mRecBox = (CheckBox)recPage.findViewById(R.id.person_sms_delete_select);

         if (recDeleteBtnView != null && recDeleteBtnView instanceof Button) {
             mRecBtn = (Button) recDeleteBtnView;
             // The call page starts outside edit mode, so its shared delete button starts as the
             // call button.
             if (mRecEdit) {
                 mRecBox.setVisibility(View.VISIBLE);
                 mRecBtn.setText(R.string.uninstall_delete_btn);
             } else {
                 mRecBox.setVisibility(View.INVISIBLE);
                 mRecBtn.setText(R.string.person_record_recall);
             }
             mRecBtn.setOnClickListener(this);
         }
         mRecBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
         mRecView = recPage.findViewById(R.id.person_sms_delete_view);
         

         // Select-all for call records, with the same rules as the SMS box; it redraws only the
         // call adapter.
         mRecBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (mSelectRec < mRecList.size()) {
                    for (RecItem s : mRecList) {
                        s.mIsSelected = true;
                    }
                    mSelectRec = mRecList.size();
                    mRecBtn.setText(mDeleteShow + "(" + mSelectRec + ")");
                    mRecBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
                    
                } else {
                    for (RecItem s : mRecList) {
                        s.mIsSelected = false;
                    }
                    mSelectRec = 0;
                    mRecBtn.setText(mDeleteShow);
                    mRecBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                }
              mRecAdapter.notifyDataSetChanged();
            }
        });
         
         mLoadingRec = (RotateBar)recPage.findViewById(R.id.person_sms_progressBar);
         mRecMsgView = (TextView)recPage.findViewById(R.id.person_sms_p);
         mRecMsgView.setText(R.string.secret_no_rec);
         if (!mGetAllRec) {
             mLoadingRec.setVisibility(View.VISIBLE);
             mRecMsgView.setVisibility(View.INVISIBLE);
         } else {
             mLoadingRec.setVisibility(View.INVISIBLE);
             mRecMsgView.setVisibility(View.VISIBLE);
         }
         // Added last so the call page is screen 1, the index that onClick, onViewChange and the
         // handler check.
         scrolllayout.addView(recPage);
      }
      View media_bottom = findViewById(R.id.media_bottom);
      media_bottom.setVisibility(View.GONE);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
    
    /**
     * Binds mSmsList rows, reusing a Holder stored in the view tag so recycled rows skip the
     * findViewById calls.
     */
    private class SmsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSmsList != null ? mSmsList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Read fresh for each bind and captured by the click listener below, so a recycled row
            // always toggles the item it now shows.
            final SmsItem mSms = mSmsList.get(position);
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.secret_sms_item, null);
                holder = new Holder();
                holder.SmsAdr = (TextView) convertView.findViewById(R.id.item_sms_adr);
                holder.Num = (TextView) convertView.findViewById(R.id.item_sms_num);
                holder.Content = (TextView) convertView.findViewById(R.id.item_sms_context);
                holder.Select = (CheckBox) convertView.findViewById(R.id.item_sms_select);
                holder.Open = convertView.findViewById(R.id.item_sms_open);
                holder.Date = (TextView) convertView.findViewById(R.id.item_sms_date);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // type 1: received message
            if (mSms.mType == 1) {
                holder.SmsAdr.setText(mAdr.mName + ":");
            } else {
                holder.SmsAdr.setText(getResources().getString(R.string.secret_sms_item_me));
            }
            holder.Num.setVisibility(View.GONE);
            holder.Content.setText(mSms.mBody);
            holder.Content.setSingleLine(false);
            // Checkboxes appear only in edit mode; their drawable comes from the item's
            // mIsSelected, so selection survives scrolling.
            if (mSmsEdit) {
                holder.Select.setVisibility(View.VISIBLE);
                if (mSms.mIsSelected) {
                    holder.Select.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
                } else {
                    holder.Select.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                }
            } else {
                holder.Select.setVisibility(View.GONE);
            }

            holder.Date.setText(TextFormatHelper.getRecordTime(mSms.mDate, mRs));

            // Toggles this item and moves the counter within 0..size. The select-all box is reset,
            // then marked again only when every item is selected: with 3 items, selecting the last
            // makes the count 3 and checks the box.
            holder.Select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSms.mIsSelected) {
                        mSms.mIsSelected = false;
                        if (mSelectSms > 0) mSelectSms--;
                    } else {
                        mSms.mIsSelected = true;
                        if (mSelectSms < mSmsList.size()) mSelectSms++;
                    }
                    mSmsBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                    if (mSelectSms > 0) {
                        mSmsBtn.setText(mDeleteShow + "(" + mSelectSms + ")");
                        if (mSelectSms == mSmsList.size()) {
                            mSmsBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
                        }
                    } else {
                        mSmsBtn.setText(mDeleteShow);
                    }                    
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class Holder {
            TextView SmsAdr;
            TextView Num;
            TextView Content;
            CheckBox Select;
            View Open;
            TextView Date;
        }

    }
    
    /**
     * Binds call-record rows with the same Holder reuse as the SMS adapter.
     */
    private class RecAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecList != null ? mRecList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecItem mRec = mRecList.get(position);
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.secret_rec_item, null);
                holder = new Holder();
                holder.Status = (TextView) convertView.findViewById(R.id.item_rec_status);
                holder.Duration = (TextView) convertView.findViewById(R.id.item_rec_time);

                holder.Select = (CheckBox) convertView.findViewById(R.id.item_rec_select);
                holder.Open = convertView.findViewById(R.id.item_rec_open);

                holder.Date = (TextView) convertView.findViewById(R.id.item_rec_date);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Colours are reset on every bind because a recycled row may still be red from an
            // earlier record.
            holder.Status.setTextColor(mRs.getColor(R.color.color_gray_content));
            holder.Date.setTextColor(mRs.getColor(R.color.color_secret_label));
            // Incoming and missed calls share the incoming label; a missed call, or an incoming
            // call with zero duration, is shown in red, so an incoming call of duration 0 turns
            // red too.
            if (mRec.mType == CallLog.Calls.INCOMING_TYPE
                    || mRec.mType == CallLog.Calls.MISSED_TYPE) {
                holder.Status.setText(mRs.getString(R.string.person_record_in));
                if (mRec.mType == CallLog.Calls.MISSED_TYPE || mRec.mDuration == 0) {
                    holder.Status.setTextColor(mRs.getColor(R.color.color_preson_red));
                    holder.Date.setTextColor(mRs.getColor(R.color.color_preson_red));
                }
            } else {
                holder.Status.setText(mRs.getString(R.string.person_record_out));
            }

            holder.Duration.setText(TextFormatHelper.getRecordDua(mRec.mDuration, mRs));

            if (mRecEdit) {
                holder.Select.setVisibility(View.VISIBLE);
                if (mRec.mIsSelected) {
                    holder.Select.setButtonDrawable(getResources().getDrawable(
                            R.drawable.check_selected));
                } else {
                    holder.Select.setButtonDrawable(getResources().getDrawable(
                            R.drawable.check_no_select));
                }
            } else {
                holder.Select.setVisibility(View.GONE);
            }

            holder.Date.setText(TextFormatHelper.getRecordTime(mRec.mDate, mRs));

            // Same selection counting as the SMS rows, applied to mSelectRec and the call page's
            // controls.
            holder.Select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRec.mIsSelected) {
                        mRec.mIsSelected = false;
                        if (mSelectRec > 0)
                            mSelectRec--;
                    } else {
                        mRec.mIsSelected = true;
                        if (mSelectRec < mRecList.size())
                            mSelectRec++;
                    }
                    mRecBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                    if (mSelectRec > 0) {
                        mRecBtn.setText(mDeleteShow + "(" + mSelectRec + ")");
                        if (mSelectRec == mRecList.size()) {
                            mRecBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
                        }
                    } else {
                        mRecBtn.setText(mDeleteShow);
                    }
                    notifyDataSetChanged();
                }
            });

            holder.Open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        private class Holder {
            TextView Status;
            TextView Duration;

            TextView Date;

            CheckBox Select;
            View Open;
        }
    }

    /**
     * Handles the two tab buttons, the shared delete/call button, and the edit toggle; each acts
     * on whichever page is currently showing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        
        switch (v.getId()) {
            case R.id.media_show_btn:
                if (scrolllayout != null) {
                    scrolllayout.snapToScreen(0);
                }
                break;
            case R.id.media_hide_btn:
                if (scrolllayout != null) {
                    scrolllayout.snapToScreen(1);
                }
                break;
            case R.id.person_sms_delete_btn:
                // on the call list outside edit mode this button places a call
                if (mRecEdit || scrolllayout.getCurScreen() != 1) {
                    showDialog();
                } else {
                    // Number order: cached mPhone, then the address of the first call record (the
                    // newest after sorting), then the contact's first phone number.
                    if (TextUtils.isEmpty(mPhone)) {
                        if (mRecList.size() > 0) {
                            mPhone = mRecList.get(0).mAddr;
                        } else {
                            if (mAdr.mPhones == null) 
                                mAdr.mPhones = AddressHelper.getPhone(mID, PersonalActivity.this.getApplicationContext());
                            if (mAdr.mPhones != null && mAdr.mPhones.size() > 0) {
                                mPhone = mAdr.mPhones.get(0);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(mPhone)) {
                        // ACTION_CALL dials directly, which needs the CALL_PHONE permission.
                        Intent inCall = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mPhone));  
                        startActivity(inCall);
                    } else {
                        Toast.makeText(PersonalActivity.this, getString(R.string.person_rec_nophone), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_secret_edit:
                // The two checks test the same screen and nothing between them changes it, so only
                // one page's edit mode flips per click.
                if (scrolllayout.getCurScreen() == 0) {
                    // Leaving SMS edit mode brings the send bar back; entering it shows the delete
                    // bar and turns the edit button into a blue cancel button.
                    if (mSmsEdit) {
                        mSmsEdit = false;
                        mSmsView.setVisibility(View.GONE);
                        mSmsSendView.setVisibility(View.VISIBLE);
                        mEditBtn.setText(R.string.person_edit_btn);
                        mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_gray);
                        mEditBtn.setTextColor(mGray);
                        mEditBtn.setPadding(25, 14, 25, 15);
                    } else {
                        mSmsEdit = true;
                        mSmsView.setVisibility(View.VISIBLE);
                        mSmsSendView.setVisibility(View.GONE);
                        mEditBtn.setText(R.string.person_cancel_btn);
                        mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_blue);
                        mEditBtn.setTextColor(mWhite);
                        mEditBtn.setPadding(25, 14, 25, 15);
                    }
                    mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
                }
                if (scrolllayout.getCurScreen() == 1) {
                    // Leaving call edit mode turns the delete button back into the call button and
                    // hides select-all; entering it does the reverse.
                    if (mRecEdit) {
                        mRecEdit = false;
                        mRecBtn.setText(R.string.person_record_recall);
                        mRecBox.setVisibility(View.INVISIBLE);
                        
                        mEditBtn.setText(R.string.person_edit_btn);
                        mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_gray);
                        mEditBtn.setTextColor(mGray);
                        mEditBtn.setPadding(25, 14, 25, 15);
                    } else {
                        mRecEdit = true;
                        mRecBtn.setText(R.string.media_delete_btn);
                        mRecBox.setVisibility(View.VISIBLE);
                        
                        mEditBtn.setText(R.string.person_cancel_btn);
                        mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_blue);
                        mEditBtn.setTextColor(mWhite);
                        mEditBtn.setPadding(25, 15, 25, 17);
                    }
                    mRecAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
    
    /**
     * Slides a view by translation over 180 ms; fillAfter keeps it at the end position, which is
     * why callers track that position in startX.
     */
    public static void moveFrontBg(View v ,int startX,int toX,int startY, int toY){
        TranslateAnimation anim = new TranslateAnimation(startX,toX,startY,toY);
        anim.setDuration(180);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }
    

    /**
     * Called when the ScrollLayout settles on a page: it slides the indicator, recolours the tabs,
     * and restores that page's spinner, empty text and edit state. For example, with the tabs at 0
     * and 540, moving to page 1 slides 0 to 540 and stores 540 in startX.
     */
    @Override
    public void onViewChange(int curScreen) {
        switch (curScreen) {
            case 0:
                moveFrontBg(move_view , startX ,0, 0, 0);
                if (media_show_btn != null) {
                    media_show_btn.setTextColor(mBlue);
                }
                if (media_hide_btn != null) {
                    media_hide_btn.setTextColor(mGray);
                }
                startX = media_show_btn.getLeft();
                
                if (!mGetAllSms) {
                    mLoadingSms.setVisibility(View.VISIBLE);
                } else {
                    mLoadingSms.setVisibility(View.INVISIBLE);
                }
                if (mSmsList.size() > 0) {
                    mSmsMsgView.setVisibility(View.INVISIBLE);
                    mEditBtn.setVisibility(View.VISIBLE);
                } else {
                    mEditBtn.setVisibility(View.INVISIBLE);
                    // Empty text appears only after loading has finished, so an empty list during
                    // loading shows just the spinner.
                    if (mGetAllSms) {
                        mSmsMsgView.setVisibility(View.VISIBLE);
                    }
                }
                
                if (mSmsEdit) {
                    mSmsView.setVisibility(View.VISIBLE);
                    mSmsSendView.setVisibility(View.GONE);
                    mEditBtn.setText(R.string.person_cancel_btn);
                    mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_blue);
                    mEditBtn.setTextColor(mWhite);
                    mEditBtn.setPadding(25, 14, 25, 15);
                } else {
                    mSmsView.setVisibility(View.GONE);
                    mSmsSendView.setVisibility(View.VISIBLE);
                    mEditBtn.setText(R.string.person_edit_btn);
                    mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_gray);
                    mEditBtn.setTextColor(mGray);
                    mEditBtn.setPadding(25, 14, 25, 15);
                }
                
                break;
            case 1:
                moveFrontBg(move_view , startX ,media_hide_btn.getLeft(), 0, 0);
                if (media_show_btn != null) {
                    media_show_btn.setTextColor(mGray);
                }
                if (media_hide_btn != null) {
                    media_hide_btn.setTextColor(mBlue);
                }
                startX = media_hide_btn.getLeft();
                if (!mGetAllRec) {
                    mLoadingRec.setVisibility(View.VISIBLE);
                } else {
                    mLoadingRec.setVisibility(View.INVISIBLE);
                }
                if (mRecList.size() > 0) {
                    mRecMsgView.setVisibility(View.INVISIBLE);
                    mEditBtn.setVisibility(View.VISIBLE);
                } else {
                    mEditBtn.setVisibility(View.INVISIBLE);
                    if (mGetAllRec) mRecMsgView.setVisibility(View.VISIBLE);
                }
                if (mRecEdit) {
                    mRecBox.setVisibility(View.VISIBLE);
                    mRecBtn.setText(R.string.uninstall_delete_btn);
                    
                    mEditBtn.setText(R.string.person_cancel_btn);
                    mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_blue);
                    mEditBtn.setTextColor(mWhite);
                    mEditBtn.setPadding(25, 14, 25, 15);
                } else {
                    mRecBox.setVisibility(View.INVISIBLE);
                    mRecBtn.setText(R.string.person_record_recall);
                    
                    mEditBtn.setText(R.string.person_edit_btn);
                    mEditBtn.setBackgroundResource(R.drawable.btn_secret_edit_gray);
                    mEditBtn.setTextColor(mGray);
                    mEditBtn.setPadding(25, 14, 25, 15);
                }
                
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Passes this contact to setSmsNoti while the screen is visible; onPause passes null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AddressHelper.getInstance(this).setSmsNoti(mAdr);
        // Registers the SmsMng.SmsSendOb receiver for SENT_SMS_ACTION once; onStop unregisters it
        // and clears the field, so the next resume registers it again.
        if (mSmsSendReceiver == null) {
            mSmsSendReceiver = new SmsMng.SmsSendOb();
            registerReceiver(mSmsSendReceiver, new IntentFilter(SmsMng.SENT_SMS_ACTION));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AddressHelper.getInstance(this).setSmsNoti(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSmsSendReceiver != null) {
            unregisterReceiver(mSmsSendReceiver);
            mSmsSendReceiver = null;
        }
    }

    /**
     * Detaches this activity's handler from both data helpers; RecordManager gets null in place of
     * the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 注销在短信和通话记录管理器上登记的观察者
        if (mSmsHelper != null) mSmsHelper.unregistOb();
        if (mRecHelper != null) mRecHelper.registOb(null);
        if (mSmsHelper != null) mSmsHelper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirms deletion on the current page; it refuses with a toast when nothing is selected
     * there. The page index is captured at open time, so OK acts on that page even if the user
     * swipes while the dialog is open.
     */
    private void showDialog() {
        final int viewcount = scrolllayout.getCurScreen();
        if(viewcount == 0 ){
            if (mSelectSms == 0) {
                Toast.makeText(getApplicationContext(), mRs.getString(R.string.person_delete_sms_null), Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            if (mSelectRec == 0) {
                Toast.makeText(getApplicationContext(), mRs.getString(R.string.person_delete_rec_null), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);
        dialog.setContentView(R.layout.secret_delete_dialog);
        TextView msg = (TextView) dialog.findViewById(R.id.secret_dialog_msg);
        View btn_dialog_ok = dialog.findViewById(R.id.btn_secret_dialog_ok);
        View btn_dialog_cancel = dialog.findViewById(R.id.btn_secret_dialog_cancel);
        
        if(viewcount == 0 ){
            // The confirmation text is formatted with the selected count.
            msg.setText(String.format(getString(R.string.person_delete_sms_conferm), mSelectSms));
        }else{
            msg.setText(String.format(getString(R.string.person_delete_rec_conferm), mSelectRec));
        }
        

        btn_dialog_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewcount == 0 ){
                    // The whole list is passed to the helper; each item carries its own
                    // mIsSelected flag. The counter and labels are then reset and the list
                    // refreshed before the toast message.
                    mSmsHelper.deleteSms(mSmsList);
                    mSmsBtn.setText(mDeleteShow);
                    mSelectSms = 0;
                    mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
                    mHandler.sendEmptyMessage(SHOW_DELETE_MSG);
                    mSmsBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                }else{
                    mRecHelper.deleteRec(mRecList);
                    mRecBtn.setText(mDeleteShow);
                    mSelectRec = 0;
                    mHandler.sendEmptyMessage(REFRESH_REC_LIST);
                    mHandler.sendEmptyMessage(SHOW_DELETE_REC);
                    mRecBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
                }

                dialog.dismiss();
            }
        });

        btn_dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
