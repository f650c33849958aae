/*
 * Supplies the six fixed rows of the navigation drawer to a list view, each row showing an icon, a
 * title and an optional count badge. The constructor builds the rows once from string and drawable
 * resources. getView inflates or recycles a row view and fills it from the matching Item. The
 * downloads and torrents rows are told apart by icon id, and their counts are read afresh from
 * DownloadFacade on every getView, so a list refresh is what updates the badges.
 */
package com.fenribex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.download.DownloadFacade;
import com.mdm.R;

public class NavigationMenuListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView counter;
    }

    /**
     * One drawer row. The icon id also tells the downloads and torrents rows apart; a negative
     * counter shows no badge.
     */
    public static class Item {
        int iconResId;
        String title;
        int counter = -1;

        Item(int iconResId, String title) {
            this.iconResId = iconResId;
            this.title = title;
        }
    }

    private Context context;

    private Item[] items;

    public NavigationMenuListAdapter (Context context) {
        this.context = context;
        // Array order is display order, and getItemId returns the index, so reordering these
        // entries changes positions and ids together.
        items = new Item[] {
                new Item(R.drawable.ic_nav_browser, context.getString(R.string.title_section_start_page)),
                new Item(R.drawable.ic_nav_favorites, context.getString(R.string.title_section_favorites_list)),
                new Item(R.drawable.ic_nav_downloads, context.getString(R.string.title_section_active_downloads)),
                new Item(R.drawable.ic_nav_torrents, context.getString(R.string.title_section_torrents)),
                new Item(R.drawable.ic_nav_files, context.getString(R.string.title_section_files_list)),
                new Item(R.drawable.ic_nav_settings, context.getString(R.string.title_section_settings))
        };
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Item getItem(int position) {
        return items[position];
    }

    @Override
	public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated with
        // attachToRoot false, because the list attaches it itself; otherwise the holder stored by
        // setTag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.navigation_item, parent, false);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            holder.counter = convertView.findViewById(R.id.counter);
            convertView.setBackgroundResource(R.drawable.list_bg_color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each child view is null-checked, so a navigation_item layout lacking an icon, title or
        // counter still fills in the parts it has.
        if (holder.icon != null) {
            // An iconResId of 0 means no icon. GONE is used instead of INVISIBLE so the empty icon
            // takes no space.
            if (item.iconResId != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(item.iconResId);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }
        if (holder.title != null) {
            holder.title.setText(item.title);
        }
        if (holder.counter != null) {
            // Counts are recomputed from the live download and torrent lists and written back into
            // the Item. For example, three active files give counter 3 and a visible "3" badge,
            // while an empty list gives 0 and still shows "0", since only negatives hide the
            // badge.
            if (item.iconResId == R.drawable.ic_nav_downloads) {
                holder.counter.setBackgroundResource(R.drawable.badge_downloads);
                item.counter = DownloadFacade.getFilesArray().size();
            }
            if (item.iconResId == R.drawable.ic_nav_torrents) {
                holder.counter.setBackgroundResource(R.drawable.badge_torrents);
                item.counter = DownloadFacade.getTorrentsArray().size();
            }
            // Rows other than downloads and torrents keep the initial -1, so their badge is GONE;
            // this also clears a recycled view that last showed a badge.
            if (item.counter >= 0) {
                holder.counter.setVisibility(View.VISIBLE);
                holder.counter.setText(String.valueOf(item.counter));
            } else {
                holder.counter.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
