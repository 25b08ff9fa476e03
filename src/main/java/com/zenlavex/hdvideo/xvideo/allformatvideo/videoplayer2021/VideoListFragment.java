/*
 * Lists the device's videos in a grid and opens the player for a tapped one.
 * loadVideosFromMediaStore queries the media store on a worker thread and keeps only rows whose
 * files exist, storing them both as a VideoItem list and as a matching cursor. It then hands the
 * list to the UI thread, which refills the shared static videoList that the adapter also holds.
 * The adapter can narrow the grid with a name filter, so a tap maps the shown item back to its
 * index in videoList before reading the cursor. A banner ad is placed in the layout, and a tap may
 * show an interstitial first.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Video_View;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.AdConfig;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.AdRequestBuilder;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.FormatUtils;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.InterstitialAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoListFragment extends Fragment
{
    public static FrameLayout adFrame;
  public static String currentVideoPath;
  public static LinearLayout firstLinear;
  public static GridView videoGrid;
  /**
   * videoList is created once in the static block, and the adapter keeps the same object as
   * allItems, so updateVideoList refills it in place rather than replacing it.
   */
  public static ArrayList<VideoItem> videoList;
  public static VideoAdapter videoAdapter;
  public static Cursor videoCursor;
  /**
   * Columns read from the media store, in the order used both for reading each row and for
   * building the kept-rows cursor.
   */
  public static final String[] VIDEO_PROJECTION;

  TextView searchText;
    /**
     * Set by MenuClickListener each time the details dialog is shown.
     */
    public TextView nameText;
    public TextView pathText;
    public TextView sizeText;
  private Uri videoUri;

  
  /**
   * The adapter must be notified on the UI thread, so the swap is posted there. A null list leaves
   * the grid untouched.
   */
  private void updateVideoList(final ArrayList<VideoItem> videos)
  {
    requireActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (videos != null)
        {
          if (videoList == null) {
            videoList = new ArrayList();
          }
          // Clearing and refilling in place keeps the adapter's allItems, which is the same
          // object, in step with the new load.
          videoList.clear();
          videoList.addAll(videos);
          if (VideoListFragment.videoAdapter != null) {
            // A reload shows the whole new list; a search's filtered items would be stale.
            VideoListFragment.videoAdapter.filteredItems = videoList;
            VideoListFragment.videoAdapter.notifyDataSetChanged();
          }
        }
      }
    });
  }
  
  static {
	  videoList = new ArrayList<VideoItem>();
	  VIDEO_PROJECTION = new String[] { "_id", "_display_name", "_data", "duration" };
  }
  
  int clickedPosition;
  
  public VideoListFragment()
  {
    videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
 
    // Passing false leaves attaching the view to the fragment manager, which adds it to the
    // container itself.
    return inflater.inflate(R.layout.videoitemfregment,container, false);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    videoGrid = view.findViewById(R.id.vidgrid);
    // The adapter wraps the shared videoList, so it shows whatever the last load left there until
    // the new load is posted.
    videoAdapter = new VideoAdapter(requireActivity(), videoList);
    searchText = view.findViewById(R.id.textview_Serach);
    videoGrid.setAdapter(videoAdapter);
    loadVideosFromMediaStore();
    
    
	  
	  String bannerId = AdConfig.getString(requireActivity(),"BANNER","");
    
    
 RelativeLayout bannerLayout = view.findViewById(R.id.adViewRel);
	    
		AdRequest adRequest = AdRequestBuilder.getInstance().createRequest();
        AdView adView = new AdView(requireActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        adView.loadAd(adRequest); 
		bannerLayout.addView(adView);
		
        // The listener is attached after loadAd. It shows the banner's container once an ad
        // arrives, and hides it on failure while logging the error code.
        adView.setAdListener(new AdListener(){
	@Override
		    public void onAdLoaded() {
        super.onAdLoaded();
        bannerLayout.setVisibility(View.VISIBLE);
        
    }
	
	@Override
	public void onAdOpened() {
        super.onAdOpened();
    }
	@Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        bannerLayout.setVisibility(View.GONE);
        Log.e("error", i + "");
    }
		
	});
    firstLinear = view.findViewById(R.id.firstlinear);
    try
    {
      // When adFrame is set, the first linear layout gets full width, wrapped height and a layout
      // weight of 3; any exception here is ignored.
      if (adFrame != null)
      {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 3.0F;
        firstLinear.setLayoutParams(layoutParams);
      }
    }
    catch (Exception e)
    {
    }
      videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, final int gridPosition, long id) {

                // The grid shows the filtered items; both branches below read the cursor row and
                // videoList at the tapped item's index in the full list.
                final int position = videoList.indexOf(videoAdapter.filteredItems.get(gridPosition));
                clickedPosition = position;
                // When InterstitialAds allows an ad, the player opens only in the ad's
                // onAdCompleted callback; otherwise the same steps run at once.
                if (InterstitialAds.canShowAd(VideoListFragment.this.requireActivity())) {
                    InterstitialAds.getInstance().showAd(VideoListFragment.this.requireActivity(), new InterstitialAds.AdCallback() {
                        @Override
                        public void onAdCompleted() {
                            if (VideoListFragment.videoCursor.moveToPosition(position)) {
                                // The title comes from the cursor row and the path from videoList,
                                // both read at the same index.
                                String displayName = videoCursor.getString(videoCursor.getColumnIndexOrThrow("_display_name"));
                                currentVideoPath = videoList.get(position).path;

                                // The player needs the overlay permission before it can be opened
                                if (!Settings.canDrawOverlays(VideoListFragment.this.requireActivity())) {
                                    // Opens the system overlay-permission screen for this package,
                                    // with request code 2, in place of the player.
                                    VideoListFragment.this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + VideoListFragment.this.requireActivity().getPackageName())), 2);
                                } else {
                                    // An already running player is not started again, but the
                                    // hosting activity is finished in both cases.
                                    if (!Activity_Video_View.isRunning) {
                                        Intent intent = new Intent(VideoListFragment.this.requireActivity(), Activity_Video_View.class);
                                        intent.putExtra("videoFilePath", currentVideoPath);
                                        intent.putExtra("pos", position);
                                        intent.putExtra("title", displayName);
                                        VideoListFragment.this.startActivity(intent);
                                    }
                                    VideoListFragment.this.requireActivity().finish();
                                }
                            }
                        }
                    });
                } else {
                    // The same steps as in onAdCompleted above, run straight away when no
                    // interstitial is shown.
                    if (videoCursor.moveToPosition(position)) {
                        String displayName = videoCursor.getString(videoCursor.getColumnIndexOrThrow("_display_name"));
                        currentVideoPath = videoList.get(position).path;

                        if (!Settings.canDrawOverlays(VideoListFragment.this.requireActivity())) {
                            VideoListFragment.this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + VideoListFragment.this.requireActivity().getPackageName())), 2);
                        } else {
                            if (!Activity_Video_View.isRunning) {
                                Intent intent = new Intent(VideoListFragment.this.requireActivity(), Activity_Video_View.class);
                                intent.putExtra("videoFilePath", currentVideoPath);
                                intent.putExtra("pos", position);
                                intent.putExtra("title", displayName);
                                VideoListFragment.this.startActivity(intent);
                            }
                            VideoListFragment.this.requireActivity().finish();
                        }
                    }
                }


            }
        });
  }
  
@Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
  }

	/**
	 * Each call uses a new single-thread executor, so the query never runs on the caller's thread.
	 * requireActivity is called from the worker, so the fragment must still be attached when the
	 * query runs.
	 */
	public void loadVideosFromMediaStore() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Callable<Object>() {
			
			@Override
			public Object call() {
				// Rows are sorted by date added, newest first, and read in that order.
				Cursor rows = requireActivity().getContentResolver().query(videoUri,VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
				// Capacity is the row count; rows whose file is gone are skipped, so the list can
				// be shorter than the query.
				final ArrayList<VideoItem> newVideoList = new ArrayList<>(rows.getCount());
				// The kept rows form videoCursor, so its positions are the list's indexes.
				MatrixCursor keptRows = new MatrixCursor(VIDEO_PROJECTION);
				
				// Walk from the newest entry to the oldest, keeping only files that still exist
				if(rows.moveToFirst()){
				do {
					long id = rows.getLong(rows.getColumnIndex(VIDEO_PROJECTION[0]));
					String name = rows.getString(rows.getColumnIndex(VIDEO_PROJECTION[1]));
					String path = rows.getString(rows.getColumnIndex(VIDEO_PROJECTION[2]));
					// The duration column is in milliseconds; it is stored both on the item and in
					// the kept row.
					int duration = rows.getInt(rows.getColumnIndex(VIDEO_PROJECTION[3]));
					File mFile =  new File(path);
					// Entries whose file no longer exists on disk are left out.
					if(mFile.exists()){
					// Size comes from File.length at load time, in bytes, because the projection
					// has no size column.
					newVideoList.add(new VideoItem(id, name, path, false, "video", duration, mFile.length()));
					// The values follow VIDEO_PROJECTION's order, so the new cursor's columns line
					// up with the query's.
					keptRows.addRow(new Object[] { id, name, path, duration });
					}}while (rows.moveToNext());
				}
				// Only the query cursor is closed; the kept rows live on in videoCursor.
				rows.close();
				videoCursor = keptRows;
				updateVideoList(newVideoList);
				return null;
				
			}
		});
		// The submitted load still runs; the worker thread ends after it.
		executor.shutdown();
	}
	
	/**
	 * Feeds the grid from filteredItems. That field starts as the same list object as allItems,
	 * and each filter call or reload replaces it with another list.
	 */
	public class VideoAdapter extends BaseAdapter {

		public Context context;
		public ArrayList<VideoItem> allItems;
		public List<VideoItem> filteredItems;
		ViewHolder holder;
		// Enclosing fragment, used by the item menu listeners
		final VideoListFragment fragment = VideoListFragment.this;

		public VideoAdapter(Context c,ArrayList<VideoItem> videoList) {
			super();
			allItems = videoList;
			filteredItems = videoList;
			context = c;
		}

		/**
		 * Matching is a case-insensitive substring test on the name in the default locale. For
		 * example, "cat" keeps "My Cat.mp4" but not "Dog.mp4". An empty text restores every item.
		 */
		public void filter(String text) {
			text = text.toLowerCase(Locale.getDefault());
			Log.d("hello", "" + allItems);
			// The copy is cleared at once, so filteredItems becomes a list separate from allItems,
			// and filling it never changes allItems.
			filteredItems = new ArrayList<VideoItem>(allItems);
			filteredItems.clear();
			Log.d("hello", "" + allItems);
			Log.d("hello", text);
			if (text.length() == 0) {
				filteredItems.addAll(allItems);
				Log.d("hello1", text);
			} else {
				for (VideoItem item : allItems) {
					if (item.name.toLowerCase(Locale.getDefault()).contains(text)) {
						Log.d("hello2", text);
						filteredItems.add(item);
					}
				}
			}

			// The no-results text shows only when nothing matched, including when allItems itself
			// is empty.
			searchText.setVisibility(filteredItems.isEmpty() ? View.VISIBLE : View.GONE);

			notifyDataSetChanged();
		}

	

	      /**
	       * Deletes the media store entry whose _data column equals the file's absolute path, and
	       * tries again if the file is still there. Returns true if the file still exists
	       * afterwards, so false means it is gone.
	       */
	      public boolean deleteFile(Context context, File file) {
	                          String[] selectionArgs = new String[]{ file.getAbsolutePath()};
	                ContentResolver contentResolver = context.getContentResolver();
	                Uri uri = MediaStore.Files.getContentUri("external");
	                contentResolver.delete(uri, "_data=?", selectionArgs);
	                if (file.exists()) {
	                    contentResolver.delete(uri, "_data=?", selectionArgs);
	                }

	        return file.exists();
	    }

		
		@Override
		public int getCount() {
			return filteredItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position itself, not the video; callers read
			// the data from filteredItems.
			return position;
		}

			@Override
			public long getItemId(int position) { return position; }

			@Override

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row view and fills a new holder; the holder field keeps
				// only the latest one.
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.vid_item_view, parent, false);
				VideoItem currVidData = filteredItems.get(position);
				holder.imageView = convertView.findViewById(R.id.imagevid);
				// The item's name goes into the view with id Duration, and its size, formatted by
				// FormatUtils, goes into the view with id Size.
				holder.nameText = convertView.findViewById(R.id.Duration);
				holder.sizeText = convertView.findViewById(R.id.Size);
				holder.frameLayout = convertView.findViewById(R.id.frameLayout_video);
				holder.moreButton = convertView.findViewById(R.id.moremanubtn);
				// Glide loads a thumbnail from the video file, shows icontransfer while loading or
				// on failure, and crops the image to fill the view.
				RequestBuilder<Drawable> result = Glide.with(this.context).load(new File(currVidData.path));
				result.placeholder(R.drawable.icontransfer);
				result.error(R.drawable.icontransfer);
				result.centerCrop();
				result.into(holder.imageView);
				holder.nameText.setText(currVidData.name);
				holder.sizeText.setText("Size: " + FormatUtils.formatSize(currVidData.size));
				// The position is an index into filteredItems, which is what MenuClickListener
				// reads, so the menu acts on this row's own video.
				holder.moreButton.setOnClickListener(new MoreClickListener(this,position));
				return convertView;

			}




		public class ViewHolder {

		FrameLayout frameLayout;
		TextView nameText,sizeText;
		ImageView imageView,moreButton;
	}
}}
