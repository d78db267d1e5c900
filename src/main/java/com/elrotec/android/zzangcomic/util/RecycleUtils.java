/*
 * Walks a view tree depth first and drops its drawable references: every view loses its background
 * and every ImageView loses its image.
 */
package com.elrotec.android.zzangcomic.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Releases the images of a view tree so that their memory can be reclaimed.
 */
public class RecycleUtils {

    public static void recursiveRecycle(View root) {
        // A null root or child ends that branch of the walk.
        if (root == null) return;
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
