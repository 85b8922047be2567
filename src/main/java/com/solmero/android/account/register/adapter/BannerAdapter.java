/*
 * Shows a pager of banner pages, one BannerFragment per BannerEntity in a list that can be swapped
 * at runtime. setBanners replaces the list and notifies the pager, and getItemPosition makes the
 * pager drop its old pages so getItem builds each page again from the new list.
 */
package com.solmero.android.account.register.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solmero.android.account.register.fragment.BannerFragment;
import com.solmero.android.account.register.net.entity.BannerEntity;

import java.util.List;

public class BannerAdapter extends FragmentStatePagerAdapter {

    private List<BannerEntity> banners;

    public BannerAdapter(FragmentManager fm, List<BannerEntity> banners) {
        super(fm);
        this.banners = banners;
    }

    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
        // all pages, so they show the new list's items.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return BannerFragment.newInstance(banners.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a page.
        return banners == null ? 0 : banners.size();
    }
}
