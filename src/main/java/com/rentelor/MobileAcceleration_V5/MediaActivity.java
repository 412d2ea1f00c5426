/*
 * Shows media files grouped by folder in two swipeable pages: page 0 lists visible items and page
 * 1 lists hidden items. Type 0 means pictures; any other value means audio or video. Clicks on
 * rows change the Selected flags on the item objects and keep a shared count in mSelectedItems. A
 * Handler then updates the button labels. Delete and hide/show pass the current type and page to
 * MediaHelper, which owns the data. A refresh message reloads mList and redraws both adapters.
 * Changing page clears the selection in the activity and in the helper.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.model.MediaHelper;
import com.brarelix.MobileAcceleration_V5.model.MediaHelper.DirDetail;
import com.brarelix.MobileAcceleration_V5.model.MediaHelper.MeDetail;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MediaActivity extends Activity implements OnClickListener,
		ScrollLayout.ScrollLayoutChange {

	/**
	 * Intent extra key for the media type: 0 selects the picture list, and any other value selects
	 * the audio/video list.
	 */
	public static final String TYPE_SHOW = "media type";

	/**
	 * All refreshes, toasts and button-label updates run through this handler, so adapter clicks
	 * and helper callbacks reach the views on the UI thread in posting order.
	 */
	private Handler mHandler;
	/**
	 * Folder list for the current type, taken from the helper. Both adapters read it, and each
	 * keeps only the folders that have items for its own page.
	 */
	private List<MediaHelper.DirDetail> mList;

	/**
	 * Toast message codes, posted with a delay after a delete or a move.
	 */
	private final static int SHOW_DELETE_MSG = 110102;
	private final static int SHOW_SHOW_MSG = 110103;
	private final static int SHOW_HIDE_MSG = 110104;

	/**
	 * Refresh codes: REFRESH_SMS_LIST reloads the lists. The two button codes differ only in
	 * whether the second action button reads hide or show.
	 */
	private final static int REFRESH_SMS_LIST = 10102;
	private final static int REFRESH_SHOW_BTN = 110105;
	private final static int REFRESH_HIDE_BTN = 110106;

	/**
	 * Page 0 holds the visible list and page 1 the hidden list, in the order init adds them.
	 */
	protected ScrollLayout scrolllayout;

	/**
	 * Tab buttons above the pages; refreshView puts item counts in their labels.
	 */
	protected Button media_show_btn;
	protected Button media_hide_btn;

	private ExpandableListView mListViewShow;
	private DirAdapter mShowAdapter;
	private ExpandableListView mListViewHide;
	private DirAdapter mHideAdapter;

	/**
	 * The indicator bar under the tabs, slid by onViewChange.
	 */
	private RelativeLayout rl_move_view;
	private View move_view;

	/**
	 * Action buttons. The label of media_hide switches between hide (page 0) and show (page 1).
	 */
	private Button media_delete;
	private Button media_hide;

	/**
	 * Number of ticked items on the current page. Adapter clicks raise and lower it, and it is
	 * reset to 0 after an action or a page change. Labels show it in parentheses only while it is
	 * above 0.
	 */
	private int mSelectedItems = 0;

	/**
	 * 0 for pictures, any other value for audio/video; read from TYPE_SHOW.
	 */
	private int mMediaType = 0;

	private Dialog pbdialog;
	private ProgressBar pb_move;

	private MediaHelper mHelper;

	private Resources mRs;
	private int screenWidth;
	/**
	 * Text colours for the active tab and the inactive tab.
	 */
	private int mBlue, mGray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, as Android requires;
		// the title layout is set just after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.media_manager);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_title);

		MobclickAgent.onEvent(getApplicationContext(), "secretmediaopen");

		// The handler is created before the helper is obtained, so registOb gets a non-null
		// handler.
		mMediaType = getIntent().getIntExtra(TYPE_SHOW, 0);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both refresh codes reload mList and the tab counts, then redraw both lists.
				case 10101:
					refreshView();
					break;
				case REFRESH_SMS_LIST:
					refreshView();
					break;

				case SHOW_DELETE_MSG:
					if (MediaActivity.this.mMediaType == 0)
						Toast.makeText(MediaActivity.this,
								R.string.media_pic_delete, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(MediaActivity.this,
								R.string.media_video_delete,
								Toast.LENGTH_SHORT).show();
					break;

				case SHOW_SHOW_MSG:
					if (MediaActivity.this.mMediaType == 0)
						Toast.makeText(MediaActivity.this,
								R.string.media_pic_showed, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(MediaActivity.this,
								R.string.media_video_showed,
								Toast.LENGTH_SHORT).show();
					break;

				case SHOW_HIDE_MSG:
					if (MediaActivity.this.mMediaType == 0)
						Toast.makeText(MediaActivity.this,
								R.string.media_pic_hided, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(MediaActivity.this,
								R.string.media_video_hided, Toast.LENGTH_SHORT)
								.show();
					break;

				// With 3 items selected, each label becomes its base string followed by "(3)".
				// With none selected, the plain strings come back.
				case REFRESH_SHOW_BTN:
					if (mSelectedItems > 0) {
						media_delete.setText(mRs
								.getString(R.string.media_delete_btn)
								+ "("
								+ mSelectedItems
								+ ")");
						media_hide.setText(mRs
								.getString(R.string.media_hide_btn)
								+ "("
								+ mSelectedItems + ")");
					} else {
						media_delete.setText(R.string.media_delete_btn);
						media_hide.setText(R.string.media_hide_btn);
					}
					break;

				case REFRESH_HIDE_BTN:
					if (mSelectedItems > 0) {
						media_delete.setText(mRs
								.getString(R.string.media_delete_btn)
								+ "("
								+ mSelectedItems
								+ ")");
						media_hide.setText(mRs
								.getString(R.string.media_show_btn)
								+ "("
								+ mSelectedItems + ")");
					} else {
						media_delete.setText(R.string.media_delete_btn);
						media_hide.setText(R.string.media_show_btn);
					}
					break;

				// Catches the message 0 posted 500 ms after onCreate. If the list is still empty
				// at that point, the helper is asked to reload data for this type.
				default:
					
					if(mList == null || mList.size() == 0)
					{
						mHelper.refreshData(mMediaType);
					}
					
				}
				
			};
		};

		// Registering the handler lets the helper post the messages handled above.
		mHelper = MediaHelper.getInstance(this);
		mHelper.registOb(mHandler);

		mRs = getResources();
		mBlue = mRs.getColor(R.color.color_result_blue);
		mGray = mRs.getColor(R.color.color_gray_label);

		View btnBack = findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaActivity.this.finish();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		if (mMediaType == 0) {
			tv_title.setText(getString(R.string.media_pic_title));
		} else {
			tv_title.setText(getString(R.string.media_aud_title));
		}

		pbdialog = new Dialog(this);
		pbdialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		pbdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 解决背景不透明问题
		pbdialog.getWindow().getDecorView().setBackgroundDrawable(null);
		// 设置显示View
		pbdialog.setContentView(R.layout.progressdialog);
		pb_move = (ProgressBar) pbdialog.findViewById(R.id.pb_move);
		View btn_dialog_cancel = pbdialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pbdialog != null) {
					pbdialog.cancel();
				}
			}
		});

		// init must run after mBlue is read, because the indicator bar is painted with it.
		init();

		// mList is assigned after init. This is fine because the adapters read it only when
		// drawing, and a null list gives zero groups.
		if (mMediaType == 0) {
			mList = mHelper.getPicList();
			MobclickAgent.onEvent(getApplicationContext(), "secret_picture_in");
		} else {
			mList = mHelper.getAudList();
			MobclickAgent.onEvent(getApplicationContext(), "secret_vedio_in");
		}

		// Handled by the default branch of the handler.
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Builds the indicator bar (half the screen wide, 10 px high, pinned to the bottom) and wires
	 * the buttons. It then inflates two list pages: a DirAdapter(true) for visible items and a
	 * DirAdapter(false) for hidden items. Adding them in this order fixes page 0 as visible and
	 * page 1 as hidden.
	 */
	private void init() {

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		float density = getResources().getDisplayMetrics().density;

		rl_move_view = (RelativeLayout) findViewById(R.id.media_remove_view);
		move_view = new View(this);
		move_view.setBackgroundColor(mBlue);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				screenWidth / 2, 5 * 2);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, android.widget.RelativeLayout.TRUE);
		rl_move_view.addView(move_view, param);

		media_delete = (Button) findViewById(R.id.delete_btn);
		media_hide = (Button) findViewById(R.id.hide_btn);

		media_delete.setText(R.string.media_delete_btn);
		media_hide.setText(R.string.media_hide_btn);

		media_delete.setOnClickListener(this);
		media_hide.setOnClickListener(this);

		View v;

		v = this.findViewById(R.id.media_show_btn);
		if (v != null && v instanceof Button) {
			media_show_btn = (Button) v;
			media_show_btn.setOnClickListener(this);
		}

		v = this.findViewById(R.id.media_hide_btn);
		if (v != null && v instanceof Button) {
			media_hide_btn = (Button) v;
			media_hide_btn.setOnClickListener(this);
		}

		v = this.findViewById(R.id.media_scrolllayout);
		if (v != null && v instanceof ScrollLayout) {
			scrolllayout = (ScrollLayout) v;
			scrolllayout.setOnViewChangeListener(this);
		}

		v = getLayoutInflater().inflate(R.layout.media_list, null);
		if (v != null && scrolllayout != null) {
			mShowAdapter = new DirAdapter(true);
			mListViewShow = (ExpandableListView) v
					.findViewById(R.id.media_exp_list);
			mListViewShow.setAdapter(mShowAdapter);
			mListViewShow.setGroupIndicator(this.getResources().getDrawable(
					R.drawable.indicator_pic));
			scrolllayout.addView(v);
		}
		v = getLayoutInflater().inflate(R.layout.media_list, null);
		if (v != null && scrolllayout != null) {
			mHideAdapter = new DirAdapter(false);
			mListViewHide = (ExpandableListView) v
					.findViewById(R.id.media_exp_list);
			mListViewHide.setAdapter(mHideAdapter);
			mListViewHide.setGroupIndicator(this.getResources().getDrawable(
					R.drawable.indicator_pic));
			scrolllayout.addView(v);
		}

		// Snapping to page 1 and then to page 0 leaves the layout on the visible page.
		if (scrolllayout != null) {
			scrolllayout.snapToScreen(1);
			scrolllayout.snapToScreen(0);
		}
	}

	/**
	 * Reloads mList for the current type and writes the visible and hidden counts from
	 * getSubList(type, true/false) into the tab labels. It then notifies both adapters so their
	 * group and child counts are recomputed.
	 */
	private void refreshView() {

		if (mHelper != null) {
			if (mMediaType == 0) {
				mList = mHelper.getPicList();
				media_show_btn.setText(mRs
						.getString(R.string.media_pic_show)
						+ "("
						+ mHelper.getSubList(mMediaType, true).size()
						+ ")");
				media_hide_btn.setText(mRs
						.getString(R.string.media_pic_hide)
						+ "("
						+ mHelper.getSubList(mMediaType, false).size() + ")");
			} else {
				mList = mHelper.getAudList();
				media_show_btn.setText(mRs
						.getString(R.string.media_aud_show)
						+ "("
						+ mHelper.getSubList(mMediaType, true).size()
						+ ")");
				media_hide_btn.setText(mRs
						.getString(R.string.media_aud_hide)
						+ " ("
						+ mHelper.getSubList(mMediaType, false).size() + ")");
			}
		}

		mShowAdapter.notifyDataSetChanged();
		mHideAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {

		// A confirmation dialog appears only when something is selected; otherwise a guide toast
		// is shown. The analytics event is logged in both cases.
		case R.id.delete_btn:
			if (mSelectedItems > 0) {
				showDialog();
			} else {
				Toast.makeText(this, R.string.media_btn_guide,
						Toast.LENGTH_SHORT).show();
			}
			if (mMediaType == 0) {
				MobclickAgent.onEvent(getApplicationContext(),
						"secret_picture_delete");
			} else {
				MobclickAgent.onEvent(getApplicationContext(),
						"secret_vedio_delete");
			}
			break;

		case R.id.hide_btn:
			// Page 0 moves the selection to hidden with transFiles(type, false), and page 1 moves
			// it back with transFiles(type, true). The toast follows after 1500 ms. The count is
			// then zeroed and the lists are refreshed at once.
			if (mSelectedItems > 0) {
				if (scrolllayout.getCurScreen() == 0) {
					// hide
					mHelper.transFiles(mMediaType, false);
					mHandler.sendEmptyMessageDelayed(SHOW_HIDE_MSG, 1500);
					media_hide.setText(R.string.media_hide_btn);
					if (mMediaType == 0) {
						MobclickAgent.onEvent(getApplicationContext(),
								"secret_picture_hide");
					} else {
						MobclickAgent.onEvent(getApplicationContext(),
								"secret_vedio_hide");
					}
				} else {
					// show
					mHelper.transFiles(mMediaType, true);
					mHandler.sendEmptyMessageDelayed(SHOW_SHOW_MSG, 1500);
					media_hide.setText(R.string.media_show_btn);
					if (mMediaType == 0) {
						MobclickAgent.onEvent(getApplicationContext(),
								"secret_picture_show");
					} else {
						MobclickAgent.onEvent(getApplicationContext(),
								"secret_vedio_show");
					}
				}
				media_delete.setText(R.string.media_delete_btn);
				mSelectedItems = 0;
				mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
			} else {
				Toast.makeText(this, R.string.media_btn_guide,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.media_show_btn:
			if (scrolllayout != null)
				scrolllayout.snapToScreen(0);
			break;

		case R.id.media_hide_btn:
			if (scrolllayout != null)
				scrolllayout.snapToScreen(1);
			break;

		default:
			break;
		}

	}

	/**
	 * Left edge the indicator currently sits at, used as the start of the next slide. It starts at
	 * 0, under the first tab.
	 */
	int startX;
	int endX;

	/**
	 * Translates the view over 250 ms. setFillAfter keeps the view at its end position once the
	 * animation finishes.
	 */
	public static void moveFrontBg(final View v, int startX, int endX,
			int startY, int endY, int m) {

		TranslateAnimation anim = new TranslateAnimation(startX, endX, startY,
				endY);
		anim.setDuration(250);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	/**
	 * Called by ScrollLayout with the new page index. The bar slides from startX to the left edge
	 * of the target tab, the tab colours swap, and startX is set to the new position. For example,
	 * if the second tab's left is 360, going to page 1 animates 0 to 360 and going back animates
	 * 360 to 0. The selection is then cleared here and in the helper.
	 */
	public void onViewChange(int orientation) {
		switch (orientation) {
		case 0:
			moveFrontBg(move_view, startX, 0, 0, 0,
					rl_move_view.getWidth());
			if (media_show_btn != null) {
				media_show_btn.setTextColor(mBlue);
			}
			if (media_hide_btn != null) {
				media_hide_btn.setTextColor(mGray);
			}
			startX = media_show_btn.getLeft();
			media_hide.setText(R.string.media_hide_btn);
			break;

		case 1:
			moveFrontBg(move_view, startX, media_hide_btn.getLeft(), 0, 0,
					rl_move_view.getWidth());
			if (media_show_btn != null) {
				media_show_btn.setTextColor(mGray);
			}
			if (media_hide_btn != null) {
				media_hide_btn.setTextColor(mBlue);
			}
			startX = media_hide_btn.getLeft();
			media_hide.setText(R.string.media_show_btn);
			break;

		default:
			break;
		}
		media_delete.setText(R.string.media_delete_btn);
		mSelectedItems = 0;
		// Clearing the helper's selection as well as the count keeps ticks from the old page out
		// of the next action.
		mHelper.clearSelectedData(mMediaType);
		mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the lists on each resume, so changes made while the activity was away are shown.
		mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the delete confirmation, with the selected count formatted into its message. OK
	 * deletes on the current page: deleteFiles(type, true) on page 0 and false on page 1. It then
	 * zeroes the count, refreshes at once, shows the toast after 1000 ms, and restores the labels
	 * for that page.
	 */
	private void showDialog() {

		final Dialog dialog = new Dialog(MediaActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 解决背景不透明问题
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		// 设置显示View
		dialog.setContentView(R.layout.secret_delete_dialog);
		TextView msg = (TextView) dialog.findViewById(R.id.secret_dialog_msg);
		View btn_dialog_ok = dialog.findViewById(R.id.btn_secret_dialog_ok);
		View btn_dialog_cancel = dialog
				.findViewById(R.id.btn_secret_dialog_cancel);

		if (mMediaType == 0)
			msg.setText(String.format(
					mRs.getString(R.string.media_pic_delete_sure),
					mSelectedItems));
		else
			msg.setText(String.format(
					mRs.getString(R.string.media_video_delete_sure),
					mSelectedItems));

		btn_dialog_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (scrolllayout.getCurScreen() == 0)
					mHelper.deleteFiles(mMediaType, true);
				else
					mHelper.deleteFiles(mMediaType, false);

				mSelectedItems = 0;
				mHandler.sendEmptyMessage(REFRESH_SMS_LIST);
				mHandler.sendEmptyMessageDelayed(SHOW_DELETE_MSG, 1000);
				media_delete.setText(R.string.media_delete_btn);

				if (scrolllayout.getCurScreen() == 0) {
					media_hide.setText(R.string.media_hide_btn);
				} else {
					media_hide.setText(R.string.media_show_btn);
				}

				dialog.dismiss();
			}
		});

		btn_dialog_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * One adapter per page; mShowView picks the visible (true) or hidden (false) sub-list of each
	 * folder. A group position n maps to the n-th folder whose sub-list is non-empty. Ids are all
	 * 0 and getChild and getGroup return null, so rows are built only from mList.
	 */
	private class DirAdapter extends BaseExpandableListAdapter {

		public DirAdapter(boolean show) {
			mShowView = show;
		}

		/**
		 * Field initializers run before the constructor body, so the value passed to the
		 * constructor is the one kept.
		 */
		boolean mShowView = true;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Maps the position to the n-th folder with items on this page. For example, with
			// folders A (2), B (0) and C (1), position 1 skips B and picks C. The first assignment
			// is used only if the loop finds no match.
			int n = 0;
			DirDetail dir = mList.get(groupPosition);
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getSubList(mShowView).size() > 0) {
					if (n == groupPosition) {
						dir = mList.get(i);
						break;
					}
					n++;
				}
			}

			// Final so the click listeners below act on this folder's items and this row's file.
			final List<MeDetail> l = dir.getSubList(mShowView);

			final MeDetail file = l.get(childPosition);

			// Recycled rows carry their Holder in the view tag, so the lookups run only once per
			// inflated row.
			Holder views = null;
			if (convertView != null) {
				views = (Holder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.secret_media_item, null);
				views = new Holder();
				views.Cover = (ImageView) convertView
						.findViewById(R.id.item_media_cover);

				views.Name = (TextView) convertView.findViewById(R.id.item_m_name);
				views.Date = (TextView) convertView.findViewById(R.id.item_m_date);
				views.Size = (TextView) convertView.findViewById(R.id.item_m_size);

				views.Select = (CheckBox) convertView
						.findViewById(R.id.item_m_select);
				views.Main = convertView.findViewById(R.id.item_media_open);
				views.Top = convertView.findViewById(R.id.item_m_all);
				views.All = (CheckBox) convertView
						.findViewById(R.id.item_m_all_select);

				convertView.setTag(views);
			}

			// Only the first child row of a group shows the select-all header; other rows hide it,
			// because a recycled row may have had it shown.
			if (childPosition == 0) {
				views.Top.setVisibility(View.VISIBLE);

				// all stays true only when every item is selected. A group exists only when its
				// list is non-empty.
				boolean all = true;
				for (MeDetail d : l) {
					if (!d.Selected) {
						all = false;
					}
				}

				if (all) {
					views.All.setButtonDrawable(getResources().getDrawable(
							R.drawable.check_selected));
				} else {
					views.All.setButtonDrawable(getResources().getDrawable(
							R.drawable.check_no_select));
				}

				views.All.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// If every item is selected, each one is cleared and the count drops.
						// Otherwise only the unselected items are set. For example, with 3 items
						// and 1 selected, 2 are flipped and the count rises by 2.
						boolean all = true;
						for (MeDetail d : l) {
							if (!d.Selected) {
								all = false;
							}
						}

						for (MeDetail d : l) {
							if (d.Selected == all) {
								if (all) {
									mSelectedItems--;
									d.Selected = false;
								} else {
									mSelectedItems++;
									d.Selected = true;
								}

							}
						}

						// The refresh code matches this adapter's page, so the second button keeps
						// reading hide or show correctly.
						if (mShowView) {
							mHandler.sendEmptyMessage(REFRESH_SHOW_BTN);
						} else {
							mHandler.sendEmptyMessage(REFRESH_HIDE_BTN);
						}

						notifyDataSetChanged();

					}
				});
			} else {
				views.Top.setVisibility(View.GONE);
			}

			// The placeholder is reset first, because a recycled row may still show the previous
			// file's cover.
			if (mMediaType == 0) {
				views.Cover.setImageBitmap(null);
				views.Cover.setBackgroundResource(R.drawable.media_pic_icon);
			} else {
				views.Cover.setImageResource(R.drawable.icon_media_play);
				views.Cover.setBackgroundResource(R.drawable.media_aud_icon);
			}

			// When the helper gives no cover, the placeholder set above stays.
			Bitmap cover = mHelper.getCover(file, mMediaType);

			if (cover != null) {
				views.Cover.setBackgroundDrawable(new BitmapDrawable(cover));
			}

			views.Cover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String path = file.Path;
					if (file.Hide) {
						path = "." + path;
					}

					File media = new File(path);

					if (file == null || !media.isFile()) {
						return;
					}

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);

					if (mMediaType == 0) {
						intent.setDataAndType(Uri.fromFile(media), "image/*");
					} else {
						intent.setDataAndType(Uri.fromFile(media), "video/*");
					}

					startActivity(intent);
				}
			});

			// Date is taken as seconds and multiplied to the milliseconds Date expects. For
			// example, 1000000000 formats as 2001-09-09 in UTC; the default time zone is used.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date(file.Date * 1000);
			views.Date.setText(format.format(d));

			// Above 1 MiB the size is shown in MB and above 1024 bytes in KB, both with two
			// decimals; otherwise the plain byte number is shown with no unit. For example,
			// 1572864 gives "1.50MB", 2048 gives "2.00KB" and 500 gives "500".
			String sSize = String.valueOf(file.Size);
			DecimalFormat fnum = new DecimalFormat("##0.00");
			if (file.Size > 1024 * 1024) {
				float size = file.Size / (1024 * 1024.0f);
				sSize = fnum.format(size) + "MB";
			} else if (file.Size > 1024) {
				float size = file.Size / 1024.0f;
				sSize = fnum.format(size) + "KB";
			}

			views.Size.setText(sSize);
			views.Name.setText(file.Display);

			if (file.Selected) {
				views.Select.setButtonDrawable(getResources().getDrawable(
						R.drawable.check_selected));
			} else {
				views.Select.setButtonDrawable(getResources().getDrawable(
						R.drawable.check_no_select));
			}

			// The checkbox and the row body toggle the same way: they flip Selected, adjust the
			// shared count, update the labels and redraw.
			views.Select.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (file.Selected) {
						file.Selected = false;
						mSelectedItems--;
					} else {
						file.Selected = true;
						mSelectedItems++;
					}

					if (mShowView) {
						mHandler.sendEmptyMessage(REFRESH_SHOW_BTN);
					} else {
						mHandler.sendEmptyMessage(REFRESH_HIDE_BTN);
					}

					notifyDataSetChanged();

				}
			});

			views.Main.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (file.Selected) {
						file.Selected = false;
						mSelectedItems--;
					} else {
						file.Selected = true;
						mSelectedItems++;
					}

					if (mShowView) {
						mHandler.sendEmptyMessage(REFRESH_SHOW_BTN);
					} else {
						mHandler.sendEmptyMessage(REFRESH_HIDE_BTN);
					}

					notifyDataSetChanged();

				}
			});
			
			
			return convertView;
		}

		/**
		 * Cached child-row views; All and Top belong to the select-all header.
		 */
		private class Holder {
			TextView Name;
			TextView Date;
			TextView Size;

			ImageView Cover;

			CheckBox Select;
			CheckBox All;

			View Main;
			View Top;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Out-of-range positions give 0 children. Otherwise it uses the same folder mapping as
			// getChildView.
			if (mList == null || mList.size() <= groupPosition)
				return 0;

			int n = 0;
			DirDetail dir = mList.get(groupPosition);
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getSubList(mShowView).size() > 0) {
					if (n == groupPosition) {
						dir = mList.get(i);
						break;
					}
					n++;
				}
			}

			return dir.getSubList(mShowView).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * Counts only the folders that have items on this page, so empty folders get no header. A
		 * null list gives 0.
		 */
		@Override
		public int getGroupCount() {
			if (mList != null) {
				int i = 0;
				for (DirDetail d : mList) {
					if (d.getSubList(mShowView).size() > 0)
						i++;
				}
				return i;
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Group headers are plain TextViews, reused when recycled, and show the folder name with
		 * its count on this page, for example "Camera (4)".
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			int n = 0;
			DirDetail dir = mList.get(groupPosition);
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getSubList(mShowView).size() > 0) {
					if (n == groupPosition) {
						dir = mList.get(i);
						break;
					}
					n++;
				}
			}

			TextView text;
			if (convertView != null) {
				text = (TextView) convertView;
			} else {
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				text = new TextView(MediaActivity.this);
				text.setLayoutParams(layoutParams);
				// Center the text vertically
				text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				text.setPadding(90, 20, 0, 20);
				text.setSingleLine(true);
				text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			}
			text.setText(dir.mName + " (" + dir.getSubList(mShowView).size()
					+ ")");
			text.setTextColor(getResources().getColor(R.color.app_size_color));
			text.setTextSize(18);
			text.setVisibility(View.VISIBLE);
			return text;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
