/*
 * Shows data usage against a monthly plan across three swipeable pages. The first page is a
 * summary with a remaining-quota oval, the second ranks apps by their TrafficStats byte counts,
 * and the third lists usage per day from SignalWatcher. Plan size, used-flow corrections and
 * operator choices are saved through Tools under string keys, and setCurrFlow and message 1772
 * redraw the summary from them. Each list loads once on a worker thread and reaches the views
 * through mHandler messages. Chained dialogs collect the plan, correct used data or send an
 * operator query SMS through SmsMng, with mIsChecking and mIsUnknown carrying state between them.
 */
package com.rentelor.MobileAcceleration_V5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.adapter.AppFlowAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.FlowStatisAdapter;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.domain.FlowStatis;
import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.model.SimDataManager;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.model.SmsMng.SmsSendOb;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.tool.Tools.MyDate;
import com.brarelix.MobileAcceleration_V5.tool.Tools.MyFlowData;
import com.brarelix.MobileAcceleration_V5.view.FlowOvalView;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout.ScrollLayoutChange;
import com.brarelix.MobileAcceleration_V5.widget.SelectDialog;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements ScrollLayoutChange so page swipes reach onViewChange, and OnClickListener for the
 * three tab buttons and the check button wired in setView.
 */
public class FlowActivity extends Activity implements ScrollLayoutChange,
        OnClickListener {

    private ScrollLayout scrolllayout;

    /**
     * Screen width in pixels. It is used only to size the tab indicator to one third of the
     * screen.
     */
    private int screenWidth;

    private RelativeLayout rl_move_view;
    /**
     * Indicator bar built in code rather than inflated. setView adds it along the bottom of
     * rl_move_view, and onViewChange slides it under the selected tab.
     */
    private View move_view;

    private Button btn_flow_watch;
    private Button btn_flow_app;
    private Button btn_flow_day;

    /**
     * Left edge the indicator currently sits at. Each animation starts here, and onViewChange then
     * moves it to the target button's left so the next slide starts from the right place.
     */
    private int startX;
    private int endX;

    private TextView tv_day_flow;
    private TextView tv_month_flow;
    private TextView tv_surplus_flow;
    private TextView tv_exceed_flow;
    private TextView tv_auto_day_flow;

    private TextView tv_day_flow_lable;
    private TextView tv_month_flow_lable;
    private TextView tv_surplus_flow_lable;
    private TextView tv_exceed_flow_lable;
    private TextView tv_auto_day_lable;

    private TextView tv_online_app_count;

    /**
     * Oval gauge drawn from a max and a current position. setCurrFlow and message 1772 set both to
     * plan size and remaining amount, or set both to 0 once usage exceeds the plan.
     */
    private FlowOvalView img_flow_oval;

    private View layout_flow_check_lable;
    private View layout_flow_total_used_value;

    private View layout_autoflow_check_lable;
    private View layout_autoflow_value;
    private View tv_flow_switch_lable;

    private View ly_exceed_flow;
    private View ly_auto_day_flow;

    /**
     * Button on the summary page that opens showFlowMonthDialog through onClick.
     */
    private View btn_flow_checked;

    /**
     * 用于获取实时流量
     */
    private SignalWatcher mSw;

    /**
     * 应用流量详情列表
     */
    private List<AppMessage> appFlowInfos;
    private ListView app_flow_list;
    private AppFlowAdapter appFlowAdapter;
    private View app_flow_loading_progressBar;

    /**
     * 每日流量统计列表
     */
    private List<FlowStatis> flowStatiss;
    private ListView flow_statis_list;
    private FlowStatisAdapter flowStatisAdapter;
    private View flow_statis_loading_progressBar;

    private SimDataManager mSim;
    private SmsMng mSms;
    private SmsSendOb mSmsSendReceiver;

    /**
     * Set by showUnknown. While it is true, showSimDialog shows editable SMS text and phone fields
     * and sends what the user typed instead of the table text. Only a successful manual send in
     * showSimDialog clears it.
     */
    private boolean mIsUnknown = false;
    /**
     * Created during field initialisation, so it is bound to the main thread's looper. Worker
     * threads, SignalWatcher and SmsMng post here, which keeps every view change on the UI thread.
     * The switch mixes the named MSG_ constants with the literal codes 0, 1772, 24023 and 24024.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 is sent with a 500 ms delay by onCreate when the activity is started with
                // the "from result" extra.
                case 0:
                    showFlowMonthDialog();
                    break;
                // Posted from refreshAppFlow's worker before it scans packages: the spinner is
                // shown and the list hidden while the scan runs.
                case MSG_START_GET_APPFLOW:
                    if (app_flow_loading_progressBar != null) {
                        app_flow_loading_progressBar.setVisibility(View.VISIBLE);
                    }
                    if (app_flow_list != null) {
                        app_flow_list.setVisibility(View.GONE);
                    }
                    break;
                // Posted after the worker has filled and sorted appFlowInfos. The adapter and list
                // are bound here on the main thread. The count shows how many entries the scan
                // added, which is the number of apps that request INTERNET and have readable
                // counters.
                case MSG_END_GET_APPFLOW:
                    if (appFlowAdapter != null && appFlowInfos != null
                            && app_flow_list != null) {
                        appFlowAdapter.setData(appFlowInfos);
                        app_flow_list.setAdapter(appFlowAdapter);
                        if (tv_online_app_count != null) {
                            tv_online_app_count.setText(appFlowInfos.size() + "");
                        }
                    }
                    if (app_flow_loading_progressBar != null) {
                        app_flow_loading_progressBar.setVisibility(View.GONE);
                    }
                    if (app_flow_list != null) {
                        app_flow_list.setVisibility(View.VISIBLE);
                    }
                    break;
                // Reads the "check send" value. A positive value shows the receive-failed dialog,
                // a negative one the search-failed dialog, and zero shows nothing. It is then
                // reset to 0 so the same outcome is not reported twice. Nothing happens while mSms
                // is null, which is between onPause and the next onResume.
                case 24023:
                    if (mSms != null) {
                        long sendTime = Tools.getSprLong(FlowActivity.this, "check send", 0);
                        if (sendTime > 0) {
                            showUnknown(R.string.flow_check_receice_failed);
                        } else if (sendTime < 0) {
                            showUnknown(R.string.flow_check_search_failed);
                        }
                        Tools.saveSprLong(FlowActivity.this, "check send", 0);
                    }
                    break;
                // Code 24024 asks for a full summary redraw from stored values.
                case 24024:
                    setCurrFlow();
                    break;
                case MSG_START_GET_FLOW_STATIS:
                    if (flow_statis_loading_progressBar != null) {
                        flow_statis_loading_progressBar.setVisibility(View.VISIBLE);
                    }
                    if (flow_statis_list != null) {
                        flow_statis_list.setVisibility(View.GONE);
                    }
                    break;
                // Same pattern as the app list. The adapter is created in refreshFlowStatis
                // together with the list, so both are set before this message can arrive.
                case MSG_END_GET_FLOW_STATIS:
                    if (flowStatisAdapter != null && flowStatiss != null && flow_statis_list != null) {
                        flowStatisAdapter.setData(flowStatiss);
                        flow_statis_list.setAdapter(flowStatisAdapter);
                    }
                    if (flow_statis_loading_progressBar != null) {
                        flow_statis_loading_progressBar.setVisibility(View.GONE);
                    }
                    if (flow_statis_list != null) {
                        flow_statis_list.setVisibility(View.VISIBLE);
                    }
                    break;
                // Live update. The code reads the long[] as index 0 for today's usage and index 1
                // for the rest of the month. Any exception, such as a shorter array or a null mSw
                // after onDestroy, is printed and the update is skipped.
                case 1772:
                    if (msg.obj != null) {
                        long[] l = (long[]) msg.obj;
                        try {
                            long curMonthFlow = l[1];
                            /**
                             * 设置过月流量才显示
                             */
                            long flowMeal = Tools.getSprLong(FlowActivity.this,
                                    "Flow_Month_Meal",
                                    31457280L);
                            // Remaining quota is the plan minus the earlier month minus today,
                            // clamped at 0. Example: plan 100 MB, earlier 60 MB, today 10 MB gives
                            // 30 MB; if today were 50 MB it shows 0. An unset plan falls back to
                            // 31457280 here, while setCurrFlow falls back to 0.
                            long monthSur = flowMeal - curMonthFlow - l[0];
                            if (monthSur < 0) {
                                monthSur = 0;
                            }
                            /**
                             * 结合今天使用流量 给出今日建议流量
                             */
                            long sugDayFlow = mSw.getSugDayFlow();
                            /**
                             * 如果用户介入 更冲流量数值
                             */
                            boolean flowUserInit = Tools.getSprBoolean(getApplicationContext(),
                                    "Flow_User_INIT", false);

                            /**
                             * 刷新每日流量统计
                             */
                            if (flowStatiss != null && !flowStatiss.isEmpty()) {
                                // Entry 0 of the daily list is treated as today. Its used value is
                                // replaced by today's live figure, and if that passes the old
                                // maximum, every entry's maximum is raised to it. Example: max 10
                                // MB and today 12 MB sets all maxima to 12 MB, so the bars are
                                // scaled against the largest day.
                                long max = flowStatiss.get(0).getMaxFlow();
                                flowStatiss.get(0).setUsedFlow(l[0]);
                                if (max < l[0]) {
                                    for (FlowStatis fs : flowStatiss) {
                                        fs.setMaxFlow(l[0]);
                                    }
                                }
                                // flowStatisAdapter is not null here because refreshFlowStatis
                                // creates it in the same step that makes flowStatiss non-null.
                                flowStatisAdapter.notifyDataSetChanged();
                            }

                            formatTrafficInfoData(l[0], tv_day_flow, tv_day_flow_lable);
                            // Month figure is today plus the earlier month. setCurrFlow shows only
                            // getMonthUsedFlow instead.
                            formatTrafficInfoData((l[0] + curMonthFlow), tv_month_flow,
                                    tv_month_flow_lable);
                            formatTrafficInfoData(monthSur, tv_surplus_flow,
                                    tv_surplus_flow_lable);
                            formatTrafficInfoData(sugDayFlow, tv_auto_day_flow, tv_auto_day_lable);

                            // The oval is updated only after the user has set a plan. Before that
                            // it keeps whatever setCurrFlow last drew.
                            if (flowUserInit && img_flow_oval != null) {
                                img_flow_oval.setMaxPos(flowMeal);
                                img_flow_oval.setCurPos(monthSur);
                                img_flow_oval.postInvalidate();
                            }

                            /**
                             * 超额计算
                             */
                            if (flowUserInit && (curMonthFlow > flowMeal) && flowMeal > 0) {
                                // Overage is tested on the earlier-month figure alone, without
                                // today. Example: plan 100 MB and month 120 MB shows 20 MB over,
                                // hides the suggestion row and collapses the oval to 0/0.
                                if (ly_exceed_flow != null && ly_auto_day_flow != null) {
                                    ly_exceed_flow.setVisibility(View.VISIBLE);
                                    ly_auto_day_flow.setVisibility(View.GONE);
                                    if (tv_exceed_flow != null && tv_exceed_flow_lable != null) {
                                        long excFlow = curMonthFlow - flowMeal;
                                        formatTrafficInfoData(excFlow, tv_exceed_flow,
                                                tv_exceed_flow_lable);
                                    }
                                }

                                if (img_flow_oval != null) {
                                    img_flow_oval.setMaxPos(0);
                                    img_flow_oval.setCurPos(0);
                                    img_flow_oval.postInvalidate();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Tab colours: blue for the selected tab and for the indicator, gray for the others. Both stay
     * 0 until onCreate reads them from resources.
     */
    private int mBlue = 0;
    private int mGray = 0;

    /**
     * Which mode the used-flow dialog is in: true sends an operator query SMS, false takes a typed
     * amount. It is reset to true each time the dialog opens for a user who has already set a
     * plan.
     */
    private boolean mIsAutoSet = true;
    /**
     * Guard against stacking plan dialogs. It is set when one opens and cleared by its buttons and
     * its dismiss listener.
     */
    private boolean mIsChecking = false;

    /**
     * Message codes 100 to 103 for the start and end of the two background loads. They do not
     * collide with the literal codes handled in the same switch.
     */
    private static final int MSG_START_GET_APPFLOW = 0x64;
    private static final int MSG_END_GET_APPFLOW = 0x65;
    private static final int MSG_START_GET_FLOW_STATIS = 0x66;
    private static final int MSG_END_GET_FLOW_STATIS = 0x67;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies to the window that is being
        // created.
        setTheme(R.style.title_bar);
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView; setFeatureInt then
        // installs the title layout after the content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.flow_manager);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);

        /** 用于获取实时流量 **/
        mSw = SignalWatcher.getInstance(this);
        // Registers the handler so SignalWatcher can post live updates such as 1772. onDestroy
        // unregisters it and nulls mSw.
        mSw.registObserver(mHandler);
        mSim = new SimDataManager(this);
        mSms = SmsMng.getInstance(this);
        // SmsMng gets the same handler for its results. onPause drops this registration and
        // onResume redoes it.
        mSms.registOb(mHandler);

        /** 版本检查 应用流量排行>sdk8 **/
        String sdkLevel = Build.VERSION.SDK;
        // Per-uid TrafficStats counters need API level 8, so older systems finish. finish() does
        // not return from onCreate, so the views below are still built. A value that fails to
        // parse is only logged.
        try {
            if (Integer.parseInt(sdkLevel) < 8) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.flow_manager));
        View btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlowActivity.this.finish();

            }
        });

        /** 设置 **/
        View btn_setting = findViewById(R.id.btn_flow_setting);
        btn_setting.setVisibility(View.VISIBLE);
        btn_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "liuliangshezhi");

                Intent intent = new Intent(
                        FlowActivity.this.getApplicationContext(), FlowSetting.class);
                FlowActivity.this.startActivity(intent);

            }
        });

        // The colours are read before setView because setView paints the indicator with mBlue.
        mBlue = getResources().getColor(R.color.color_result_blue);
        mGray = getResources().getColor(R.color.color_gray_label);

        setView();

        // A launch with the "from result" extra opens the plan dialog half a second after
        // creation, through message 0.
        if (getIntent().getBooleanExtra("from result", false)) {
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Inflates the three pages, stores their widgets in fields, and adds them to the scroll layout
     * as pages 0, 1 and 2. That order has to match the page indexes that onClick and onViewChange
     * use.
     */
    private void setView() {

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        rl_move_view = (RelativeLayout) findViewById(R.id.rl_move_view);

        btn_flow_watch = (Button) findViewById(R.id.btn_flow_watch);
        btn_flow_app = (Button) findViewById(R.id.btn_flow_app);
        btn_flow_day = (Button) findViewById(R.id.btn_flow_day);

        btn_flow_watch.setOnClickListener(this);
        btn_flow_app.setOnClickListener(this);
        btn_flow_day.setOnClickListener(this);

        scrolllayout = (ScrollLayout) findViewById(R.id.scrolllayout);
        scrolllayout.setOnViewChangeListener(this);

        View view1 = this.getLayoutInflater().inflate(R.layout.layout_flow_watch, null);
        View view2 = this.getLayoutInflater().inflate(R.layout.layout_flow_app, null);
        View view3 = this.getLayoutInflater().inflate(R.layout.layout_flow_statis, null);

        layout_flow_check_lable = view1.findViewById(R.id.layout_flow_check_lable);
        layout_flow_total_used_value = view1.findViewById(R.id.layout_flow_total_used_value);
        layout_autoflow_check_lable = view1.findViewById(R.id.layout_autoflow_check_lable);
        layout_autoflow_value = view1.findViewById(R.id.layout_autoflow_value);
        tv_day_flow = (TextView) view1.findViewById(R.id.tv_day_flow);
        tv_month_flow = (TextView) view1.findViewById(R.id.tv_month_flow);
        tv_surplus_flow = (TextView) view1.findViewById(R.id.tv_surplus_flow);
        tv_day_flow_lable = (TextView) view1.findViewById(R.id.tv_day_flow_lable);
        tv_month_flow_lable = (TextView) view1.findViewById(R.id.tv_month_flow_lable);
        tv_surplus_flow_lable = (TextView) view1.findViewById(R.id.tv_surplus_flow_lable);
        tv_auto_day_flow = (TextView) view1.findViewById(R.id.tv_auto_day_flow);
        tv_auto_day_lable = (TextView) view1.findViewById(R.id.tv_auto_day_lable);
        tv_exceed_flow = (TextView) view1.findViewById(R.id.tv_exceed_flow);
        tv_exceed_flow_lable = (TextView) view1.findViewById(R.id.tv_exceed_flow_lable);

        ly_exceed_flow = view1.findViewById(R.id.ly_exceed_flow);
        ly_auto_day_flow = view1.findViewById(R.id.ly_auto_day_flow);

        btn_flow_checked = view1.findViewById(R.id.btn_flow_checked);
        btn_flow_checked.setOnClickListener(this);

        img_flow_oval = (FlowOvalView) view1.findViewById(R.id.img_flow_oval);
        tv_flow_switch_lable = view1.findViewById(R.id.tv_flow_switch_lable);

        app_flow_list = (ListView) view2.findViewById(R.id.app_flow_list);
        tv_online_app_count = (TextView) view2.findViewById(R.id.tv_online_app_count);
        app_flow_loading_progressBar = view2
                .findViewById(R.id.app_flow_loading_progressBar);

        flow_statis_loading_progressBar = view3
                .findViewById(R.id.flow_statis_loading_progressBar);
        flow_statis_list = (ListView) view3.findViewById(R.id.flow_statis_list);

        scrolllayout.addView(view1);
        scrolllayout.addView(view2);
        scrolllayout.addView(view3);

        move_view = new View(this);
        move_view.setBackgroundColor(mBlue);
        @SuppressWarnings("deprecation")
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth / 3, 10);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rl_move_view.addView(move_view, param);

        if (scrolllayout != null) {
            // Opens on the summary page, index 0.
            scrolllayout.snapToScreen(0);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Redraws on every resume, so values saved by other screens or dialogs while this one was
        // paused show up.
        setCurrFlow();

        // The sent-SMS receiver is registered only once. It is unregistered in onDestroy, not
        // onPause, so it stays active while the activity is paused.
        if (mSmsSendReceiver == null) {
            mSmsSendReceiver = new SmsSendOb();
            registerReceiver(mSmsSendReceiver, new IntentFilter(SmsMng.SENT_SMS_ACTION));
        }
        // onPause clears mSms, so it is fetched and registered again here.
        if (mSms == null) {
            mSms = SmsMng.getInstance(this);
            mSms.registOb(mHandler);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        MobclickAgent.onPause(this);
        // Unregistering and nulling mSms makes onResume register it afresh. Message 24023 is
        // ignored until that happens.
        if (mSms != null) {
            mSms.unregistOb();
            mSms = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops live updates to this handler and releases the receiver that onResume registered.
        // Both fields are nulled so a second call does nothing.
        if (mSw != null) {
            mSw.unregistObserver(mHandler);
            mSw = null;
        }
        if (mSmsSendReceiver != null) {
            unregisterReceiver(mSmsSendReceiver);
            mSmsSendReceiver = null;
        }
    }

    /**
     * Loads only on the first call, while flowStatiss is null. The empty list set first keeps
     * repeated page visits during loading from starting a second thread. The worker then replaces
     * the field with getMonthDailyData's result, and the end message binds it.
     */
    private void refreshFlowStatis() {

        if (flowStatiss == null) {
            flowStatiss = new ArrayList<FlowStatis>();
            flowStatisAdapter = new FlowStatisAdapter(this);
            new Thread() {
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_START_GET_FLOW_STATIS);
                    }
                    flowStatiss = mSw.getMonthDailyData();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_END_GET_FLOW_STATIS);
                    }
                }

            }.start();
        }
    }

    /**
     * Runs once, like refreshFlowStatis. Here the worker fills and sorts the list object created
     * on the main thread, and the end message hands that same object to the adapter.
     */
    private void refreshAppFlow() {

        if (appFlowInfos == null) {

            appFlowInfos = new ArrayList<AppMessage>();
            appFlowAdapter = new AppFlowAdapter(this);

            new Thread() {
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_START_GET_APPFLOW);
                    }
                    getTrafficDetailInfoData(appFlowInfos);
                    sortList(appFlowInfos);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_END_GET_APPFLOW);
                    }
                }

            }.start();
        }
    }

    /***
     * 获取流量详情
     */
    @TargetApi(8)
    public void getTrafficDetailInfoData(List<AppMessage> appFlowInfos) {
        /**
         * clear old data
         */
        if (appFlowInfos != null) {
            // Clears the passed list so it can be refilled in place, for example when appFlowInfos
            // is reused.
            appFlowInfos.clear();
        }

        // GET_PERMISSIONS fills requestedPermissions. GET_UNINSTALLED_PACKAGES also includes
        // packages that were removed but kept their data.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packageInfos) {
            String[] premissions = packageInfo.requestedPermissions;
            if (premissions != null && premissions.length > 0) {
                for (String premission : premissions) {
                    // Each matching entry adds one AppMessage, so a package that lists INTERNET
                    // twice would appear twice.
                    if ("android.permission.INTERNET".equals(premission)) {
                        int uId = packageInfo.applicationInfo.uid;
                        long rx = TrafficStats.getUidRxBytes(uId);
                        long tx = TrafficStats.getUidTxBytes(uId);
                        // TrafficStats returns UNSUPPORTED (-1) when it has no per-uid counts, so
                        // such apps are skipped. Counts are totals since boot, received plus sent,
                        // and packages that share a uid each report the same combined total.
                        if (rx >= 0 && tx >= 0) {
                            AppMessage app = new AppMessage();

                            // A failing label or icon load is ignored, and the entry is still
                            // added with whatever fields were set before the failure.
                            try {
                                app.setLabel(packageInfo.applicationInfo.loadLabel(
                                        getPackageManager()).toString());
                                app.setAppSize(rx + tx);
                                app.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                            } catch (Exception e) {
                            }

                            appFlowInfos.add(app);
                        }
                    }
                }
            }
        }
    }

    /**
     * 按流量大小排序
     *
     * @param list
     */
    public void sortList(List<AppMessage> list) {
        // Sorts largest first by comparing in reverse, with ties kept in order. For example, sizes
        // 5, 9, 2 become 9, 5, 2.
        Collections.sort(list, new Comparator<AppMessage>() {
            public int compare(AppMessage object1, AppMessage object2) {
                if (object2.getAppSize() > object1.getAppSize()) {
                    return 1;
                } else if (object1.getAppSize() == object2.getAppSize()) {
                    return 0;
                }
                return -1;
            }

        });
    }

    /**
     * Recomputes the whole summary page from SignalWatcher and stored values on the main thread.
     * It is called from onResume, message 24024 and the dialogs after they save.
     */
    private void setCurrFlow() {

        boolean flowEnable = Tools.getSprBoolean(getApplicationContext(),
                "Flow_Listen_Switch", true);
        if (tv_flow_switch_lable != null) {
            // The label that listening is off shows only when "Flow_Listen_Switch" is false. It
            // defaults to true.
            if (!flowEnable) {
                tv_flow_switch_lable.setVisibility(View.VISIBLE);
            } else {
                tv_flow_switch_lable.setVisibility(View.GONE);
            }
        }

        /**
         * 如果用户介入 更冲流量数值
         */
        boolean flowUserInit = Tools.getSprBoolean(getApplicationContext(), "Flow_User_INIT",
                false);

        if (layout_flow_total_used_value != null && layout_flow_check_lable != null) {
            // Until the user has set a plan, the prompt labels replace the used-total and
            // suggestion values.
            if (!flowUserInit) {
                layout_flow_check_lable.setVisibility(View.VISIBLE);
                layout_flow_total_used_value.setVisibility(View.GONE);
            } else {
                layout_flow_check_lable.setVisibility(View.GONE);
                layout_flow_total_used_value.setVisibility(View.VISIBLE);
            }
        }

        if (layout_autoflow_check_lable != null && layout_autoflow_value != null) {
            if (!flowUserInit) {
                layout_autoflow_check_lable.setVisibility(View.VISIBLE);
                layout_autoflow_value.setVisibility(View.GONE);
            } else {
                layout_autoflow_check_lable.setVisibility(View.GONE);
                layout_autoflow_value.setVisibility(View.VISIBLE);
            }
        }

        // The overage row is hidden at the start of every redraw and shown again only if the check
        // below finds the month over plan.
        if (ly_exceed_flow != null) {
            ly_exceed_flow.setVisibility(View.GONE);
        }

        /**
         * 设置过月流量才显示
         */
        long flowMeal = Tools.getSprLong(FlowActivity.this, "Flow_Month_Meal", 0);
        // The plan defaults to 0 here. With no plan, the oval gets a max of 0 and the overage
        // block cannot run.
        long curDayFlow = mSw.getCurFlow();
        long curMonthFlow = mSw.getMonthUsedFlow();

        // This is not clamped, unlike message 1772, so it goes negative once usage exceeds the
        // plan. Example: plan 100 MB, month 90 MB, today 20 MB gives -10 MB.
        long monthSur = flowMeal - curMonthFlow - curDayFlow;

        long sugDayFlow = 0;
        // The suggestion is computed only after setup. An exception from getSugDayFlow leaves it
        // at 0.
        if (flowUserInit) {
            try {
                sugDayFlow = mSw.getSugDayFlow();
            } catch (Exception e) {
            }
        }

        formatTrafficInfoData(curDayFlow, tv_day_flow, tv_day_flow_lable);
        formatTrafficInfoData(curMonthFlow, tv_month_flow, tv_month_flow_lable);
        formatTrafficInfoData(monthSur, tv_surplus_flow, tv_surplus_flow_lable);
        formatTrafficInfoData(sugDayFlow, tv_auto_day_flow, tv_auto_day_lable);

        if (img_flow_oval != null) {
            /**
             * 剩余流量
             */
            img_flow_oval.setMaxPos(flowMeal);
            // Current position is the plan minus the month, without today. Example: plan 100 MB
            // and month 60 MB gives 40 of 100.
            img_flow_oval.setCurPos((flowMeal - curMonthFlow));
            img_flow_oval.postInvalidate();
        }

        /**
         * 超额计算
         */
        if (flowUserInit && (curMonthFlow > flowMeal) && flowMeal > 0) {
            // Same overage rule as message 1772: the row is shown, the suggestion row hidden and
            // the oval zeroed. Example: plan 100 MB and month 130 MB shows 30 MB over.
            if (ly_exceed_flow != null && ly_auto_day_flow != null) {
                ly_exceed_flow.setVisibility(View.VISIBLE);
                ly_auto_day_flow.setVisibility(View.GONE);
                if (tv_exceed_flow != null && tv_exceed_flow_lable != null) {
                    long excFlow = curMonthFlow - flowMeal;
                    formatTrafficInfoData(excFlow, tv_exceed_flow, tv_exceed_flow_lable);
                }
            }

            if (img_flow_oval != null) {
                /**
                 * 剩余流量
                 */
                img_flow_oval.setMaxPos(0);
                img_flow_oval.setCurPos(0);
                img_flow_oval.postInvalidate();
            }
        }
    }

    /**
     * Writes a byte count into a value view and a one-letter unit view. Either view may be null,
     * and that one is then left alone.
     */
    private void formatTrafficInfoData(long flow, TextView tcontext,
            TextView tlable) {
        /**
         * 本月已用流量使用M
         */
        if (tcontext == tv_month_flow && tlable == tv_month_flow_lable && (flow < 1048576L) && flow > 0) {
            // Only the month figure from 1 byte up to just under 1048576 is shown as a decimal of
            // M, rather than through Tools.getFlowString. Example: 524288 bytes becomes "0.50"
            // with label "M".
            double flowM = flow;
            if (flowM >= 0.001) {
                flowM = flowM / 1048576.0;
            } else {
                flowM = 0;
            }
            if (tcontext != null) {
                DecimalFormat df = new DecimalFormat("0.00");
                tcontext.setText(df.format(flowM));
            }
            if (tlable != null) {
                tlable.setText("M");
            }
        } else {
            // Otherwise the last character of Tools.getFlowString's result becomes the unit label
            // and the rest becomes the value.
            String flowS = Tools.getFlowString(flow);
            int l = flowS.length();
            if (tcontext != null) {
                tcontext.setText(flowS.substring(0, l - 1));
            }
            if (tlable != null) {
                tlable.setText(flowS.substring(l - 1, l));
            }
        }
    }

    /**
     * TranslateAnimation offsets are relative to the view's layout position, which never changes,
     * so fillAfter is what keeps the bar at its destination after the 250 ms slide.
     */
    public static void moveFrontBg(View v, int startX, int toX, int startY,
            int toY) {

        TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
        anim.setDuration(250);
        anim.setFillAfter(true);

        v.startAnimation(anim);
    }

    @Override
    public void onViewChange(int curScreen) {
        // Called when the scroll layout lands on a page. It slides the indicator, recolours the
        // tabs, and starts the lazy load for pages 1 and 2.
        switch (curScreen) {
            case 0:
                moveFrontBg(move_view, startX, btn_flow_watch.getLeft(), 0, 0);
                if (btn_flow_watch != null) {
                    btn_flow_watch.setTextColor(mBlue);
                }
                if (btn_flow_app != null) {
                    btn_flow_app.setTextColor(mGray);
                }
                if (btn_flow_day != null) {
                    btn_flow_day.setTextColor(mGray);
                }
                // Remembered after the animation so the next slide starts from this tab. The
                // button is dereferenced here and in moveFrontBg regardless of the null checks
                // above.
                startX = btn_flow_watch.getLeft();

                break;
            case 1:
                moveFrontBg(move_view, startX, btn_flow_app.getLeft(), 0, 0);
                if (btn_flow_watch != null) {
                    btn_flow_watch.setTextColor(mGray);
                }
                if (btn_flow_app != null) {
                    btn_flow_app.setTextColor(mBlue);
                }
                if (btn_flow_day != null) {
                    btn_flow_day.setTextColor(mGray);
                }
                startX = btn_flow_app.getLeft();
                // The first visit to the ranking page starts the background scan; later visits
                // reuse the loaded list.
                refreshAppFlow();

                break;
            case 2:
                moveFrontBg(move_view, startX, btn_flow_day.getLeft(), 0, 0);
                if (btn_flow_watch != null) {
                    btn_flow_watch.setTextColor(mGray);
                }
                if (btn_flow_app != null) {
                    btn_flow_app.setTextColor(mGray);
                }
                if (btn_flow_day != null) {
                    btn_flow_day.setTextColor(mBlue);
                }
                startX = btn_flow_day.getLeft();
                // The first visit to the daily page loads the month's daily data.
                refreshFlowStatis();

                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The tab buttons only log an analytics event and ask the scroll layout to move.
        // Highlighting and loading happen in onViewChange.
        switch (v.getId()) {
            case R.id.btn_flow_watch:

                MobclickAgent.onEvent(getApplicationContext(), "liuliangjiankong");

                if (scrolllayout != null) {
                    scrolllayout.snapToScreen(0);
                }
                break;
            case R.id.btn_flow_app:

                MobclickAgent.onEvent(getApplicationContext(), "liuliangpaihang");

                if (scrolllayout != null) {
                    scrolllayout.snapToScreen(1);
                }
                break;
            case R.id.btn_flow_day:

                MobclickAgent.onEvent(getApplicationContext(), "meiriliuliang");

                if (scrolllayout != null) {
                    scrolllayout.snapToScreen(2);
                }
                break;
            case R.id.btn_flow_checked:

                // Logs an event and opens the plan or used-flow dialog. That dialog is also
                // reached through message 0.
                MobclickAgent.onEvent(getApplicationContext(), "liuliangjiaodui");

                showFlowMonthDialog();

                break;

            default:
                break;
        }
    }

    /**
     * Does nothing while another plan dialog is open. A user without a plan is asked for the
     * monthly plan and then moved on to showSimDialog. A user with a plan can send an operator
     * query SMS or type the amount already used this month.
     */
    private void showFlowMonthDialog() {
        if (!mIsChecking) {
            mIsChecking = true;
            final Dialog dialog = new Dialog(FlowActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Clearing the decor background removes the default dialog frame so only the layout's
            // own drawing shows.
            dialog.getWindow().getDecorView().setBackgroundDrawable(null);
            dialog.setContentView(R.layout.meal_setting_new);

            final TextView dialogTitle = (TextView) dialog.findViewById(R.id.meal_set_title);
            final TextView dialogAuto = (TextView) dialog.findViewById(R.id.meal_set_auto_btn);
            final View editView = dialog.findViewById(R.id.meal_set_edit);
            final View autoView = dialog.findViewById(R.id.meal_set_auto_msg);
            final View usedTitle = dialog.findViewById(R.id.meal_set_used_title);

            final EditText meal = (EditText) dialog.findViewById(R.id.meal_edit_month);
            TextView cancel = (TextView) dialog.findViewById(R.id.meal_btn_cancel);
            final TextView next = (TextView) dialog.findViewById(R.id.meal_btn_next);
            next.setClickable(false);

            // Sets next's clickable flag to follow whether the amount field is empty.
            meal.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        next.setClickable(false);
                    } else {
                        next.setClickable(true);
                    }
                }
            });

            // "Flow_User_INIT" picks the mode: true shows the used-flow check and false the first
            // plan entry.
            boolean init = Tools.getSprBoolean(FlowActivity.this, "Flow_User_INIT", false);
            if (init) {
                mIsAutoSet = true;
                dialogTitle.setText(R.string.sim_setting_used_title);
                dialogAuto.setVisibility(View.VISIBLE);
                dialogAuto.setText(R.string.sim_setting_make);
                editView.setVisibility(View.GONE);
                autoView.setVisibility(View.VISIBLE);
                next.setText(R.string.sim_setting_auto_set);
                usedTitle.setVisibility(View.VISIBLE);
                dialogAuto.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switches between query mode and manual entry. Entering manual mode sets
                        // next's clickable flag from the current text, and returning to query mode
                        // sets it clickable again.
                        if (mIsAutoSet) {
                            mIsAutoSet = false;
                            dialogAuto.setText(R.string.sim_setting_auto);
                            editView.setVisibility(View.VISIBLE);
                            autoView.setVisibility(View.GONE);
                            next.setText(R.string.secret_add_ok);
                            String value = meal.getText().toString();
                            if (TextUtils.isEmpty(value)) {
                                next.setClickable(false);
                            } else {
                                next.setClickable(true);
                            }
                        } else {
                            mIsAutoSet = true;
                            dialogAuto.setText(R.string.sim_setting_make);
                            editView.setVisibility(View.GONE);
                            autoView.setVisibility(View.VISIBLE);
                            next.setText(R.string.sim_setting_auto_set);
                            next.setClickable(true);
                        }
                    }

                });

                next.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mIsAutoSet) {
                            // Query mode. It builds the SMS from the saved country, operator and
                            // type indexes, which default to 0. Empty text shows the not-supported
                            // dialog and closes this one; otherwise the SMS goes to the operator's
                            // number.
                            if (mSim.checkSimStatus()) {
                                int n = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_COUNTRY_NUM, 0);
                                int o = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_OPERATOR_NUM, 0);
                                int t = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_MEAL_TYPE, 0);
                                String text = mSim.getOpText(n, o, t);
                                if (TextUtils.isEmpty(text)) {
                                    if (TextUtils.isEmpty(text)) {
                                        showUnknown(R.string.flow_check_not_support);
                                    } else {
                                        if (mSim.checkSimStatus()) {
                                            mSms.sendSms(0, mSim.getOpPhone(o), text);
                                        }
                                    }
                                    dialog.dismiss();
                                } else {
                                    mSms.sendSms(0, mSim.getOpPhone(o), mSim.getOpText(n, o, t));
                                }
                            }
                        } else {
                            // Manual mode. The amount is in M and is converted to bytes before
                            // today's live usage is subtracted.
                            String value = meal.getText().toString();
                            if (!TextUtils.isEmpty(value)) {
                                Double db = Double.parseDouble(value);
                                long curFlows = mSw.getCurFlow();
                                // Example: typing 200.5 with 5 MB used today stores 210239488 −
                                // 5242880 = 204996608 bytes, along with today's date as
                                // "Flow_Month_Add_Day".
                                Tools.saveSprLong(FlowActivity.this, "Flow_User_Old_Used_Flow",
                                        ((long) (db * 1024.0 * 1024.0)) - curFlows);
                                Tools.saveSprStr(getApplicationContext(), "Flow_Month_Add_Day", new MyDate().toString());
                            }
                            setCurrFlow();
                        }
                        // Both modes clear the guard and close the dialog, so tapping next even
                        // with an empty manual field closes it without saving.
                        mIsChecking = false;
                        dialog.dismiss();
                    }
                });
            } else {
                // First-time setup: only the plan field is shown, with no mode toggle.
                dialogTitle.setText(R.string.sim_setting_meal_title);
                dialogAuto.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
                autoView.setVisibility(View.GONE);
                next.setText(R.string.flow_setting_flow_next_lable);
                next.setClickable(false);
                usedTitle.setVisibility(View.GONE);

                next.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String value = meal.getText().toString();
                        if (!TextUtils.isEmpty(value)) {
                            // The plan is typed in whole M and stored as bytes by shifting left 20
                            // bits. Example: 500 becomes 524288000.
                            long m = Long.parseLong(value);
                            Tools.saveSprLong(FlowActivity.this, "Flow_Month_Meal", m << 20);
                            Tools.saveSprBoolean(getApplicationContext(), "Flow_User_INIT", true);
                            Tools.saveSprBoolean(getApplicationContext(), "Flow_Day_Noti_Switch", true);
                            Tools.saveSprBoolean(getApplicationContext(), "Flow_Month_Noti_Switch", true);
                            // Turns on both notifications. The daily threshold is the plan divided
                            // by 20 (500 gives 25) and the monthly threshold is 90.
                            Tools.saveSprInt(getApplicationContext(), "Flow_Day_Noti_Value", (int) m / 20);
                            Tools.saveSprInt(getApplicationContext(), "Flow_Month_Noti_Value", 90);

                            // "check auto" is changed to 0 only while it still holds its default
                            // of 3, so a value set elsewhere is kept.
                            if (3 == Tools.getSprInt(getApplicationContext(),
                                    "check auto", 3)) {
                                Tools.saveSprInt(getApplicationContext(), "check auto",
                                        0);
                            }

                            // Redraws with the new plan and then opens the operator dialog so the
                            // user can query the used amount. An empty field ignores the click and
                            // leaves the dialog open.
                            setCurrFlow();
                            showSimDialog();
                            mIsChecking = false;
                            dialog.dismiss();
                        }
                    }
                });
            }

            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIsChecking = false;
                    dialog.dismiss();
                }
            });

            // Covers dismissal without either button, such as the back key, so the guard cannot
            // stay set and block later dialogs.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface d) {
                    mIsChecking = false;
                }
            });

            dialog.show();
        }
    }

    /**
     * Lets the user pick country, city, operator and plan type, each through a SelectDialog that
     * reports back through the local handler, and then send the query SMS. The dialog can be
     * reopened in editable mode from showUnknown.
     */
    private void showSimDialog() {
        final Dialog dialog = new Dialog(FlowActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);
        dialog.setContentView(R.layout.sim_setting_new);

        View country = dialog.findViewById(R.id.btn_sim_set_country);
        View city = dialog.findViewById(R.id.btn_sim_set_city);
        View operator = dialog.findViewById(R.id.btn_sim_set_operator);
        View type = dialog.findViewById(R.id.btn_sim_set_type);
        View cancel = dialog.findViewById(R.id.sim_btn_cancel);
        View next = dialog.findViewById(R.id.sim_btn_next);
        View editView = dialog.findViewById(R.id.sim_sms_edit_view);
        final EditText contentEdit = (EditText) editView.findViewById(R.id.sim_check_sms);
        final EditText phoneEdit = (EditText) editView.findViewById(R.id.sim_check_phone);

        final TextView countryT = (TextView) dialog.findViewById(R.id.sim_set_country);
        final TextView cityT = (TextView) dialog.findViewById(R.id.sim_set_city);
        final TextView opT = (TextView) dialog.findViewById(R.id.sim_set_operator);
        final TextView typeT = (TextView) dialog.findViewById(R.id.sim_set_type);

        // Saved indexes default to 0 and fill the four labels when the dialog opens.
        int n = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_COUNTRY_NUM, 0);
        int c = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_CITY_NUM, 0);
        int o = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_OPERATOR_NUM, 0);
        int t = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_MEAL_TYPE, 0);

        countryT.setText(mSim.getCounty(n));
        cityT.setText(mSim.getCity(n, c));
        opT.setText(mSim.getOperator(o));
        typeT.setText(mSim.getMealType(o, t));

        // After a failed query the SMS text and phone become editable and are prefilled from the
        // operator table when it has values.
        if (mIsUnknown) {
            editView.setVisibility(View.VISIBLE);
            String text = mSim.getOpText(n, o, t);
            if (!TextUtils.isEmpty(text)) {
                contentEdit.setText(text);
            }
            String phone = mSim.getOpPhone(o);
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
            }
        } else {
            editView.setVisibility(View.GONE);
        }

        // Receives SelectDialog results, read here as msg.obj for the preference key and arg1 for
        // the chosen index. It saves the choice and refreshes the dependent labels and SMS text.
        final Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                // Read before saving, so each branch takes the changed value from arg1 and the
                // unchanged ones from these.
                int n = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_COUNTRY_NUM, 0);
                int o = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_OPERATOR_NUM, 0);
                int t = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_MEAL_TYPE, 0);
                if (msg.obj != null) {
                    String s = String.valueOf(msg.obj);
                    if (SimDataManager.SIM_COUNTRY_NUM.equals(s)) {
                        // A new country resets the saved city to 0, because the city list depends
                        // on the country.
                        Tools.saveSprInt(FlowActivity.this, SimDataManager.SIM_COUNTRY_NUM, msg.arg1);
                        Tools.saveSprInt(FlowActivity.this, SimDataManager.SIM_CITY_NUM, 0);

                        countryT.setText(mSim.getCounty(msg.arg1));
                        cityT.setText(mSim.getCity(msg.arg1, 0));

                        String text = mSim.getOpListText(msg.arg1, o, t);
                        contentEdit.setText(text);
                    } else if (SimDataManager.SIM_CITY_NUM.equals(s)) {
                        Tools.saveSprInt(FlowActivity.this, SimDataManager.SIM_CITY_NUM, msg.arg1);
                        cityT.setText(mSim.getCity(n, msg.arg1));
                    } else if (SimDataManager.SIM_OPERATOR_NUM.equals(s)) {
                        // A new operator resets the plan type to 0 and replaces the phone and
                        // text, because both depend on the operator.
                        Tools.saveSprInt(FlowActivity.this, SimDataManager.SIM_OPERATOR_NUM, msg.arg1);
                        Tools.saveSprInt(FlowActivity.this, SimDataManager.SIM_MEAL_TYPE, 0);

                        opT.setText(mSim.getOperator(msg.arg1));
                        typeT.setText(mSim.getMealType(msg.arg1, 0));

                        String phone = mSim.getOpPhone(msg.arg1);
                        phoneEdit.setText(phone);

                        String text = mSim.getOpListText(n, msg.arg1, 0);
                        contentEdit.setText(text);
                    } else if (SimDataManager.SIM_MEAL_TYPE.equals(s)) {
                        Tools.saveSprInt(FlowActivity.this, SimDataManager.SIM_MEAL_TYPE, msg.arg1);

                        typeT.setText(mSim.getMealType(o, msg.arg1));

                        String text = mSim.getOpListText(n, o, msg.arg1);
                        contentEdit.setText(text);
                    }
                }
            }

        };

        OnClickListener simClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read at click time so choices made in the sub-dialogs apply. The city list uses
                // the current country and the type list the current operator.
                int n = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_COUNTRY_NUM, 0);
                int o = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_OPERATOR_NUM, 0);
                Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_CITY_NUM, 0);
                int t = Tools.getSprInt(FlowActivity.this, SimDataManager.SIM_MEAL_TYPE, 0);
                switch (v.getId()) {
                    case R.id.btn_sim_set_country:
                        SelectDialog cDialog = new SelectDialog(FlowActivity.this,
                                SimDataManager.SIM_COUNTRY_NUM, mSim.getCountryList(),
                                R.string.sim_setting_country_title, handler);
                        cDialog.show();
                        break;
                    case R.id.btn_sim_set_city:
                        SelectDialog ciDialog = new SelectDialog(FlowActivity.this,
                                SimDataManager.SIM_CITY_NUM, mSim.getCityList(n),
                                R.string.sim_setting_city_title, handler);
                        ciDialog.show();
                        break;
                    case R.id.btn_sim_set_operator:
                        SelectDialog oDialog = new SelectDialog(FlowActivity.this,
                                SimDataManager.SIM_OPERATOR_NUM, mSim.getOpList(),
                                R.string.sim_setting_op_title, handler);
                        oDialog.show();
                        break;
                    case R.id.btn_sim_set_type:
                        SelectDialog tDialog = new SelectDialog(FlowActivity.this,
                                SimDataManager.SIM_MEAL_TYPE, mSim.getMealList(o),
                                R.string.sim_setting_type_title, handler);
                        tDialog.show();
                        break;
                    case R.id.sim_btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.sim_btn_next:
                        // Normal path: empty table text shows the not-supported dialog; otherwise
                        // the SMS is sent if checkSimStatus passes. The dialog closes either way.
                        String text = mSim.getOpText(n, o, t);
                        if (!mIsUnknown) {
                            if (TextUtils.isEmpty(text)) {
                                showUnknown(R.string.flow_check_not_support);
                            } else {
                                if (mSim.checkSimStatus()) {
                                    mSms.sendSms(0, mSim.getOpPhone(o), text);
                                }
                            }
                            dialog.dismiss();
                        } else {
                            // Editable path: empty text or phone shows a toast and keeps the
                            // dialog open.
                            text = contentEdit.getText().toString();
                            String phone = phoneEdit.getText().toString();
                            if (TextUtils.isEmpty(text)) {
                                Toast.makeText(FlowActivity.this, R.string.sms_setting_no_text,
                                        Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.isEmpty(phone)) {
                                Toast.makeText(FlowActivity.this, R.string.sms_setting_error_phone,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The phone must match an entry of array_phone, either exactly or
                                // with "+86" in front.
                                String[] phones = getResources().getStringArray(R.array.array_phone);
                                if (phones != null) {
                                    boolean has = false;
                                    for (String s : phones) {
                                        if (phone.equals(s) || phone.equals("+86" + s)) {
                                            has = true;
                                            break;
                                        }
                                    }
                                    if (!has) {
                                        Toast.makeText(FlowActivity.this,
                                                R.string.sms_setting_error_phone,
                                                Toast.LENGTH_SHORT).show();
                                        // This break leaves the switch, not the loop, so nothing
                                        // is saved or sent and the dialog stays open.
                                        break;
                                    }
                                }

                                // The typed text and phone are saved and editable mode is cleared
                                // before sending.
                                Tools.saveSprStr(FlowActivity.this, "check text", text);
                                Tools.saveSprStr(FlowActivity.this, "check phone", phone);
                                mIsUnknown = false;
                                if (mSim.checkSimStatus()) {
                                    mSms.sendSms(0, phone, text);
                                }
                                dialog.dismiss();
                            }
                        }
                        break;

                    default:

                        break;
                }

            }
        };

        country.setOnClickListener(simClick);
        city.setOnClickListener(simClick);
        operator.setOnClickListener(simClick);
        type.setOnClickListener(simClick);
        cancel.setOnClickListener(simClick);
        next.setOnClickListener(simClick);

        dialog.show();
    }

    /**
     * Reuses the plan dialog layout as a message box: the amount field is hidden and the message
     * text shown. Confirming opens showSimDialog in editable mode.
     */
    private void showUnknown(int id) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);
        dialog.setContentView(R.layout.meal_setting_new);

        final EditText meal = (EditText) dialog.findViewById(R.id.meal_edit_month);
        meal.setVisibility(View.GONE);
        final TextView msgView = (TextView) dialog.findViewById(R.id.meal_set_used_title);
        msgView.setVisibility(View.VISIBLE);
        // A non-positive id leaves the layout's default message text.
        if (id > 0) {
            msgView.setText(id);
        }
        final TextView cancel = (TextView) dialog.findViewById(R.id.meal_btn_cancel);
        TextView next = (TextView) dialog.findViewById(R.id.meal_btn_next);
        next.setText(R.string.secret_add_ok);
        next.setClickable(false);

        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSimDialog();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Set before showing and kept even if the user cancels, so the next showSimDialog also
        // opens in editable mode.
        mIsUnknown = true;
        dialog.show();
    }

    /**
     * Form for the plan, the amount used and the start day of the month, with a unit picked from
     * spinners. Saving stores all three, marks the user as set up, and redraws the summary.
     */
    @TargetApi(8)
    private void showFlowCheckDialog() {

        final Dialog dialog = new Dialog(FlowActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);
        dialog.setContentView(R.layout.flowcheckdialog);

        final EditText edit_start_flow_day = (EditText) dialog.findViewById(R.id.edit_start_flow_day);
        final EditText edit_used_flow = (EditText) dialog.findViewById(R.id.edit_used_flow);
        final EditText edit_meal = (EditText) dialog.findViewById(R.id.edit_meal);
        final View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
        View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);

        /**
         * 在修改值之前默认不可以点击确定按钮.
         */
        btn_dialog_ok.setClickable(false);
        // The gray background goes with the disabled state; the watcher swaps the two drawables
        // together.
        btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastaccerent_normal_gray);

        TextWatcher checkEditWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Checks both required fields whichever one changed. The start day is optional.
                String s1 = String.valueOf(edit_used_flow.getText());
                String s2 = String.valueOf(edit_meal.getText());
                if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
                    btn_dialog_ok.setClickable(false);
                    btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastaccerent_normal_gray);
                } else {
                    btn_dialog_ok.setClickable(true);
                    btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastacceleration);
                }

            }

        };

        edit_used_flow.addTextChangedListener(checkEditWatcher);
        edit_meal.addTextChangedListener(checkEditWatcher);

        final Spinner spinner_meal = (Spinner) dialog.findViewById(R.id.spinner_meal);
        final Spinner spinner_used_flow = (Spinner) dialog.findViewById(R.id.spinner_used_flow);

        long flow_meal_value = Tools.getSprLong(getApplicationContext(),
                "Flow_Month_Meal", 0);
        int flow_start_day = Tools.getSprInt(getApplicationContext(),
                "Flow_Month_Start_Day", 1);

        // The start day is prefilled only for 1 to 30. It defaults to 1 when unset.
        if (flow_start_day > 0 && flow_start_day < 31
                && edit_start_flow_day != null) {
            edit_start_flow_day.setText(flow_start_day + "");
        }

        if (flow_meal_value > 0 && edit_meal != null) {
            MyFlowData meal = new MyFlowData(flow_meal_value);
            edit_meal.setText(meal.getString());

            try {
                // The spinner index is the unit scale minus 1. An out-of-range value is only
                // logged.
                spinner_meal.setSelection(meal.getScale() - 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        long curMonthFlow = mSw.getMonthUsedFlow();
        if (Tools.getSprBoolean(getApplicationContext(), "Flow_User_INIT", false)) {
            // The used amount is prefilled only after setup and from 1024 bytes up. Below 1048576
            // it is shown as a decimal of M; for example, 524288 shows "0.50".
            if (curMonthFlow >= 1024L && edit_used_flow != null) {

                MyFlowData setFlow = new MyFlowData(curMonthFlow);
                if (curMonthFlow >= 1048576L) {
                    edit_used_flow.setText(setFlow.getString());
                } else {
                    double f = ((double) curMonthFlow) / 1048576.0;
                    DecimalFormat df = new DecimalFormat("0.00");
                    edit_used_flow.setText(df.format(f));
                }

                try {
                    // Clamped so a scale of 1 or below selects the first spinner item.
                    spinner_used_flow.setSelection((setFlow.getScale() - 1 > 0) ? setFlow.getScale() - 1 : 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spinner_meal != null) {
                    // Spinner position plus 1 is the unit scale given to MyFlowData. An empty
                    // field counts as 0.
                    int pos = spinner_meal.getSelectedItemPosition();
                    if (edit_meal != null) {
                        try {
                            String smeal = edit_meal.getText().toString();
                            if (TextUtils.isEmpty(smeal)) {
                                smeal = "0";
                            }
                            Double db = Double.parseDouble(smeal);
                            MyFlowData meal = new MyFlowData(db, pos + 1);
                            Tools.saveSprLong(getApplicationContext(),
                                    "Flow_Month_Meal", meal.getBit());
                            Tools.saveSprBoolean(getApplicationContext(), "Flow_Month_Noti_Switch", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (spinner_used_flow != null) {
                    int pos = spinner_used_flow.getSelectedItemPosition();
                    if (edit_used_flow != null) {
                        try {
                            String smeal = edit_used_flow.getText().toString();
                            if (TextUtils.isEmpty(smeal)) {
                                smeal = "0";
                            }
                            Double db = Double.parseDouble(smeal);
                            MyFlowData oMeal = new MyFlowData(db, pos + 1);

                            // As in the manual path of the plan dialog, today's live usage is
                            // subtracted before storing, and today's date is recorded.
                            long curFlows = mSw.getCurFlow();
                            Tools.saveSprLong(getApplicationContext(),
                                    "Flow_User_Old_Used_Flow", oMeal.getBit() - curFlows);

                            Tools.saveSprStr(getApplicationContext(), "Flow_Month_Add_Day", new MyDate().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (edit_start_flow_day != null) {
                    try {
                        String sday = edit_start_flow_day.getText().toString();
                        if (TextUtils.isEmpty(sday)) {
                            sday = "0";
                        }
                        int iday = Integer.valueOf(sday);

                        // A day outside 0 to 31 returns without closing the dialog. The plan and
                        // used values saved above are kept, but "Flow_User_INIT" is not set.
                        if (iday < 0
                                || iday > 31) {
                            return;
                        }

                        Tools.saveSprInt(getApplicationContext(), "Flow_Month_Start_Day", iday);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                dialog.dismiss();

                // Setup is marked complete only after all fields have been handled, and the
                // summary is redrawn from the new values.
                Tools.saveSprBoolean(getApplicationContext(), "Flow_User_INIT", true);

                setCurrFlow();

            }
        });

        // Sets the OK button's state once more because setOnClickListener marks the view
        // clickable. With nothing prefilled no text event fires, so the empty state has to be
        // applied here.
        String s1 = String.valueOf(edit_used_flow.getText());
        String s2 = String.valueOf(edit_meal.getText());
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            btn_dialog_ok.setClickable(false);
            btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastaccerent_normal_gray);
        } else {
            btn_dialog_ok.setClickable(true);
            btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastacceleration);
        }

        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
}
