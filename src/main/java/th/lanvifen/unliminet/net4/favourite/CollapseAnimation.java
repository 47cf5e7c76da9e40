/*
 * Shrinks a view's layout height linearly from the given start height toward zero, then sets the
 * view to GONE on the final frame instead of leaving it at zero height.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {
    CollapseAnimation(View view, int startHeight) {
        this.view = view;
        this.startHeight = startHeight;
    }

    final View view;
    final int startHeight;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // Starting at 200 px, time 0.5 gives 200 - 100 = 100 px.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
