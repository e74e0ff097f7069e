/*
 * Pages of a paging container are backed by fragments. instantiateItem reattaches a fragment
 * already in the FragmentManager under a tag built from the container id and the item id, or adds
 * a new one from getItem. destroyItem only detaches, so the fragment stays registered and is found
 * again by that tag. Both methods queue their work on one lazily begun transaction, which
 * finishUpdate commits and runs at once. setPrimaryItem tracks the current page: it turns on that
 * page's menu and user-visible hint and turns off the previous page's. saveState keeps nothing.
 */
package com.example.beixin.adapter.fragmentadapter;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragmentPagerAdapter extends BasePagerAdapter {
  private final FragmentManager       fragmentManager;
  private       FragmentTransaction   currentTransaction = null;
  private       Fragment              currentPrimaryItem = null;
  
  public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  public abstract Fragment getItem(int position);

  @TargetApi(15)
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The transaction is shared by every instantiateItem and destroyItem call until finishUpdate
    // commits it and resets the field to null.
    if (currentTransaction == null) {
      currentTransaction = fragmentManager.beginTransaction();
    }

    final long itemId = getItemId(position);

    // Do we already have this fragment?
    String name = makeFragmentName(container.getId(), itemId);
    // The tag must match the one used in add below. For example, container id 7 and item id 2 give
    // "android:switcher:7:2".
    Fragment fragment = fragmentManager.findFragmentByTag(name);
    if (fragment != null) {
      currentTransaction.attach(fragment);
    } else {
      fragment = getItem(position);
      currentTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
    }
    // Every page other than the current primary one starts hidden; setPrimaryItem shows only the
    // chosen one.
    if (fragment != currentPrimaryItem) {
      fragment.setMenuVisibility(false);
      fragment.setUserVisibleHint(false);
    }

    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (currentTransaction == null) {
      currentTransaction = fragmentManager.beginTransaction();
    }
    // Detaching keeps the fragment under its tag, so a later instantiateItem for the same item
    // reattaches it and skips getItem.
    currentTransaction.detach((Fragment)object);
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment)object).getView() == view;
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    if (currentTransaction != null) {
      // Without executePendingTransactions the queued adds and attaches would run later, and
      // fragment views could still be missing when isViewFromObject compares them.
      currentTransaction.commitAllowingStateLoss();
      currentTransaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  
  @Override
  public void startUpdate(ViewGroup container) {
  }
  
  @Override
  public Parcelable saveState() {
    return null;
  }
  
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  /**
   * The fragment tag comes from this id. Override it if an item's position can change, or a stale
   * fragment is reattached.
   */
  public long getItemId(int position) {
    return position;
  }
  
  @SuppressWarnings("deprecation")
  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    if (fragment != currentPrimaryItem) {
      if (currentPrimaryItem != null) {
        currentPrimaryItem.setMenuVisibility(false);
        currentPrimaryItem.setUserVisibleHint(false);
      }
      if (fragment != null) {
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
      }
      currentPrimaryItem = fragment;
    }
  }
  
  private static String makeFragmentName(int viewId, long id) {
    return "android:switcher:" + viewId + ":" + id;
  }
}
