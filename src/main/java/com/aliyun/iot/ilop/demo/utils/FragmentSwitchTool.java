/*
 * Ties the tab views, the highlight groups and the fragment classes together by their index. Each
 * tap runs one synchronous transaction that hides the previous fragment and then adds or shows the
 * next one. Fragments are looked up by their class name as the tag, so each class is created once
 * and reused afterwards. Before the first tap, call setClickableViews, then addSelectedViews once
 * per tab in tab order, then setFragments.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom-tab switcher. Clickable view i, selected-view group i and fragment class i belong to the
 * same tab. Tapping a tab hides the shown fragment and shows that tab's fragment, created on its
 * first use, and marks only that tab's views selected.
 */
public class FragmentSwitchTool implements View.OnClickListener {
    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Replaced wholesale by setClickableViews; a view's position in this list is its tab index.
     */
    private List<View> clickableViews = new ArrayList<>();
    private final List<View[]> selectedViews = new ArrayList<>();
    private Class<? extends Fragment>[] fragments;
    /**
     * The fragment now shown, or null before the first switch; it is the one hidden on the next
     * switch.
     */
    private Fragment current;

    public FragmentSwitchTool(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setClickableViews(View... views) {
        clickableViews = Arrays.asList(views);
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public FragmentSwitchTool addSelectedViews(View... views) {
        selectedViews.add(views);
        return this;
    }

    @SafeVarargs
    public final void setFragments(Class<? extends Fragment>... fragments) {
        this.fragments = fragments;
    }

    @Override
    public void onClick(View v) {
        changeTag(v);
    }

    public void changeTag(View clicked) {
        // Views not registered as tabs give -1 and are ignored; a registered index must also exist
        // in fragments, or the array access throws.
        int index = clickableViews.indexOf(clicked);
        if (index < 0) {
            return;
        }
        String tag = fragments[index].getName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Tapping the tab already shown skips the transaction but still refreshes the highlights
        // below.
        if (fragment == null || fragment != current) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (current != null) {
                transaction.hide(current);
            }
            if (fragment == null) {
                try {
                    // Needs a public no-argument constructor; any failure is rethrown as an
                    // unchecked exception.
                    fragment = fragments[index].newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                transaction.add(containerId, fragment, tag);
            } else {
                transaction.show(fragment);
            }
            // commitNow applies the add at once, so the next findFragmentByTag for this tag finds
            // the fragment instead of creating a second one.
            transaction.commitNow();
            current = fragment;
        }
        // Group i is selected only when i is the tapped index: tapping tab 2 of 3 selects group 2
        // and clears groups 0 and 1.
        for (int i = 0; i < selectedViews.size(); i++) {
            for (View view : selectedViews.get(i)) {
                view.setSelected(i == index);
            }
        }
    }
}
