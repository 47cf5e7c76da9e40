/*
 * Starts collapse or expand animations on a view through one shared instance. The duration is the
 * height in pixels divided by screen density, which is one millisecond per density-independent
 * pixel. Collapse starts from the current measured height, while expand measures the content first
 * and grows toward that height.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;

/**
 * Shorthand for sliding effect - collapse or expand
 */
public final class SlideAnimator {
    private SlideAnimator() {
    }

    public static final SlideAnimator INSTANCE = new SlideAnimator();

    public final void collapse(View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new CollapseAnimation(v, initialHeight);
        Context context = v.getContext();
        Resources resources = context.getResources();
        // For 300 px at density 2.0 this is 150 ms; a view not yet measured has height 0, so it
        // collapses in 0 ms.
        animation.setDuration((int) (initialHeight / resources.getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    public final void expand(View v) {
        // Before the first layout the parent has no width yet, and the text is measured unwrapped.
        final int width = ((View) v.getParent()).getWidth();
        // A zero parent width leaves both dimensions UNSPECIFIED.
        v.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        final int targetHeight = v.getMeasuredHeight();
        // The height is read before it is forced to 1, so the target keeps the content height
        // while the view becomes visible nearly closed.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new ExpandAnimation(v, targetHeight);
        Context context = v.getContext();
        Resources resources = context.getResources();
        animation.setDuration((int) (targetHeight / resources.getDisplayMetrics().density));
        v.startAnimation(animation);
    }
}
