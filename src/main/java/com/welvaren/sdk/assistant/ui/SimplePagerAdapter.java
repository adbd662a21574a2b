/*
 * Serves a fixed list of ready-built views to a ViewPager: instantiateItem adds the view for a
 * position and returns that view as its key, isViewFromObject compares by identity, and
 * destroyItem removes it again. No page state is saved or restored.
 */
package com.welvaren.sdk.assistant.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class SimplePagerAdapter extends PagerAdapter {

    // here is viewpager data
    private List<View> mListViews;

    // constructor, intial the adapter view with data
    public SimplePagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mListViews.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {

        return mListViews.size();
    }

    public View getViewByPosition(int pos) {
        return mListViews.get(pos);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;

    }

    @Override
    public void startUpdate(View container) {

    }

}
