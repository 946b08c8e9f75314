/*
 * Binds VideoFile entries to list rows showing file name and size, each with a menu button. Row
 * views are reused through a ViewHolder kept in the view's tag, and each menu button carries its
 * row position as its own tag. Tapping it opens a popup menu whose delete and download choices
 * open a ConfirmDialog tagged Delete or Download with the video ID, which the hosting activity
 * answers.
 */
package com.torsarel.fsep.video.list_view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ConfirmDialog;
import com.torsarel.fsep.video.VideoFile;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<VideoFile> implements View.OnClickListener {

    /**
     * The same list object handed to ArrayAdapter, so changes made through getData change what the
     * list shows.
     */
    private ArrayList<VideoFile> dataSet;
    private FragmentActivity mParent;

    private static class ViewHolder {
        TextView txtTitle;
        TextView txtSize;
        ImageView menuButton;
    }

    VideoListAdapter(ArrayList<VideoFile> data, FragmentActivity parent) {
        super(parent, R.layout.listitem_video, data);
        this.dataSet = data;
        this.mParent = parent;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup;

        // The position comes from the tag set in getView, and the ID is looked up at tap time, so
        // the dialog gets the video that occupies that row when tapped.
        int position = (Integer) v.getTag();
        int id = dataSet.get(position).ID;

        popup = new PopupMenu(mParent, v);

        popup.setOnMenuItemClickListener(item -> {

            int menuItemId = item.getItemId();

            switch(menuItemId) {

                case R.id.context_delete:
                    delete_file(id);
                    break;
                case R.id.context_download:
                    download_file(id);
                    break;
            }
            return true;
        });

        popup.inflate(R.menu.menu_video_list);
        popup.show();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoFile dataModel = getItem(position);
        ViewHolder viewHolder;

        final View result;

        // A row is inflated only when no view is offered for recycling; otherwise the ViewHolder
        // cached in its tag is reused.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listitem_video, parent, false);
            viewHolder.txtTitle = convertView.findViewById(R.id.txtTitle);
            viewHolder.txtSize = convertView.findViewById(R.id.txtSize);
            viewHolder.menuButton = convertView.findViewById(R.id.menuButton);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        if(dataModel != null) {
            viewHolder.txtTitle.setText(dataModel.getFileName());
            viewHolder.txtSize.setText(dataModel.getSize());
        }

        // The position tag is reset on every bind because recycled views move between rows.
        viewHolder.menuButton.setOnClickListener(this);
        viewHolder.menuButton.setTag(position);

        return result;
    }

    public ArrayList<VideoFile> getData() {
        return dataSet;
    }

    private void delete_file(int id) {
        // The tag Delete, like Download below, must match a case in
        // VideoListActivity.onConfirmDialogClick, or the confirmation has no effect.
        ConfirmDialog.display(mParent, "Delete", "Are you sure you want to delete this video?", id);
    }

    private void download_file(int id) {
        ConfirmDialog.display(mParent, "Download", "Are you sure you want to download this video?", id);
    }
}
