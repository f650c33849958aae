/*
 * A base list adapter for a file browser whose subclasses decide what opening and selecting a
 * FileItem means. The item list may begin with a shared up-directory sentinel, which setValues
 * inserts and getValues hides. In selectable mode each row gets a radio button that is enabled
 * only for writable directories. Each row's holder records the bound item so that the click
 * handlers can recover it from the view tree.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenribex.files.FileItem;
import com.fenribex.misc.FileIcons;
import com.fenribex.storage.Storage;
import com.mdm.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilesAdapter extends BaseAdapter {
	
	/**
	 * Sentinel compared by identity (==) rather than by content; it wraps no file, so the code
	 * must never ask it for file data.
	 */
	protected static final FileItem upDirItem = new FileItem((File) null);

	/**
	 * A single formatter shared by every adapter instance, using the default locale's pattern.
	 */
	private static final SimpleDateFormat dateFormat;
	static {
		dateFormat = new SimpleDateFormat();
	}

	private Context context;
	private ArrayList items;
	
	private boolean selectable;
	
	public BaseFilesAdapter(Context context, ArrayList items, boolean selectable) {
		this.context = context;
		this.items = items;
		this.selectable = selectable;
	}
	
	public BaseFilesAdapter(Context context, boolean selectable) {
		this(context, new ArrayList(), selectable);
	}
	
	protected abstract boolean isItemSelected(FileItem item);
	
	protected abstract void openItem(FileItem item);
	
	protected abstract void selectItem(FileItem item);

	/**
	 * The radio button's direct parent must be the row's LinearLayout root, whose tag holds the
	 * ViewHolder; clicks on the up-directory row are ignored.
	 */
	final void onCheckBoxClicked(View view) {
		ViewHolder holder = null;
		if (view.getId() == R.id.fl_check_box) {
			holder = (ViewHolder) ((LinearLayout) view.getParent()).getTag();
		}
		if (holder != null && holder.item != null && holder.item != upDirItem) {
			selectItem(holder.item);
		}
	}

	/**
	 * The clicked view is the row root itself, so its own tag is the holder.
	 */
	final void onItemClicked(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null && holder.item != null) {
			openItem(holder.item);
		}
	}

	private void updateValues(ViewHolder holder, FileItem item, int position) {
		holder.item = item;
		// The up-directory row has blank text, and in selectable mode its radio button is hidden,
		// disabled and unchecked so a recycled row keeps no earlier state.
		if (item == upDirItem) {
			holder.icon.setImageResource(R.drawable.ic_filelist_file_dir_up);
			holder.title.setText("");
			holder.description.setText("");
			
			if (selectable) {
				holder.title.setEnabled(true);
				holder.description.setEnabled(true);
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setEnabled(false);
				holder.checkBox.setChecked(false);
			}
		} else {
			if (item.isDirectory()) {
				holder.icon.setImageResource(Storage.instance.isRootSDCardPath(item.getFile().getAbsolutePath()) ? R.drawable.ic_filelist_sdcard : R.drawable.ic_filelist_folder);
			} else {
				holder.icon.setImageResource(FileIcons.getSmallIconIdForFileExt(item.getExtension()));
			}
			holder.title.setText(item.getFileName());
			holder.description.setText(dateFormat.format(item.getLastModifiedDate()));
			
			if (selectable) {
				File itemFile = item.getFile();
				// The text looks enabled when the path may be either selected or written. The
				// radio button is enabled only when the path is write-enabled, exists, is a
				// directory and is writable on disk.
				boolean selectEnabled = Storage.instance.isEnabledToSelect(itemFile.getAbsolutePath());
				boolean writeEnabled = Storage.instance.isEnabledToWrite(itemFile.getAbsolutePath());
				boolean enabled = selectEnabled || writeEnabled;
				holder.title.setEnabled(enabled);
				holder.description.setEnabled(enabled);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setEnabled(!writeEnabled || !itemFile.exists() || !itemFile.isDirectory() || !itemFile.canWrite() ? false : true);
				holder.checkBox.setChecked(isItemSelected(item));
			}
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItem getItem(int position) {
		return (FileItem) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List getValues() {
		// Hides the up-directory sentinel; when it is present the result is a subList view backed
		// by the adapter's list, not a copy.
		return items.isEmpty() ? items : (items.get(0) != upDirItem ? items : items.subList(1, getCount()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The layout depends on the selectable flag, and checkBox is looked up only for the
			// chooser layout, which is why updateValues touches it only when selectable.
			convertView = inflater.inflate(selectable ? R.layout.dir_chooser_item : R.layout.file_list_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.icon = convertView.findViewById(R.id.fl_icon);
			holder.title = convertView.findViewById(R.id.fl_title);
			holder.description = convertView.findViewById(R.id.fl_description);
			if (selectable) {
				holder.checkBox = convertView.findViewById(R.id.fl_check_box);
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCheckBoxClicked(v);
					}
				});
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(v);
				}
			});
			convertView.setBackgroundResource(R.drawable.list_bg_color);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateValues(holder, getItem(position), position);
		return convertView;
	}

	/**
	 * Changes the caller's list in place by inserting the sentinel at index 0, then keeps that
	 * same list. Calling it twice on one list with enableUpDir true inserts the sentinel twice.
	 */
	public void setValues(ArrayList items, boolean enableUpDir) {
		if (enableUpDir) {
			items.add(0, upDirItem);
		}
		this.items = items;
	}

	/**
	 * A row's cached views plus the bound item, which the click handlers read.
	 */
	static class ViewHolder {
		FileItem item;
		ImageView icon;
		TextView title;
		TextView description;
		RadioButton checkBox;
	}
	
}
