/*
 * Custom app bar view that inflates its own layout and exposes one left icon, three right icons
 * and two text lines. A static accessor finds the bar and the drawer layout in MainActivity's
 * content on first use and caches both. The cached bar is cleared when it leaves the window. Cover
 * mode lets the drawer layout sit under a semi-transparent bar instead of below it.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.MainActivity;
import com.zenlavik.eeyelog.R;

public class FNActionBar extends RelativeLayout {
    private static FNActionBar instance = null;
    private static DrawerLayout drawerLayout = null;
    private ImageView left1Image, right1Image, right2Image, right3Image;
    private TextView firstText, secondText;

    public FNActionBar(Context context) {
        super(context);
        initViews(LayoutInflater.from(context).inflate(R.layout.ui_actionbar, this, true));
    }

    public FNActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(LayoutInflater.from(context).inflate(R.layout.ui_actionbar, this, true));
    }

    public FNActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(LayoutInflater.from(context).inflate(R.layout.ui_actionbar, this, true));
    }

    /**
     * The views are looked up only while instance is null, so MainActivity.instance must already
     * have its content view set. The drawer layout is cached alongside because setCoverMode needs
     * it.
     */
    public static FNActionBar getInstance() {
        synchronized (FNActionBar.class) {
            if (instance == null) {
                instance = (FNActionBar) MainActivity.instance.findViewById(R.id.actionbar);
                drawerLayout = (DrawerLayout) MainActivity.instance.findViewById(R.id.dl);
            }
        }
        return instance;
    }

    public void initViews(View v) {
        // Skipped in the layout editor preview, so the fields stay null there.
        if (!isInEditMode()) {
            left1Image = (ImageView) v.findViewById(R.id.img_left1);
            right1Image = (ImageView) v.findViewById(R.id.img_right1);
            right2Image = (ImageView) v.findViewById(R.id.img_right2);
            right3Image = (ImageView) v.findViewById(R.id.img_right3);

            firstText = (TextView) v.findViewById(R.id.txt_first);
            secondText = (TextView) v.findViewById(R.id.txt_second);
        }
    }

    /**
     * A null text hides its line with GONE, so it takes no space; a non-null text is set and
     * shown.
     */
    public void setTexts(String text1, String text2) {
        if (text1 != null) {
            firstText.setText(text1);
            firstText.setVisibility(View.VISIBLE);
        } else firstText.setVisibility(View.GONE);

        if (text2 != null) {
            secondText.setText(text2);
            secondText.setVisibility(View.VISIBLE);
        } else secondText.setVisibility(View.GONE);
    }

    public boolean isBarShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public ImageView getLeft1Image() {
        return left1Image;
    }

    public ImageView getRight1Image() {
        return right1Image;
    }

    public ImageView getRight2Image() {
        return right2Image;
    }

    public ImageView getRight3Image() {
        return right3Image;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the cache makes the next getInstance look the bar up again in the current
        // activity.
        instance = null;
    }

    /**
     * Needs getInstance to have run first, since drawerLayout is set only there, and the drawer's
     * parent must be a RelativeLayout. An anchor of 0 clears the BELOW rule, so the drawer extends
     * to the top under a 70% opaque bar; otherwise the drawer sits below the bar again and the bar
     * is fully opaque.
     */
    public void setCoverMode(boolean covermode) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
        if (covermode) {
            params.addRule(RelativeLayout.BELOW, 0);
            setAlpha(0.7f);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.actionbar);
            setAlpha(1f);
        }
        // Setting the params back makes the parent lay the drawer out again with the changed rule.
        drawerLayout.setLayoutParams(params);
    }
}
