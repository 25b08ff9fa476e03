/*
 * Handles the details dialog's Done button; the click adds nothing beyond the dialog closing
 * itself.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import android.content.DialogInterface;

 class DoneClickListener implements DialogInterface.OnClickListener {
    DoneClickListener(MenuClickListener popupMenuClickListener) {
    }

    public void onClick(DialogInterface dialog, int which)
    {
    	
    	}
}
