package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ui.view2017.ComicPagerView20170417;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which produces Views for the ViewPager.
 *
 * Three page views are reused in rotation for all positions.
 */
public class ComicPagerAdapter extends PagerAdapter {
    private static final String TAG = "ComicPagerAdapter";

    private ViewPager viewPager;

    /**
     * Only three views exist; position % 3 chooses which view shows a page, so each view moves
     * between pages.
     */
    private List<ComicPagerView20170417> pages = new ArrayList<>();

    // 이미지 URL 리스트
    private ArrayList<String> imgUrlList;
    private boolean isRefresh = false;

    private boolean onTabReverse;

    private boolean isReversePass;

    public ComicPagerAdapter(Context context,
                             LayoutInflater inflater, ViewPager viewPager, ArrayList<String> imgUrlList, boolean onTabReverse) {
        this.viewPager = viewPager;
        this.imgUrlList = imgUrlList;
        this.onTabReverse = onTabReverse;

        // In reverse mode, the first layout pass skips positions 0 and 1 (see instantiateItem).
        isReversePass = true;

        // Each view starts empty with index -1 until a page is bound to it.
        for (int i = 0; i < 3; i++) {
            ComicPagerView20170417 page = (ComicPagerView20170417) getView(inflater);
            page.initComicPageView(-1, null);
            pages.add(page);
        }
    }

    /**
     * Inflates the view for the ViewPager's detail page.
     *
     * @param inflater LayoutInflater
     * @return Inflated View for the ViewPager.
     */
    private ComicPagerView20170417 getView(LayoutInflater inflater) {
        return (ComicPagerView20170417) inflater.inflate(R.layout.view_comic_pager_layout, null, false);
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        ViewPager mPager = (ViewPager) container;
        viewPager = mPager;
        int pagerPosition = mPager.getCurrentItem();
        ComicPagerView20170417 comicPagerView = null;

        comicPagerView = pages.get(position % pages.size());

        LogUtil.d(TAG + " pagerPosition = " + pagerPosition
                + ", position = " + position
                + ", 뷰 번호 = " + (position % pages.size())
                + ", imgUrlList.get(position) = " + imgUrlList.get(position));

        // In reverse mode, the first calls for positions 0 and 1 made while the pager has no
        // children return null; position 1 ends this skip phase.
        if (onTabReverse && isReversePass && position < 2 && mPager.getChildCount() < 1) {
            if (position == 1) {
                isReversePass = false;
            }

            return null;
        }

        // For the current page, the neighbouring views are bound as well, so a swipe in either
        // direction finds a page already loaded.
        if (position == pagerPosition) {
            comicPagerView.initComicPageView(getRealImageIndexReverse(position), imgUrlList.get(getRealImageIndexReverse(position)));

            ComicPagerView20170417 left = null;
            ComicPagerView20170417 right = null;

            if (onTabReverse) {

                // In reverse mode, the left and right roles of the two other views swap compared
                // with the normal order below.
                switch (position % pages.size()) {
                    case 0:
                        left = pages.get(1);
                        right = pages.get(2);
                        break;

                    case 1:
                        left = pages.get(2);
                        right = pages.get(0);
                        break;

                    case 2:
                        left = pages.get(0);
                        right = pages.get(1);
                        break;

                    default:
                        break;
                }

            } else {

                switch (position % pages.size()) {
                    case 0:
                        left = pages.get(2);
                        right = pages.get(1);
                        break;

                    case 1:
                        left = pages.get(0);
                        right = pages.get(2);
                        break;

                    case 2:
                        left = pages.get(1);
                        right = pages.get(0);
                        break;

                    default:
                        break;
                }

            }

            if (left != null && getRealImageIndexReverse(position) - 1 >= 0) {
                left.initComicPageView(getRealImageIndexReverse(position) - 1, imgUrlList.get(getRealImageIndexReverse(position) - 1));
            }
            // This checks left but dereferences right; both are set together by the switch, so
            // either is null only in the default case.
            if (left != null && getRealImageIndexReverse(position) + 1 < imgUrlList.size()) {
                right.initComicPageView(getRealImageIndexReverse(position) + 1, imgUrlList.get(getRealImageIndexReverse(position) + 1));
            }
        }

        // Once all three views are attached, the view for this position is bound again to its
        // page.
        if (mPager.getChildCount() == pages.size()) {
            comicPagerView = pages.get(position % pages.size());
            comicPagerView.initComicPageView(getRealImageIndexReverse(position), imgUrlList.get(getRealImageIndexReverse(position)));
        }

        LogUtil.d(TAG + " mPager.getChildCount() = " + mPager.getChildCount());

        if (mPager.getChildCount() < pages.size()) {
            // With one view still detached, the unattached view is bound and added. If its slot
            // differs from position % 3, one posted refresh rebinds the pages.
            if (mPager.getChildCount() == (pages.size() - 1)) {

                for (int i = 0; i < pages.size(); i++) {
                    LogUtil.d(TAG + " pages.get(i).isAdd() = " + pages.get(i).isAdd() + ", i = " + i);

                    if (!pages.get(i).isAdd()) {
                        ComicPagerView20170417 comicPagerView17 = pages.get(i);
                        comicPagerView17.initComicPageView(getRealImageIndexReverse(position), imgUrlList.get(getRealImageIndexReverse(position)));
                        comicPagerView17.setAdd(true);
                        mPager.addView(comicPagerView17, 0);

                        // isRefresh alternates, so a refresh is followed by a pass with no
                        // refresh, which prevents an endless notify loop.
                        if (!isRefresh) {

                            if ((position % pages.size()) != i) {
                                mPager.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                        isRefresh = true;
                                    }
                                });
                            }

                        } else {
                            isRefresh = false;
                        }
                    }
                }
            } else {
                // A view can have only one parent, so it is detached before it is added at index
                // 0.
                ViewParent parent = comicPagerView.getParent();

                if (parent != null) {
                    ((ViewGroup) comicPagerView.getParent()).removeView(comicPagerView);
                }

                comicPagerView.setAdd(true);
                mPager.addView(comicPagerView, 0);
            }
        }

        return comicPagerView;
    }

    /**
     * Pages are reused, so nothing is removed here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Return the number of views available.
     */
    @Override
    public final int getCount() {
        // Zero URLs means zero pages.
        return imgUrlList.size();
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by instantiateItem(ViewGroup, int). This method is required
     * for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity decides the match.
        return view.equals(object);
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports as changed, so notifyDataSetChanged always rebinds all pages.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * In reverse mode, pager position maps to image index count-1-index; with 10 images, position
     * 0 shows image 9.
     */
    public int getRealImageIndexReverse(int index) {
        if (onTabReverse) {
            return getCount() - 1 - index;
        } else {
            return index;
        }

    }

    public boolean isReversePass() {
        return isReversePass;
    }

    public void setReversePass(boolean isReversePass) {
        this.isReversePass = isReversePass;
    }
}
