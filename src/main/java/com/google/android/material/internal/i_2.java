package com.google.android.material.internal;

import android.content.Context;
import android.widget.ImageButton;

/**
 * An ImageButton subclass that stores the "user-intended" visibility and allows for the real
 * visibility to be changed without impacting what the user intends.
 */
public class i_2 extends ImageButton {

  /**
   * The user-intended visibility.
   */
  private int userSetVisibility;

  /**
   * Sets the "real" visibility. This value defaults to what was set by the user via {@link
   * #setVisibility(int)}, but this method can be used to change what is actually shown.
   */
  public final void b(int visibility, boolean userRequestedChange) {
    // The real visibility always changes; the stored intent changes only when the caller marks it
    // as a user request. Internal hide/show calls pass false so the user's choice survives.
    super.setVisibility(visibility);
    if (userRequestedChange) {
      userSetVisibility = visibility;
    }
  }

  /**
   * Returns the user-intended visibility.
   */
  public final int getUserSetVisibility() {
    return userSetVisibility;
  }

  @Override
  public void setVisibility(int visibility) {
    // Every public setVisibility call counts as user intent.
    b(visibility, true /* userRequestedChange */);
  }

  protected i_2(Context context) {
    super(context);
  }
}
