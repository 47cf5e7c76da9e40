/*
 * Grows a view's layout height linearly from zero toward a measured target, then sets WRAP_CONTENT
 * on the final frame so the view sizes itself from its content after that.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {
    ExpandAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    final View view;
    final int targetHeight;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With a 300 px target, time 0.5 gives 150 px.
        view.getLayoutParams().height = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
