/*
 * Lists large files on external storage and lets the user tick and delete them. onCreate starts
 * ScanFilesTask, which asks the media store for entries of at least 10485760 bytes under the
 * external storage path, largest first, and fills fileList and totalSize off the main thread.
 * After a random delay it binds FileListAdapter and shows the totals. Row taps keep selectedItems
 * and selectedSize in step, and updateCleanButton turns the bottom button into a
 * confirm-then-delete action. DeleteFilesTask removes the chosen paths in the background, then
 * subtracts what it deleted from the list, the total and the selection before refreshing the
 * views.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.DialogUtils;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.traffic.ConfirmDialog;
import com.ralrobex.memory.booster.pro.traffic.NativeAdDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.events.AnalyticsEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FoxLF extends BaseActivity {
	private  Toolbar toolbar;
	TextView countText;
    NativeAdDialog adController;
	ConfirmDialog singleDeleteDialog,batchDeleteDialog;
	private FileListAdapter adapter;
	ListView listView;
	View loadingView;
	View emptyView;
	View resultView;
	private View progressView;
	TextView cleanButton;
	View bottomBar;
	TextView sizeText;
	TextView unitText;
	/**
	 * Every add or remove in selectedItems changes selectedSize by that item's size. FileItem has
	 * no equals override, so contains and remove match the very same objects that fileList holds.
	 */
	List<FileItem> selectedItems = new ArrayList<FileItem>();
	long selectedSize = 0;
	/**
	 * Shared by the scan task, which clears and refills it, the adapter, which reads it directly,
	 * and the delete task, which removes from it.
	 */
	List<FileItem> fileList = new ArrayList<FileItem>();
	private ImageView animatedIcon;
	private int slideDistance;
	private int footerHeight;
	/**
	 * Sum of the sizes in fileList. The scan resets it and each delete subtracts the bytes it
	 * removed.
	 */
	long totalSize = 0;
	/**
	 * Returns the text after the last '/', for example "/sdcard/a.mp4" gives lastIndexOf 7 and so
	 * "a.mp4". A null path gives null.
	 */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		int start = 0;
		if (path.contains("/")) {
			start = path.lastIndexOf("/");
		}
		if (start >= 0) {
			return path.substring(start + 1);
		} else {
			return "";
		}
	}
	
	/**
	 * Returns 0 on success and -1 when the path does not exist, is an unreadable directory, or is
	 * a file or directory whose own delete fails. The context argument is not read here.
	 */
	public static int deleteRecursively(Context context, String path) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			if (!file.delete()) {
				return -1;
			}
		} else if (file.exists() && file.isDirectory() && file.canRead()) {
			String[] contents = file.list();
			// An empty directory is deleted at once. When list() returns null, the code skips the
			// loop and goes straight to deleting the directory itself.
			if (contents != null && contents.length == 0) {
				if (!file.delete()) {
					return -1;
				}
			} else {
				if (contents != null && contents.length > 0) {
					for(int i = 0; i < contents.length; ++i) {
						File item = new File(file.getAbsolutePath() + "/" + contents[i]);
						if (item.isDirectory()) {
							deleteRecursively(context, item.getAbsolutePath());
						} else if (item.isFile()) {
							item.delete();
						}
					}
				}
				// The directory is deleted only after its children. File.delete fails on a
				// non-empty directory, so any child left behind makes the result -1.
				if (file.exists()) {
					if (!file.delete()) {
						return -1;
					}
				} 
			}
		} else {
			return -1;
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.am);
		toolbar = findViewById(R.id.mu);
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.i3);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.setTitle(this.getString(R.string.he));
		bottomBar = this.findViewById(R.id.p5);
		this.listView = (ListView)this.findViewById(R.id.ng);
		this.cleanButton = this.findViewById(R.id.p_);
		this.progressView = this.findViewById(R.id.pa);
		this.progressView.setVisibility(View.GONE);
		this.resultView = this.findViewById(R.id.p6);
		this.sizeText = this.findViewById(R.id.p7);
		this.unitText = this.findViewById(R.id.p8);
		this.countText = this.findViewById(R.id.p9);
		this.loadingView = this.findViewById(R.id.pc);		
		this.animatedIcon = this.findViewById(R.id.pe);
		this.emptyView = this.findViewById(R.id.nh);
		// slideDistance is the far end of the loading icon's up-and-down movement during a scan.
		slideDistance = this.getResources().getDimensionPixelSize(R.dimen.ga);
		footerHeight = this.getResources().getDimensionPixelSize(R.dimen.gz);
		
		// Started only after every view it touches in onPreExecute has been looked up above.
		new ScanFilesTask().execute();

        Intent intent = getIntent();
        // Runs only for a launch from the large-files notification, which needs both extras, with
        // target compared case-insensitively. It cancels notification 114 and logs the click.
        if ((intent != null) && (intent.getStringExtra("target") != null)
                && (intent.getStringExtra("target").equalsIgnoreCase("large_files"))
                && (intent.getStringExtra("from_notification") != null)) {
            NotificationCanceller.cancel(this, 114, false);
            EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_search"));
            Analytics.logEvent(this, "notification", "click_notice");
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Releases the controller made by the last DeleteFilesTask, if any. It unregisters its
        // slot-33 listener and destroys its native ad.
        if(adController != null) {
            if (adController.adLoader != null) {
                adController.adLoader.removeListener(33, adController.adListener);
            }
            if (adController.nativeAd != null) {
                adController.nativeAd.destroy();
            }
        }
	}
	
	/**
	 * One scanned file. Without an equals override, list lookups compare identity, so a rescan's
	 * new objects never match old selections.
	 */
	final class FileItem {
		String name;
		long size;
		String path;
		public FileItem(String name, long size, String path) {
			this.name = name;
			this.size = size;
			this.path = path;
		}
	}
	
	final class ScanFilesTask extends OmAsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return scanFiles();
		}

		@Override
		protected void onPreExecute() {
			// Puts the screen into its loading state. The clean button loses its listener and
			// turns grey, and the list, header and bottom bar are hidden.
			resultView.setVisibility(View.GONE);
			cleanButton.setText(getResources().getString(R.string.jb));
			cleanButton.setBackgroundColor(getResources().getColor(R.color.dd));
			cleanButton.setOnClickListener(null);
			bottomBar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			// The icon moves from 0 to slideDistance and back, taking 1000 ms each way. It repeats
			// until onPostExecute calls end().
			slideAnimator = ObjectAnimator.ofFloat(animatedIcon, "translationY", new float[]{0, slideDistance});
			slideAnimator.setDuration(1000);
			slideAnimator.setRepeatMode(ValueAnimator.REVERSE);
			slideAnimator.setRepeatCount(Integer.MAX_VALUE);
			slideAnimator.setInterpolator(new LinearInterpolator());
			slideAnimator.start();

		}

		@Override
		protected void onPostExecute(Object result) {
			// nextInt(1000) gives 0 to 999, so the delay is 1000 to 1999 ms. All results appear
			// inside the runnable, so the loading animation shows for at least a second even after
			// a quick scan.
			final int delay = 1000 + new Random().nextInt(1000);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					slideAnimator.end();
					// The adapter is created on the first scan and reused afterwards. Because it
					// reads fileList directly, notifying it is enough to show new contents.
					if (adapter == null) {
						adapter = new FileListAdapter(FoxLF.this);
					}
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.setEmptyView(emptyView);
					// The selection is cleared because the rebuilt list holds new FileItem objects
					// that old selections could never match.
					selectedItems.clear();
					selectedSize = 0;
					// Element 0 of the returned array goes to the number text and element 1 to the
					// unit text.
					String[] sizeParts = CleanUtils.formatSizeParts(totalSize);
					sizeText.setText(sizeParts[0]);
					unitText.setText(sizeParts[1] + "  ");
					countText.setText(getString(R.string.hf, String.valueOf(fileList.size())));
					updateCleanButton();

					loadingView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
				}
			}, delay);
		}

		//枚举
		private Void scanFiles() {
			// The query keeps rows whose SIZE is at least 10485760 and whose DATA begins with the
			// external storage path, using LIKE with a trailing '%'. The path is written straight
			// into the SQL text.
			String selection = "(" + MediaStore.Files.FileColumns.SIZE + " >= 10485760) AND (" +
					MediaStore.Files.FileColumns.DATA + " like '" +
					Environment.getExternalStorageDirectory().getPath() + "%')";

			String sortOrder = MediaStore.Files.FileColumns.SIZE + " DESC";
			Cursor cr = getContentResolver().query(
					MediaStore.Files.getContentUri("external"), null, selection, null, sortOrder);
			// Reset before reading rows so that a repeated scan does not add to the earlier
			// results.
			totalSize = 0;
			fileList.clear();

			if (cr != null) {
				try {
					if (cr.moveToFirst()) {
						do {
							String path = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
							long size = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
							File file = new File(path);
							// Rows whose file no longer exists on disk are neither listed nor
							// counted in totalSize.
							if (file.exists()) {
								String name = getFileName(path);
								// The name falls back from getFileName to DISPLAY_NAME and then
								// TITLE. It may still end up empty or null.
								if (TextUtils.isEmpty(name)) {
									name = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
									if (TextUtils.isEmpty(name)) {
										name = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
									}
								}
								fileList.add(new FileItem(name, size, path));
								totalSize += size;
							}
						} while(cr.moveToNext());
					}
				} catch (Exception ex) {
				} finally {
					if (cr != null) {
						cr.close();
					}
				}
			}
			return null;
		}

	}
	
	final class DeleteFilesTask extends OmAsyncTask {

		private List<FileItem> files;
		/**
		 * Holds the items whose deleteRecursively returned 0. It is filled in the background and
		 * read in onPostExecute after doInBackground has finished.
		 */
		private List<FileItem> deleted = new ArrayList<FileItem>();
		
		public DeleteFilesTask(List<FileItem> files) {
			this.files = files;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return deleteFiles();
		}

		@Override
		protected void onPreExecute() {
            // The controller of an earlier delete is released before it is replaced.
            if (adController != null) {
                adController.adLoader.removeListener(33, adController.adListener);
                if (adController.nativeAd != null) {
                    adController.nativeAd.destroy();
                }
            }
            // Each delete gets a new controller. Its listener is removed before it is added so it
            // is registered once, then load(33) requests the ad.
            adController = new NativeAdDialog(FoxLF.this);
            adController.adLoader = AdLoader.getInstance(adController.activity);
            adController.adLoader.removeListener(33, adController.adListener);
            adController.adLoader.addListener(33, adController.adListener);
            adController.adLoader.load(33);
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The Long from deleteFiles, which is the byte total of the items that were really
			// deleted.
			long deletedSize = (Long)result;
			// Only the items that were deleted leave the list, the total and the selection; a
			// file that could not be deleted stays as it was.
			totalSize -= deletedSize;
			fileList.removeAll(deleted);
			adapter.notifyDataSetChanged();
			progressView.setVisibility(View.GONE);
			Toast.makeText(FoxLF.this, 
					getString(R.string.fx, CleanUtils.formatSize(deletedSize)), Toast.LENGTH_SHORT).show();
			// selectedSize drops only for items that were ticked, since a long-press delete can
			// remove an unticked row. For example, with A (50 MB) and B (20 MB) ticked, deleting A
			// takes 70 MB down to 20 MB.
			for (FileItem item : deleted) {
				if (selectedItems.remove(item)) {
					selectedSize -= item.size;
				}
			}
			// The header is recomputed from the reduced total. If the list is now empty, getCount
			// has already switched to the empty view.
			sizeText.setText(CleanUtils.formatSizeParts(totalSize)[0]);
			unitText.setText(CleanUtils.formatSizeParts(totalSize)[1] + "  ");
			countText.setText(getString(R.string.hf, String.valueOf(fileList.size())));
			updateCleanButton();
		}
		
		private Long deleteFiles() {
			long deletedSize = 0;
			try {
				for (FileItem item : files) {
					// After each path, the media index is updated so the store drops the entry; only
					// a path that was deleted counts.
					int deleteResult = deleteRecursively(FoxLF.this, item.path);
					// The media store is asked to rescan the path whether or not the delete
					// worked.
					CleanUtils.scanMediaFile(item.path, FoxLF.this);
					if (deleteResult == 0) {
						deletedSize += item.size;
						deleted.add(item);
					}
					String name = item.path;
					if (name != null && name.length() > 0) {
						int index = name.lastIndexOf('.');
						if (index >= 0 && index < name.length() - 1) {
							String extension = name.substring(index + 1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The task always takes at least one second, so the progress view stays up at
				// least that long.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return deletedSize;
		}

	}

	/**
	 * Built with no items of its own. getCount and getView read fileList instead of the
	 * ArrayAdapter storage.
	 */
	final class FileListAdapter extends ArrayAdapter {

		public FileListAdapter(Context context) {
			super(context, R.layout.eh);
		}

		@Override
		public int getCount() {
			// Besides counting, this switches visibility each time the list asks for its count, as
			// after notifyDataSetChanged. An empty fileList shows emptyView and hides the header,
			// list and bottom bar.
			int count = fileList.size();
			if (count == 0) {
				resultView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.GONE);
			} else {
				resultView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				bottomBar.setVisibility(View.VISIBLE);
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;			
			final FileItem item = fileList.get(position);
			// New rows inflate the layout and cache their child views in a ViewHolder tag.
			// Recycled rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FoxLF.this)
					.inflate(R.layout.eh, parent, false);
				viewHolder.nameText = convertView.findViewById(R.id.uc);
				viewHolder.sizeText = convertView.findViewById(R.id.uj);
				viewHolder.checkBox = convertView.findViewById(R.id.m9);
				viewHolder.thumbView = convertView.findViewById(R.id.a02);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			if (item != null) {
				viewHolder.nameText.setText(item.name);
				// thumbView's tag holds the path whose icon it shows, so the icon is chosen again
				// only when a recycled row now shows a different path.
				if (!(viewHolder.thumbView.getTag() != null &&
						viewHolder.thumbView.getTag().equals(item.path))) {
					String suff = "";
					try {
						// suff runs from the last '.' to the end, for example "/sdcard/clip.MP4"
						// gives ".MP4", which matches the video icon case-insensitively. With no
						// dot, lastIndexOf is -1, substring throws, suff stays "" and the default
						// icon is used.
						suff = item.path.substring(item.path.lastIndexOf("."), item.path.length());
					} catch (IndexOutOfBoundsException e) {
					}
					if (suff.equalsIgnoreCase(".mp3") || suff.equalsIgnoreCase(".m4a") 
							|| suff.equalsIgnoreCase(".aac")
							|| suff.equalsIgnoreCase(".wav") || suff.equalsIgnoreCase(".flac")) {
						viewHolder.thumbView.setImageResource(R.drawable.qj);
					} else if (suff.equalsIgnoreCase(".jpeg") || suff.equalsIgnoreCase(".jpg") ||
							suff.equalsIgnoreCase(".png") ||suff.equalsIgnoreCase(".gif")
							|| suff.equalsIgnoreCase(".tiff")) {
						viewHolder.thumbView.setImageResource(R.drawable.qi);
					} else if (suff.equalsIgnoreCase(".m4v") || suff.equalsIgnoreCase(".3gp") 
							|| suff.equalsIgnoreCase(".wmv")
							|| suff.equalsIgnoreCase(".mp4") || suff.equalsIgnoreCase(".ogg")
							 || suff.equalsIgnoreCase(".rmvb")) {
						viewHolder.thumbView.setImageResource(R.drawable.qv);
					} else if (suff.equalsIgnoreCase(".apk")) {
						viewHolder.thumbView.setImageResource(R.drawable.qc);
					} else if (suff.equalsIgnoreCase(".zip") || suff.equalsIgnoreCase(".rar")
							|| suff.equalsIgnoreCase(".tar") || suff.equalsIgnoreCase(".gz")) {
						viewHolder.thumbView.setImageResource(R.drawable.qx);
					} else if (suff.equalsIgnoreCase(".txt")) {
						viewHolder.thumbView.setImageResource(R.drawable.qu);
					} else if (suff.equalsIgnoreCase(".pdf")) {
						viewHolder.thumbView.setImageResource(R.drawable.ql);
					} else if (suff.equalsIgnoreCase(".doc") || suff.equalsIgnoreCase(".dot")) {
						viewHolder.thumbView.setImageResource(R.drawable.qg);
					} else if (suff.equalsIgnoreCase(".xls") || suff.equalsIgnoreCase(".xlt")
							 || suff.equalsIgnoreCase(".xla")) {
						viewHolder.thumbView.setImageResource(R.drawable.qw);
					} else if (suff.equalsIgnoreCase(".xml") || suff.equalsIgnoreCase(".html") 
							|| suff.equalsIgnoreCase(".epub") || suff.equalsIgnoreCase(".umd")) {
						viewHolder.thumbView.setImageResource(R.drawable.qh);
					} else if (suff.equalsIgnoreCase(".ppt") || suff.equalsIgnoreCase(".pot") 
							|| suff.equalsIgnoreCase(".ppa") || suff.equalsIgnoreCase(".pps")) {
						viewHolder.thumbView.setImageResource(R.drawable.qm);
					} else {
						viewHolder.thumbView.setImageResource(R.drawable.qk);
					}
					viewHolder.thumbView.setTag(item.path);
				}
				viewHolder.sizeText.setText(
						CleanUtils.formatSize(item.size));
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				// Set on every bind because recycled rows would otherwise keep another item's
				// tick.
				viewHolder.checkBox.setChecked(selectedItems.contains(item));
				// Listeners are replaced on each bind so they capture this row's item. The
				// checkbox and the row do the same toggle, and the notify call redraws the tick
				// after a row tap.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedItems.contains(item)) {
							selectedItems.remove(item);
							selectedSize -= item.size;
						} else {
							selectedItems.add(item);
							selectedSize += item.size;
						}
						updateCleanButton();
						FileListAdapter.this.notifyDataSetChanged();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedItems.contains(item)) {
							selectedItems.remove(item);
							selectedSize -= item.size;
						} else {
							selectedItems.add(item);
							selectedSize += item.size;
						}
						updateCleanButton();
						FileListAdapter.this.notifyDataSetChanged();
					}
				});
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Works out the parent folder. "/sdcard/a.zip" gives index 7 and
						// "/sdcard", while "/a.zip" gives index 0 and falls back to "/".
						int index = item.path.lastIndexOf('/');
						String path = "/";
						if (index > 0) {
							path = item.path.substring(0, index);
						}
						String detail = CleanUtils.formatSize(item.size) + "\n" + 
								getString(R.string.ig) + path;
						// The details dialog's confirm button opens the same delete confirmation
						// as the bottom button, but for a one-item list.
						singleDeleteDialog = DialogUtils.showTextDialog(FoxLF.this,
								item.name,detail,
								R.string.k_, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								singleDeleteDialog.dismiss();
							}
						}, R.string.fp, 
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleDeleteDialog.dismiss();
									final List<FileItem> items = new ArrayList<FileItem>();
									items.add(item);
									String details = getString(R.string.fv);
									batchDeleteDialog = DialogUtils.showTextDialog(FoxLF.this,
											getString(R.string.fw),details,
											R.string.k_, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											batchDeleteDialog.dismiss();
										}
									}, R.string.fp, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											new DeleteFilesTask(items).execute();
											batchDeleteDialog.dismiss();
										}
									});
								}
							});
						// Returning true consumes the long press, so the row's click toggle does
						// not also run.
						return true;
					}
				});
			}
			return convertView;
		}
	}

	private void updateCleanButton() {
		if (cleanButton == null) {
			return;
		}
		// A non-zero selection shows its size on the button and opens a confirmation on tap. Zero
		// restores the grey, inert button.
		if (selectedSize > 0) {
			cleanButton.setText(getString(R.string.fu, 
					CleanUtils.formatSize(selectedSize)));
			cleanButton.setBackgroundResource(R.drawable.e6);
			cleanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String details = getString(R.string.fv);
					batchDeleteDialog = DialogUtils.showTextDialog(FoxLF.this,
							getString(R.string.fw),details,
							R.string.k_, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							batchDeleteDialog.dismiss();
						}
					}, R.string.fp, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The task gets a copy, so rows ticked while it runs do not change
							// what it deletes; its completion unticks the deleted items.
							new DeleteFilesTask(new ArrayList<FileItem>(selectedItems)).execute();
							batchDeleteDialog.dismiss();
						}
					});
					// Posted when the confirmation opens, before the user has chosen either
					// button.
					EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_initiated_checkout"));
				}
			});
		} else {
			cleanButton.setText(getString(R.string.fp));
			cleanButton.setBackgroundColor(getResources().getColor(R.color.dd));
			cleanButton.setOnClickListener(null);
		}
	}
	
	final static class ViewHolder {
		TextView nameText;
		TextView sizeText;
		CheckBox checkBox;
		ImageView thumbView;
	}

	/**
	 * Created in each scan's onPreExecute and ended in that scan's delayed runnable.
	 */
	ObjectAnimator slideAnimator;
}
