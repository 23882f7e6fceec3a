/*
 * Tab strip built from two stacked horizontal rows of equal-weight image views. In the background
 * row, one cell holds the highlight; the click row on top takes the taps. setTabCount must run
 * before selectTab, getTabBackgroundImage or setEnabled, since it builds both arrays and adds the
 * rows. Selecting a tab swaps the highlight background into the chosen cell and slides it in from
 * the old cell's place. The whole strip can also slide up out of view.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FNTabLayout extends FrameLayout {
    /**
     * Index of the cell now holding the highlight; it starts at 0 to match the background that
     * setTabCount gives the first cell.
     */
    private int selectedTab = 0;
    private boolean visible = true;
    private LinearLayout backgroundLayout, clickLayout;

    private ImageView[] tabBackgroundViews;
    ImageView[] tabClickViews;
    private Context context;
    int tabCount;

    /**
     * A single listener object is shared by every click cell.
     */
    private View.OnClickListener itemClickListener = new TabClickListener(this);
    public OnTabSelectListener tabListener = new EmptyTabListener(this);

    public FNTabLayout(Context context) {
        super(context);
        this.context = context;
        initLayouts();
    }

    public FNTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayouts();
    }

    public FNTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayouts();
    }

    /**
     * Only creates the two rows; they are added to this view in setTabCount.
     */
    private void initLayouts() {
        removeAllViews();

        backgroundLayout = new LinearLayout(context);
        backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        backgroundLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        clickLayout = new LinearLayout(context);
        clickLayout.setOrientation(LinearLayout.HORIZONTAL);
        clickLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getTabClickImage(int index) {
        return tabClickViews[index];
    }

    /**
     * Swapping the two cells' backgrounds moves the highlight in one step. The animation then
     * starts the new cell shifted by the distance between the tabs, so it appears to slide across.
     * For example, with a 400 px row and 4 tabs, going from tab 3 to tab 1 gives width 100 and
     * offset 2, so the cell starts at +200 px, the old cell's place. The width comes from the
     * laid-out row, so before layout it is 0 and nothing slides.
     */
    public void selectTab(int index, boolean showAnimation) {
        if (index != selectedTab) {
            int width = backgroundLayout.getWidth() / tabCount;
            int offset = selectedTab - index;
            Drawable temp = tabBackgroundViews[index].getBackground();
            tabBackgroundViews[index].setBackground(tabBackgroundViews[selectedTab].getBackground());
            tabBackgroundViews[selectedTab].setBackground(temp);

            Animation a = new TranslateAnimation(width * offset, 0, 0, 0);
            a.setDuration(showAnimation ? 300 : 0);
            tabBackgroundViews[index].startAnimation(a);

            selectedTab = index;
        }
    }

    /**
     * Visibility is set before the animation runs. When hiding, INVISIBLE keeps the strip's space
     * in the layout while it slides up by its own height.
     */
    public void setBarVisible(boolean show, boolean animation) {
        if (visible != show) {
            visible = show;
            Animation a;
            if (show) {
                setVisibility(View.VISIBLE);
                a = new TranslateAnimation(0, 0, -getHeight(), 0);
            } else {
                setVisibility(View.INVISIBLE);
                a = new TranslateAnimation(0, 0, 0, -getHeight());
            }
            a.setDuration(animation ? 300 : 0);
            startAnimation(a);
        }
    }

    public LinearLayout getBackgroundLayout() {
        return backgroundLayout;
    }

    /**
     * Returns the cell currently holding the highlight.
     */
    public ImageView getTabBackgroundImage() {
        return tabBackgroundViews[selectedTab];
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling also reaches every click cell, since those cells receive the taps.
        for (ImageView view : tabClickViews) view.setEnabled(enabled);
    }

    public void setOnTabClickListener(OnTabSelectListener listener) {
        this.tabListener = listener;
    }

    /**
     * Rebuilds both rows from scratch. Each new cell gets weight 1, so the cells split the width
     * evenly.
     */
    public void setTabCount(int count) {
        this.tabCount = count;
        // The rows are taken out first, so a second call can add them again.
        removeView(backgroundLayout);
        removeView(clickLayout);
        backgroundLayout.removeAllViews();
        clickLayout.removeAllViews();

        LinearLayout.LayoutParams params;
        tabBackgroundViews = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView v = new ImageView(context);
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            v.setLayoutParams(params);
            // Only the first cell starts with the highlight color, matching the initial
            // selectedTab of 0.
            if (i == 0) v.setBackgroundResource(android.R.color.holo_orange_light);

            tabBackgroundViews[i] = v;
            backgroundLayout.addView(v);
        }
        addView(backgroundLayout);

        tabClickViews = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView v = new ImageView(context);
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            v.setLayoutParams(params);
            v.setOnClickListener(itemClickListener);
            tabClickViews[i] = v;
            clickLayout.addView(v);
        }
        // The click row is added after the background row, so it is drawn on top and receives
        // touches first.
        addView(clickLayout);
    }
}
