/*
 * Carries out the actions of one video's popup menu: deleting its file, showing its name, path and
 * size, or sharing it. Every action reads the video at the listener's position in the adapter's
 * filtered list, reached through the owning MoreClickListener. Dialogs, toasts and intents use the
 * adapter's fragment or context. After a delete, the fragment reloads its whole list from the
 * media store.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;

 class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final MoreClickListener moreListener;
    MenuClickListener(MoreClickListener moreClickListener) {
        moreListener = moreClickListener;
    }
    
    /**
     * Shows path, name and formatted size of the item in a dialog.
     */
    private void showDetailsDialog() {

        // The details layout's views are stored in the fragment's nameText, pathText and sizeText
        // fields, so each new dialog replaces the ones held from the previous dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(moreListener.adapter.fragment.requireActivity(), R.style.MyAlertDialogStyle);
        View detailsView = this.moreListener.adapter.fragment.getLayoutInflater().inflate(R.layout.detailsdialoge, null);
        builder.setView(detailsView);
        moreListener.adapter.fragment.nameText = detailsView.findViewById(R.id.Name_video);
        moreListener.adapter.fragment.pathText = detailsView.findViewById(R.id.Path_Detail);
        moreListener.adapter.fragment.sizeText = detailsView.findViewById(R.id.Size_video);
        moreListener.adapter.fragment.pathText.setText("" + moreListener.adapter.filteredItems.get(moreListener.position).path);
        moreListener.adapter.fragment.nameText.setText("" + moreListener.adapter.filteredItems.get(moreListener.position).name);
        // formatFileSize turns the item's byte count into a short, localized size string for
        // display.
        moreListener.adapter.fragment.sizeText.setText("" + Formatter.formatFileSize(moreListener.adapter.fragment.requireActivity(), moreListener.adapter.filteredItems.get(moreListener.position).size));
        builder.setPositiveButton("Done", new DoneClickListener(MenuClickListener.this));
        builder.create().show();

    }
    
    private void deleteVideo() {
        // deleteFile removes the media store entry that matches the file's path; the boolean it
        // returns is not read here, and the toast follows in every case.
        moreListener.adapter.deleteFile(moreListener.adapter.fragment.requireActivity(), new File(moreListener.adapter.filteredItems.get(moreListener.position).path));
        Toast.makeText(moreListener.adapter.context, "Delete Succesfully...", Toast.LENGTH_SHORT).show();
        // Reloading rebuilds videoList and videoCursor from the media store, so the removed entry
        // drops out of the grid once the load finishes.
        moreListener.adapter.fragment.loadVideosFromMediaStore();


    }
    
    private void shareVideo() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        File file = new File(this.moreListener.adapter.filteredItems.get(this.moreListener.position).path);
        // From API 24 the file is shared as a content URI from the FileProvider registered under
        // the package name plus ".provider"; older versions send a plain file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this.moreListener.adapter.context, this.moreListener.adapter.context.getPackageName() + ".provider", file);
            Intent it = new Intent();
            it.setAction("android.intent.action.SEND");
            it.setType("video/*");
            it.putExtra("android.intent.extra.STREAM", contentUri);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // createChooser makes the user pick the receiving app each time; the empty string
            // gives the chooser no title.
            this.moreListener.adapter.context.startActivity(Intent.createChooser(it, ""));
            return;
        }
        Uri uri = Uri.fromFile(file);
        Intent intent2 = new Intent("android.intent.action.SEND");
        intent2.setType("video/*");
        intent2.putExtra("android.intent.extra.STREAM", uri);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.moreListener.adapter.context.startActivity(Intent.createChooser(intent2, ""));
    }
    
    public boolean onMenuItemClick(MenuItem item)
    {
      // The rename item opens the details dialog. Any other id does nothing, and the click is
      // reported as handled in every case.
      switch (item.getItemId())
      {
      default:
          break;
      case R.id.delete:
          deleteVideo();
          break;
      case R.id.rename:
          showDetailsDialog();
          break;
      case R.id.share:
          shareVideo();
          break;
      }
      return true;
    }
}
