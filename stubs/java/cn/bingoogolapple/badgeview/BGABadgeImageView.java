// Stands in for cn.bingoogolapple.badgeview (BGABadgeView)'s BGABadgeImageView: an ImageView that
// can show a badge, a dot or a short text, at its top right corner.
package cn.bingoogolapple.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only drawing is passed to the helper, and touch events are not. The library's view also passes
 * touch events to its helper, so a badge can be dragged away there; in this stub it cannot.
 */
public class BGABadgeImageView extends ImageView {

    private final BGABadgeViewHelper badgeViewHelper;

    public BGABadgeImageView(Context context) {
        this(context, null);
    }

    public BGABadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badgeViewHelper = new BGABadgeViewHelper(this);
    }

    /** Shows the badge as a dot. */
    public void showCirclePointBadge() {
        badgeViewHelper.showDot();
    }

    /** Shows the badge with the text. */
    public void showTextBadge(String badgeText) {
        badgeViewHelper.showText(badgeText);
    }

    /** Hides the badge. */
    public void hiddenBadge() {
        badgeViewHelper.hide();
    }

    /** Whether the badge is shown. */
    public boolean isShowBadge() {
        return badgeViewHelper.isShowing();
    }

    public BGABadgeViewHelper getBadgeViewHelper() {
        return badgeViewHelper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        badgeViewHelper.draw(canvas);
    }
}
