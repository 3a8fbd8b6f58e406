/*
 * Binds the fields of VideoPlayerFragment to views in its layout in the Butter Knife manner: the
 * constructor looks up each id under the given root view and stores the view on the target, and
 * unbind() clears every field again. The binding must be made once the layout exists, and unbind()
 * may be called only once.
 */
package com.belravel.nba.mobile.video.ima;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nfl.eagles.R;

public class VideoPlayerFragment_ViewBinding implements Unbinder {
  private VideoPlayerFragment target;

  public VideoPlayerFragment_ViewBinding(VideoPlayerFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type; the quoted
    // text names the field in that message.
    target.adContainer = Utils.findRequiredViewAsType(source, com.belravel.nbamoji.R.id.ad_container, "field 'adContainer'", ViewGroup.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_player_video, "field 'videoView'", ImaVideoView.class);
    // spinnerFrame and upNextContainer are stored as plain Views, so no type check applies to
    // them.
    target.spinnerFrame = Utils.findRequiredView(source, R.id.video_activity_spinner_frame, "field 'spinnerFrame'");
    target.spinner = Utils.findRequiredViewAsType(source, R.id.video_activity_spinner, "field 'spinner'", ProgressSpinner.class);
    target.upNextContainer = Utils.findRequiredView(source, R.id.up_next_layout_container, "field 'upNextContainer'");
    target.playNext = Utils.findRequiredViewAsType(source, R.id.play_next, "field 'playNext'", Button.class);
    target.replay = Utils.findRequiredViewAsType(source, R.id.replay, "field 'replay'", Button.class);
    target.playingNextLabel = Utils.findRequiredViewAsType(source, R.id.playing_next_label, "field 'playingNextLabel'", TextView.class);
    target.timeRemaining = Utils.findRequiredViewAsType(source, R.id.playing_next_value, "field 'timeRemaining'", TextView.class);
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'secondaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoPlayerFragment target = this.target;
    // A second unbind() fails here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field means the fragment no longer holds any of the bound views.
    target.adContainer = null;
    target.videoView = null;
    target.spinnerFrame = null;
    target.spinner = null;
    target.upNextContainer = null;
    target.playNext = null;
    target.replay = null;
    target.playingNextLabel = null;
    target.timeRemaining = null;
    target.secondaryText = null;
  }
}
