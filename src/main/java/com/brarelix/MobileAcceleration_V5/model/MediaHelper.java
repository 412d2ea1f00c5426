/*
 * Keeps an in-memory catalogue of media files, split by type into fixed buckets that each hold a
 * shown list and a hidden list. refreshData rebuilds the empty buckets on the calling thread. A
 * background thread then fills them: visible files come from MediaStore and hidden ones from a
 * private SQLite table. When it finishes, it sends SEARCH_ALL_FILES to the registered Handler, so
 * callers should read the lists after that message. transFiles hides or shows selected files.
 * Hiding renames a file to a dot-prefixed, "s"-suffixed name, records it in the table and removes
 * its MediaStore row; showing reverses all three steps. getCover caches 80x80 thumbnails by path.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaHelper {

	/**
	 * volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile MediaHelper singleton = null;

	private Context mContext;
	private HideDB mDbHelper;
	/**
	 * Thumbnail cache keyed by the path at decode time; entries are never evicted, only dropped by
	 * clearData.
	 */
	private HashMap<String, Bitmap> mMemView;
	/**
	 * Bucket order is fixed by newDirList: 0 camera, 1 big, 2 mid, 3 small; addToPicList indexes
	 * by these positions.
	 */
	private ArrayList<DirDetail> mPicList;
	/**
	 * TYPE_AUD buckets: 0 camera, 1 others, filled from the MediaStore video tables.
	 */
	private ArrayList<DirDetail> mAudioList;
	public static final int TYPE_PIC = 0;
	public static final int TYPE_AUD = 1;
	/**
	 * innerFile (0) and outerFile (1) select internal or external MediaStore tables in
	 * getShowMeList; refreshData always passes outerFile.
	 */
	private int innerFile = 0;
	private Handler mOb;

	public static final int SEARCH_ALL_FILES = 10101;
	private int outerFile = innerFile + 1;
	/**
	 * Size threshold in bytes; pictures larger than this are decoded with inSampleSize 8 in
	 * getCover.
	 */
	private long coverLimit = 20480;

	private MediaHelper(Context c) {
		this.mContext = c;
		mDbHelper = new HideDB(c);
		mMemView = new HashMap<String, Bitmap>();
		mPicList = new ArrayList<MediaHelper.DirDetail>();
		mAudioList = new ArrayList<MediaHelper.DirDetail>();
	}

	/**
	 * Returns null for a null context; the first non-null context is kept for the life of the
	 * process and later ones are ignored.
	 */
	public static MediaHelper getInstance(Context context) {
		if (context == null)
			return null;
		if (singleton == null) {
			synchronized (MediaHelper.class) {
				if (singleton == null) {
					singleton = new MediaHelper(context);
				}
			}
		}

		return singleton;
	}

	/**
	 * A null Handler is ignored, so the previously registered one stays in place.
	 */
	public void registOb(Handler ob) {
		if (ob != null)
			mOb = ob;
	}

	/**
	 * Drops all cached lists; getAllNum then reports zeros, getPicList/getAudList return null, and
	 * newDirList or getCover recreate the structures.
	 */
	public void clearData() {
		mPicList.clear();
		mPicList = null;
		mAudioList.clear();
		mAudioList = null;
		mMemView.clear();
		mMemView = null;
	}

	/**
	 * Returns two counts, pictures first then TYPE_AUD, each summing shown and hidden files across
	 * all buckets.
	 */
	public List<Integer> getAllNum() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (mPicList != null) {
			int n = 0;
			for (DirDetail d : mPicList) {
				n += d.mHideFiles.size() + d.mShowFiles.size();
			}
			list.add(n);
		} else {
			list.add(0);
		}

		if (mAudioList != null) {
			int n = 0;
			for (DirDetail d : mAudioList) {
				n += d.mHideFiles.size() + d.mShowFiles.size();
			}
			list.add(n);
		} else {
			list.add(0);
		}

		return list;
	}

	public void refreshData() {
		// Buckets are created synchronously before the thread starts, so addToPicList/addToAudList
		// can index them by position.
		newDirList(TYPE_PIC);
		newDirList(TYPE_AUD);

		new Thread() {
			@Override
			public void run() {
				// When external storage is not mounted, the buckets stay empty but the completion
				// message is still sent below.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					getShowMeList(outerFile, TYPE_AUD);
					getShowMeList(outerFile, TYPE_PIC);

					getHideList(TYPE_AUD);
					getHideList(TYPE_PIC);
				}
				if (mOb != null)
					mOb.sendEmptyMessage(SEARCH_ALL_FILES);
			}
		}.start();
	}

	/**
	 * Same as refreshData() but rebuilds and rescans only one media type.
	 */
	public void refreshData(final int meType) {
		newDirList(meType);

		new Thread() {
			@Override
			public void run() {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					getShowMeList(outerFile, meType);
					getHideList(meType);
				}
				if (mOb != null)
					mOb.sendEmptyMessage(SEARCH_ALL_FILES);
			}
		}.start();
	}

	// 按类型重建目录列表
	private void newDirList(int meType) {
		// Clears in place when the list exists so callers holding the list see the new contents;
		// the add order defines the bucket indices.
		if (meType == TYPE_AUD) {
			if (mAudioList == null) {
				mAudioList = new ArrayList<MediaHelper.DirDetail>();
			} else {
				mAudioList.clear();
			}
			mAudioList
					.add(new DirDetail(mContext.getString(R.string.media_dir_audio)));
			mAudioList
					.add(new DirDetail(mContext.getString(R.string.media_dir_others)));
		} else {
			if (mPicList == null) {
				mPicList = new ArrayList<MediaHelper.DirDetail>();
			} else {
				mPicList.clear();
			}
			mPicList.add(new DirDetail(mContext
					.getString(R.string.media_dir_camera)));
			mPicList.add(new DirDetail(mContext.getString(R.string.media_dir_big)));
			mPicList.add(new DirDetail(mContext.getString(R.string.media_dir_mid)));
			mPicList
					.add(new DirDetail(mContext.getString(R.string.media_dir_small)));
		}
	}

	/**
	 * Resets Selected on every file of the given type, in both shown and hidden lists.
	 */
	public void clearSelectedData(int type) {
		List<DirDetail> list = type == TYPE_PIC ? mPicList : mAudioList;
		if (list == null)
			return;

		for (DirDetail d : list) {
			if (d.mHideFiles.size() > 0) {
				for (MeDetail m : d.mHideFiles) {
					m.Selected = false;
				}
			}
			if (d.mShowFiles.size() > 0) {
				for (MeDetail m : d.mShowFiles) {
					m.Selected = false;
				}
			}
		}
	}

	/**
	 * Returns a cached thumbnail if one exists; failed decodes are not cached and are retried on
	 * every call.
	 */
	@SuppressLint("InlinedApi")
	public Bitmap getCover(MeDetail m, int type) {
		if (m == null)
			return null;

		Bitmap thumbBmp = null;
		if (mMemView == null) {
			mMemView = new HashMap<String, Bitmap>();
		}
		if (mMemView.containsKey(m.Path)) {
			thumbBmp = mMemView.get(m.Path);
			return thumbBmp;
		}

		Bitmap bm = null;
		if (type == TYPE_PIC) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Example: a 50000-byte picture exceeds 20480, so it decodes at one eighth of its
			// width and height before scaling to 80x80.
			if (m.Size > coverLimit) {
				options.inSampleSize = 8;
			} else {
				options.inSampleSize = 1;
			}

			bm = BitmapFactory.decodeFile(m.Path, options);
			// For hidden items, a second decode attempt is made with an altered path.
			if (bm == null && m.Hide) {
				bm = BitmapFactory.decodeFile("." + m.Path + "s", options);
			}

			if (bm != null) {
				thumbBmp = Bitmap.createScaledBitmap(bm, 80, 80, true);
				if (m.Size > coverLimit) {
					bm.recycle();
				}
				mMemView.put(m.Path, thumbBmp);
			}
		} else {
			// The non-picture branch asks for a MICRO_KIND video frame, then center-crops it to
			// 80x80.
			bm = ThumbnailUtils.createVideoThumbnail(m.Path,
					android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);

			if (bm == null && m.Hide) {
				bm = ThumbnailUtils.createVideoThumbnail("." + m.Path + "s",
						android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
			}

			if (bm != null) {
				thumbBmp = ThumbnailUtils.extractThumbnail(bm, 80, 80,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				bm.recycle();
				mMemView.put(m.Path, thumbBmp);
			}

		}
		return thumbBmp;
	}

	public List<DirDetail> getPicList() {
		if (mPicList != null) {
			return mPicList;
		}

		return null;
	}

	public List<DirDetail> getAudList() {
		if (mAudioList != null) {
			return mAudioList;
		}

		return null;
	}

	/**
	 * Deletes the selected files from either the shown (isShow) or hidden lists of every bucket.
	 * It then removes their records: MediaStore rows by id for shown files, hide-table rows by key
	 * for hidden ones.
	 */
	public void deleteFiles(int type, boolean isShow) {
		List<DirDetail> list = type == TYPE_PIC ? mPicList : mAudioList;

		ArrayList<MeDetail> dList = new ArrayList<MeDetail>();
		for (DirDetail d : list) {
			List<MeDetail> l = isShow ? d.mShowFiles : d.mHideFiles;
			for (MeDetail m : l) {
				if (m.Selected) {
					dList.add(m);
				}
			}
			for (MeDetail m : dList) {
				File f = new File(m.Path);
				if (f != null && f.exists() && f.isFile()) {
					f.delete();
				}
				// Removes the entry from the bucket even if the file was already gone.
				l.remove(m);
			}
		}

		if (isShow) {
			refreshProvider(dList, false, type);
		} else {
			mDbHelper.deleteMedia(dList);
		}
	}

	/**
	 * show=true moves selected hidden files to the shown lists; show=false moves selected shown
	 * files to the hidden lists. Selection is cleared on each moved item.
	 */
	public void transFiles(int type, boolean show) {
		List<DirDetail> list = type == TYPE_PIC ? mPicList : mAudioList;
		ArrayList<MeDetail> selectList = new ArrayList<MeDetail>();
		for (DirDetail d : list) {
			List<MeDetail> srcList = show ? d.mHideFiles : d.mShowFiles;
			List<MeDetail> disList = show ? d.mShowFiles : d.mHideFiles;
			for (MeDetail m : srcList) {
				if (m.Selected) {
					m.Selected = false;
					// Items are only added to the destination during iteration; removing them from
					// srcList here would throw ConcurrentModificationException, so removal happens
					// in the loop below.
					disList.add(m);
					// Renames only when the file's state differs from the target state. Example:
					// hiding a.jpg (show=false, Hide=false) renames it to .a.jpgs in the same
					// directory.
					if (show == m.Hide) {
						if (m.Hide) {
							File src = new File(m.Path);
							if (src != null && src.exists()) {
								File dis = new File(src.getParent(), m.Display);
								src.renameTo(dis);
								m.Hide = false;
								m.Path = dis.getAbsolutePath();
							}
						} else {
							File src = new File(m.Path);
							if (src != null && src.exists()) {
								File dis = new File(src.getParent(),
										m.getHidePath());
								src.renameTo(dis);
								m.Hide = true;
								m.Path = dis.getAbsolutePath();
							}
						}
						// Only items whose state actually changed are sent to the table and
						// MediaStore updates.
						selectList.add(m);
					}
				}
			}
			// Removes from the source list every item now present in the destination list.
			for (MeDetail m : disList.toArray(new MeDetail[disList.size()])) {
				if (srcList.contains(m)) {
					srcList.remove(m);
				}
			}
		}

		// The hide table and MediaStore are updated in opposite directions: showing deletes table
		// rows and re-inserts MediaStore rows, and hiding does the reverse.
		if (show) {
			mDbHelper.deleteMedia(selectList);
		} else {
			mDbHelper.add(selectList, type);
		}

		refreshProvider(selectList, show, type);
	}

	/**
	 * Runs on its own thread. add=true inserts rows with the saved _ID, DATA, SIZE, DATE_ADDED and
	 * DISPLAY_NAME; otherwise it deletes by _ID. TYPE_AUD maps to the video table.
	 */
	private void refreshProvider(final List<MeDetail> list,
			final boolean add, final int type) {

		new Thread() {
			@Override
			public void run() {
				if (list == null) {
					return;
				}

				Uri mUri = null;
				if (type == TYPE_AUD) {
					mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else {
					mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				for (MeDetail m : list) {
					if (add) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns._ID, m.Id);
						values.put(MediaStore.MediaColumns.DATA, m.Path);
						values.put(MediaStore.MediaColumns.SIZE, m.Size);
						values.put(MediaStore.MediaColumns.DATE_ADDED, m.Date);
						values.put(MediaStore.MediaColumns.DISPLAY_NAME,
								m.Display);
						mContext.getContentResolver().insert(mUri, values);
					} else {
						mContext.getContentResolver().delete(
								mUri,
								MediaStore.MediaColumns._ID + " = " + m.Id,
								null);
					}
				}
			}
		}.start();
	}

	/**
	 * Flattens one side of every bucket into a new list in bucket order; it throws if clearData
	 * ran without a later refresh.
	 */
	public List<MeDetail> getSubList(int type, boolean isShow) {
		ArrayList<MeDetail> list = new ArrayList<MeDetail>();
		if (type == TYPE_PIC) {
			for (DirDetail d : mPicList) {
				if (isShow) {
					for (MeDetail m : d.mShowFiles) {
						list.add(m);
					}
				} else {
					for (MeDetail m : d.mHideFiles) {
						list.add(m);
					}
				}
			}
		} else {
			for (DirDetail d : mAudioList) {
				if (isShow) {
					for (MeDetail m : d.mShowFiles) {
						list.add(m);
					}
				} else {
					for (MeDetail m : d.mHideFiles) {
						list.add(m);
					}
				}
			}
		}

		return list;
	}

	/**
	 * storeType picks the external or internal table, and mediaType picks video or images.
	 */
	private void getShowMeList(int storeType, int mediaType) {
		Uri searchUri = null;
		if (storeType == outerFile) {
			if (mediaType == TYPE_AUD) {
				searchUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else {
				searchUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			}
		} else {
			if (mediaType == TYPE_AUD) {
				searchUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
			} else {
				searchUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			}
		}

		if (mediaType == TYPE_AUD) {
			getAudios(searchUri);
		} else {
			getImages(searchUri);
		}
	}

	private void getHideList(int mediaType) {
		// query returns null rather than an empty list when no rows match, hence the check. Its
		// items arrive with Hide=true.
		List<MeDetail> list = mDbHelper.query(mediaType);
		if (list != null) {
			for (MeDetail m : list) {
				if (mediaType == TYPE_AUD) {
					addToAudList(m);
				} else {
					addToPicList(m);
				}
			}
		}
	}

	/**
	 * Turns each MediaStore row whose DATA path names an existing file into a MeDetail, using the
	 * file name when DISPLAY_NAME is empty.
	 */
	private void getImages(Uri Search) {
		String[] projection = { MediaColumns._ID, MediaColumns.DATA,
				MediaColumns.SIZE, MediaColumns.DATE_ADDED,
				MediaColumns.DISPLAY_NAME };
		Cursor cur = mContext.getContentResolver().query(Search, projection,
				null, null, null);

		if (cur == null) {
			return;
		}

		if (cur.moveToFirst()) {
			int index_Id = cur.getColumnIndex(MediaColumns._ID);
			int index_Data = cur.getColumnIndex(MediaColumns.DATA);
			int index_Size = cur.getColumnIndex(MediaColumns.SIZE);
			int index_Date = cur.getColumnIndex(MediaColumns.DATE_ADDED);
			int index_Dis = cur.getColumnIndex(MediaColumns.DISPLAY_NAME);

			do {
				String path = cur.getString(index_Data);

				if (TextUtils.isEmpty(path)) {
					// continue in a do-while jumps to the moveToNext() condition, so skipped rows
					// still advance the cursor.
					continue;
				}

				File f = new File(path);
				if (f == null || !f.exists()) {
					continue;
				}

				int id = cur.getInt(index_Id);
				long date = cur.getLong(index_Date);
				String display = cur.getString(index_Dis);
				long size = cur.getLong(index_Size);

				MeDetail m = new MeDetail(path);
				m.Id = id;
				m.Date = date;
				if (TextUtils.isEmpty(display)) {
					m.Display = f.getName();
				} else {
					m.Display = display;
				}

				m.Size = size;
				addToPicList(m);

			} while (cur.moveToNext());
		}
	}

	/**
	 * Same row mapping as getImages, sorted into the TYPE_AUD buckets.
	 */
	private void getAudios(Uri Search) {
		String[] projection = { MediaColumns._ID, MediaColumns.DATA,
				MediaColumns.SIZE, MediaColumns.DATE_ADDED,
				MediaColumns.DISPLAY_NAME };
		Cursor cur = mContext.getContentResolver().query(Search, projection,
				null, null, null);
		if (cur != null && cur.moveToFirst()) {
			int index_Id = cur.getColumnIndex(MediaColumns._ID);
			int index_Data = cur.getColumnIndex(MediaColumns.DATA);
			int index_Size = cur.getColumnIndex(MediaColumns.SIZE);
			int index_Date = cur.getColumnIndex(MediaColumns.DATE_ADDED);
			int index_Dis = cur.getColumnIndex(MediaColumns.DISPLAY_NAME);

			do {
				String path = cur.getString(index_Data);
				if (TextUtils.isEmpty(path)) {
					continue;
				}

				File f = new File(path);
				if (f == null || !f.exists()) {
					continue;
				}

				int id = cur.getInt(index_Id);
				long date = cur.getLong(index_Date);
				String display = cur.getString(index_Dis);
				long size = cur.getLong(index_Size);

				MeDetail m = new MeDetail(path);
				m.Id = id;
				m.Date = date;
				m.Size = size;
				if (TextUtils.isEmpty(display)) {
					m.Display = f.getName();
				} else {
					m.Display = display;
				}

				addToAudList(m);
			} while (cur.moveToNext());
		}
	}

	/**
	 * Skips files that no longer exist or have no named parent directory. Files in a directory
	 * named "camera" (any case) go to bucket 0; others go by size: above 1048576 bytes to 1, above
	 * 102400 to 2, otherwise 3. Example: a 200000-byte file outside camera goes to bucket 2.
	 */
	private void addToPicList(MeDetail m) {
		File f = new File(m.Path);
		if (f == null || !f.exists()) {
			return;
		}

		File dir = f.getParentFile();
		if (dir == null || !dir.exists()) {
			return;
		}

		String d = dir.getName();
		if (TextUtils.isEmpty(d)) {
			return;
		}

		if (d.toLowerCase().equals("camera")) {
			if (m.Hide) {
				mPicList.get(0).mHideFiles.add(m);
			} else {
				mPicList.get(0).mShowFiles.add(m);
			}
		} else {
			if (m.Size > 1048576) {
				if (m.Hide) {
					mPicList.get(1).mHideFiles.add(m);
				} else {
					mPicList.get(1).mShowFiles.add(m);
				}
			} else if (m.Size > 102400) {
				if (m.Hide) {
					mPicList.get(2).mHideFiles.add(m);
				} else {
					mPicList.get(2).mShowFiles.add(m);
				}
			} else {
				if (m.Hide) {
					mPicList.get(3).mHideFiles.add(m);
				} else {
					mPicList.get(3).mShowFiles.add(m);
				}
			}
		}
	}

	/**
	 * Files in a directory named "camera" go to bucket 0 and all others to bucket 1, each split by
	 * Hide.
	 */
	private void addToAudList(MeDetail m) {
		File f = new File(m.Path);
		if (f == null || !f.exists()) {
			return;
		}

		File dir = f.getParentFile();
		if (dir == null || !dir.exists()) {
			return;
		}

		String d = dir.getName();
		if (TextUtils.isEmpty(d)) {
			return;
		}

		if (d.toLowerCase().equals("camera")) {
			if (m.Hide) {
				mAudioList.get(0).mHideFiles.add(m);
			} else {
				mAudioList.get(0).mShowFiles.add(m);
			}
		} else {
			if (m.Hide) {
				mAudioList.get(1).mHideFiles.add(m);
			} else {
				mAudioList.get(1).mShowFiles.add(m);
			}
		}
	}

	private static final String DATABASE_NAME = "mobilemedia.db";
	private static final String TABLE_NAME = "media";

	/**
	 * key is UNIQUE and holds the MediaStore _ID, type holds TYPE_PIC or TYPE_AUD, and path holds
	 * the renamed location of the hidden file.
	 */
	private class DataHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		public DataHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " key INTEGER NOT NULL UNIQUE, date INTEGER,"
					+ " type INTEGER, dis TEXT, size INTEGER, path TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN other STRING");
		}
	}

	/**
	 * Path tracks the file's current location and changes on every hide or show. Id is the
	 * MediaStore _ID and also the hide-table key.
	 */
	public class MeDetail {
		public String Path;
		public String Display;
		public boolean Selected;
		public boolean Hide;
		public long Date;
		public long Size;
		public int Id;

		public MeDetail(String name) {
			Path = name;
			Selected = false;
			Hide = false;
		}

		/**
		 * Returns a bare file name, not a path. Example: Display "a.jpg" gives ".a.jpgs", which
		 * transFiles joins to the original parent directory.
		 */
		public String getHidePath() {
			return "." + Display + "s";
		}
	}

	/**
	 * One category bucket; getSubList picks the shown or hidden list by the flag.
	 */
	public class DirDetail {

		public String mName;
		public ArrayList<MeDetail> mHideFiles;
		public ArrayList<MeDetail> mShowFiles;

		public List<MeDetail> getSubList(boolean isShow) {
			if (isShow) {
				return mShowFiles;
			} else {
				return mHideFiles;
			}
		}

		public DirDetail(String name) {
			mName = name;
			mShowFiles = new ArrayList<MediaHelper.MeDetail>();
			mHideFiles = new ArrayList<MediaHelper.MeDetail>();
		}
	}

	/**
	 * Wraps a single writable database opened in the constructor; DbLock serializes add and
	 * deleteMedia.
	 */
	private class HideDB {

		private SQLiteDatabase db;
		private DataHelper helper;
		private Object DbLock = new Object();

		public HideDB(Context context) {
			helper = new DataHelper(context);
			db = helper.getWritableDatabase();
		}

		/**
		 * Skips ids already stored, which would otherwise violate the UNIQUE key. All inserts run
		 * in one transaction, committed at the end.
		 */
		public void add(List<MeDetail> list, int type) {
			if (list == null || list.size() == 0) {
				return;
			}

			synchronized (DbLock) {
				db.beginTransaction();
				for (MeDetail m : list) {
					Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME
							+ " where key = " + m.Id, null);
					if (c != null && c.moveToNext()) {
						continue;
					}
					db.execSQL("INSERT INTO " + TABLE_NAME
							+ " VALUES(null, ?, ?, ?, ?, ?, ?)",
							new Object[] { m.Id, m.Date, type, m.Display,
									m.Size, m.Path });
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}

		/**
		 * Deletes rows by key (MediaStore id); ids not in the table are a no-op.
		 */
		public void deleteMedia(List<MeDetail> list) {
			if (list == null || list.isEmpty()) {
				return;
			}
			synchronized (DbLock) {
				for (MeDetail m : list) {
					db.delete(TABLE_NAME, "key = " + m.Id, null);
				}
			}
		}

		private void deleteMedia(MeDetail m) {
			synchronized (DbLock) {
				db.delete(TABLE_NAME, "key = " + m.Id, null);
			}
		}

		/**
		 * Rebuilds MeDetail objects of one type from the table with Hide=true, returning null when
		 * none exist.
		 */
		public List<MeDetail> query(int type) {
			List<MeDetail> list = new ArrayList<MeDetail>();

			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " where type = " + type, null);
			while (c.moveToNext()) {

				int id = c.getInt(c.getColumnIndex("key"));
				long date = c.getLong(c.getColumnIndex("date"));
				long size = c.getLong(c.getColumnIndex("size"));
				String dis = c.getString(c.getColumnIndex("dis"));
				String path = c.getString(c.getColumnIndex("path"));

				MeDetail m = new MeDetail(path);
				m.Date = date;
				m.Id = id;
				m.Hide = true;
				m.Size = size;
				m.Display = dis;

				list.add(m);
			}
			c.close();

			if (list.size() == 0) {
				list = null;
			}

			return list;
		}

		public void closeDB() {
			db.close();
		}
	}

}
