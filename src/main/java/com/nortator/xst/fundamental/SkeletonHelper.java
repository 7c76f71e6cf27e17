/*
 * Shows, hides or detaches the placeholder view with id empty_skeleton, found in an Activity or in
 * a Fragment's root view. Each pair of overloads does the same work, and every method does nothing
 * when the placeholder is absent. Showing makes it visible and then calls startSkeleton, while
 * hiding calls stopSkeleton before setting GONE. Removal detaches it from its parent, so later
 * show or hide calls find nothing. The nested builder holds a container, a tag and a resource id,
 * and can remove a view by tag.
 */
package com.nortator.xst.fundamental;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nortator.procalendar.customview.SkeletonImageView;
import com.nortator.xst.R;

/**
 * @className: com.nortator.xst.fundamental.SkeletonHelper
 */
public class SkeletonHelper {

    /**
     * Wraps a target RelativeLayout; the tag and resource id setters return the builder itself so
     * calls can be chained.
     */
    public static class SkeletonBuilder {
        private RelativeLayout container = null;
        private String tag = null;
        private int[] widths = null;
        private int[] heights = null;
        private int gravity;
        private Integer resId;

        public SkeletonBuilder(RelativeLayout container) {
            this.container = container;
        }

        public SkeletonBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public SkeletonBuilder setResId(int resId) {
            this.resId = resId;
            return this;
        }

        /**
         * Empty in this class; as a public method of a non-final nested class it can be
         * overridden.
         */
        public void onViewReady(View view) {
        }

        /**
         * Searches the container for a view carrying this tag and removes it when found; an
         * unknown tag is ignored.
         */
        public void removeViewByTag(String tag) {
            View view = container.findViewWithTag(tag);
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    /**
     * show the skeleton.
     */
    public void showSkeleton(Activity activity) {
        SkeletonImageView skeletonImageView = activity.findViewById(R.id.empty_skeleton);
        if (skeletonImageView != null) {
            skeletonImageView.setVisibility(View.VISIBLE);
            skeletonImageView.startSkeleton();
        }
    }

    /**
     * show the skeleton.
     */
    public void showSkeleton(Fragment fragment) {
        // A Fragment has no view before onCreateView or after its view is destroyed, so there is
        // nothing to search.
        if (fragment.getView() == null) {
            return;
        }

        SkeletonImageView skeletonImageView = fragment.getView().findViewById(R.id.empty_skeleton);
        if (skeletonImageView != null) {
            skeletonImageView.setVisibility(View.VISIBLE);
            skeletonImageView.startSkeleton();
        }
    }

    /**
     * remove the skeleton from its parent.
     */
    public void removeSkeleton(Activity activity) {
        SkeletonImageView skeletonImageView = activity.findViewById(R.id.empty_skeleton);
        // The parent is null when the placeholder is missing or already detached, so a second
        // removal does nothing.
        ViewGroup parent = null;
        if (skeletonImageView != null) {
            parent = (ViewGroup) skeletonImageView.getParent();
        }
        if (parent != null) {
            parent.removeView(skeletonImageView);
        }
    }

    /**
     * remove the skeleton from its parent.
     */
    public void removeSkeleton(Fragment fragment) {
        // Same early return as in showSkeleton: without a root view the lookup is skipped.
        if (fragment.getView() == null) {
            return;
        }

        SkeletonImageView skeletonImageView = fragment.getView().findViewById(R.id.empty_skeleton);
        ViewGroup parent = null;
        if (skeletonImageView != null) {
            parent = (ViewGroup) skeletonImageView.getParent();
        }
        if (parent != null) {
            parent.removeView(skeletonImageView);
        }
    }

    /**
     * hide the skeleton.
     */
    public void hideSkeleton(Activity activity) {
        SkeletonImageView skeletonImageView = activity.findViewById(R.id.empty_skeleton);
        if (skeletonImageView != null) {
            // Stops the skeleton before hiding it, the reverse of the order used when showing.
            skeletonImageView.stopSkeleton();
            skeletonImageView.setVisibility(View.GONE);
        }
    }

    /**
     * hide the skeleton.
     */
    public void hideSkeleton(Fragment fragment) {
        if (fragment.getView() == null) {
            return;
        }

        SkeletonImageView skeletonImageView = fragment.getView().findViewById(R.id.empty_skeleton);
        if (skeletonImageView != null) {
            skeletonImageView.stopSkeleton();
            skeletonImageView.setVisibility(View.GONE);
        }
    }
}
