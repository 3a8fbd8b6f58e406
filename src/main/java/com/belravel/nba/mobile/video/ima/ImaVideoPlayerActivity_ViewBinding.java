/*
 * Binds the activity's up-next list, main layout and smoke screen fields to their views by id and
 * clears them again. Binding with only the activity searches its window's decor view. A required
 * view that is missing or of the wrong type makes binding fail.
 */
package com.belravel.nba.mobile.video.ima;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nfl.eagles.R;

public class ImaVideoPlayerActivity_ViewBinding implements Unbinder {
  private ImaVideoPlayerActivity target;

  public ImaVideoPlayerActivity_ViewBinding(ImaVideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImaVideoPlayerActivity_ViewBinding(ImaVideoPlayerActivity target, View source) {
    this.target = target;

    target.upNextRecyclerView = Utils.findRequiredViewAsType(source, R.id.upNextRv, "field 'upNextRecyclerView'", RecyclerView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, com.belravel.vrplayer.R.id.main_layout, "field 'mainLayout'", ConstraintLayout.class);
    target.smokeScreen = Utils.findRequiredView(source, R.id.smoke_screen, "field 'smokeScreen'");
  }

  @Override
  public void unbind() {
    ImaVideoPlayerActivity target = this.target;
    // unbind() may run only once; a second call finds no target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding holds no reference to the activity.
    this.target = null;

    target.upNextRecyclerView = null;
    target.mainLayout = null;
    target.smokeScreen = null;
  }
}
