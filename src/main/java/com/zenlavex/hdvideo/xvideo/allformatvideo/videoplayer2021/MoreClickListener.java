/*
 * Opens a video's popup menu when its more button is tapped, and passes the adapter and item
 * position on to a MenuClickListener for the chosen action.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import android.view.View;
import android.widget.PopupMenu;

 class MoreClickListener implements View.OnClickListener {

    final VideoListFragment.VideoAdapter adapter;
    final int position;

    MoreClickListener(VideoListFragment.VideoAdapter videoAdapter, int position) {
        this.adapter = videoAdapter;
        this.position = position;
    }

    public void onClick(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(this.adapter.context, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
            popupMenu.show();
            // Setting the listener after show still works, because it is only read once an item is
            // picked.
            popupMenu.setOnMenuItemClickListener(new MenuClickListener(this));

        } catch (Exception e) {


            e.printStackTrace();
        }
    }

}
