/*
 * Supplies six SBFragmentHelp pages to a view pager and forwards their button events to one outer
 * listener. getItem builds each page on first request and caches it by position. instantiateItem
 * overwrites that cache with whatever fragment the FragmentManager returns, which can be one
 * restored from saved state without going through getItem, and attaches this adapter to it as
 * listener. reloadGadgetFragment uses the cached page at position 5, so callers can refresh that
 * page without holding the fragment themselves.
 */
package com.evrenor.evrenor.adapters.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evrenor.evrenor.fragments.SBFragmentHelp;
import com.evrenor.evrenor.models.SBUserProfile;

public class SBHelpPagerAdapter extends FragmentPagerAdapter implements SBFragmentHelp.OnSBFragmentHelpListener{
    public interface OnSBFragmentHelpPagerAdapterListener{
        void onSBFragmentHelpPagerAdapterFinished();
        void onSBFragmentHelpPagerAdapterPridarixClicked();
        void onSBFragmentHelpPagerAdapterFitBitClicked();
    }

    /**
     * Outer listener; while it is null, each forwarded page event is dropped.
     */
    private OnSBFragmentHelpPagerAdapterListener mOnSBFragmentHelpPagerAdapterListener;

    public void setOnSBImageViewListener(OnSBFragmentHelpPagerAdapterListener listener) {
        mOnSBFragmentHelpPagerAdapterListener = listener;
    }

    /**
     * Cache of page fragments indexed by pager position 0 to 5; its size has to match the 6
     * returned by getCount, or getItem would index past the end.
     */
    SBFragmentHelp[] adapterFragments = new SBFragmentHelp[6];

    public SBHelpPagerAdapter(FragmentManager fm) {
        super(fm);

        for(int i = 0; i < 6; i++){
            adapterFragments[i] = null;
        }
    }


    @Override
    public Fragment getItem(int position) {
        // pages are created lazily and cached
        if(adapterFragments[position] == null){
            adapterFragments[position] = SBFragmentHelp.newInstance(position);
            // Each page reports its events to this adapter, which relays them to the outer
            // listener.
            adapterFragments[position].setOnSBImageViewListener(this);
        }
        return adapterFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment it finds already attached under this position
        // instead of calling getItem. Storing it and setting the listener here keeps the cache
        // pointing at the live page, so its events still arrive and reloadGadgetFragment can reach
        // it.
        SBFragmentHelp fragment = (SBFragmentHelp) super.instantiateItem(container, position);
        adapterFragments[position] = fragment;
        fragment.setOnSBImageViewListener(this);
        return fragment;
    }

    public void reloadGadgetFragment(SBUserProfile userProfile){
        if(adapterFragments.length > 5) {
            // Does nothing until the page at position 5 has been created or restored, and ignores
            // a null profile.
            if (userProfile != null && adapterFragments[5] != null) {
                adapterFragments[5].doInitButtons(true, userProfile);
            }
        }
    }

    @Override
    public int getCount() {
        return 6;
    }


    @Override
    public void onSBFragmentHelpFinished() {
        if (mOnSBFragmentHelpPagerAdapterListener != null)
            mOnSBFragmentHelpPagerAdapterListener.onSBFragmentHelpPagerAdapterFinished();
    }

    @Override
    public void onSBFragmentFitBitClicked() {
        if (mOnSBFragmentHelpPagerAdapterListener != null)
            mOnSBFragmentHelpPagerAdapterListener.onSBFragmentHelpPagerAdapterFitBitClicked();

    }

    @Override
    public void onSBFragmentPridarixClicked() {
        if (mOnSBFragmentHelpPagerAdapterListener != null)
            mOnSBFragmentHelpPagerAdapterListener.onSBFragmentHelpPagerAdapterPridarixClicked();
    }
}
