package click;

import android.view.View;

/**
 * A click handler written as onViewClick(View).
 */
public abstract class ViewClickListener implements View.OnClickListener {

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
