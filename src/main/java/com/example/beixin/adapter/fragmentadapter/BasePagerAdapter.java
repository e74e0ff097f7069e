/*
 * This abstract base for paging adapters keeps a DataSetObservable: notifyDataSetChanged informs
 * every registered observer. Each ViewGroup overload forwards to its View overload. The View
 * versions of instantiateItem and destroyItem throw, so a subclass must override one method of
 * each pair. The remaining hooks do nothing or return fixed defaults.
 */
package com.example.beixin.adapter.fragmentadapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter {
  private DataSetObservable observable = new DataSetObservable();
  
  public abstract int     getCount();
  public abstract boolean isViewFromObject(View view, Object object);

  
  /**
   * The ViewGroup overload forwards here, so reaching this method means neither version was
   * overridden.
   */
  public Object instantiateItem(View collection, int position) {
    throw new UnsupportedOperationException(
        "Required method instantiateItem was not overridden");
  }

  public Object instantiateItem(ViewGroup view, int position) {
    return instantiateItem((View) view, position);
  }
  
  public void destroyItem(View collection, int position, Object view) {
    throw new UnsupportedOperationException("Required method destroyItem was not overridden");
  }
  
  public void startUpdate(View container) {
  }
  
  public void finishUpdate(View container) {
  }
  
  /**
   * Returns -1 for every object, whatever the data.
   */
  public int getItemPosition(Object view) {
    return -1;
  }

  public void notifyDataSetChanged() {
    observable.notifyChanged();
  }

  public void startUpdate(ViewGroup view) {
    startUpdate((View)view);
  }
  
  public void destroyItem(ViewGroup view, int position, Object object) {
    destroyItem((View)view, position, object);
  }

  /**
   * With null here, the host gets no adapter state to restore.
   */
  public Parcelable saveState() {
    return null;
  }

  public void restoreState(Parcelable state, ClassLoader loader) {}
  
  public void setPrimaryItem(View container, int position, Object object) {}

  public void finishUpdate(ViewGroup view) {
    finishUpdate((View) view);
  }

  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    setPrimaryItem((View) container, position, object);
  }

  /**
   * Every page takes a width factor of 1.0 unless a subclass overrides this.
   */
  public float getPageWidth(int position) {
    return 1.0f;
  }
  
  public void registerDataSetObserver(DataSetObserver observer) {
    observable.registerObserver(observer);
  }

  public void unregisterDataSetObserver(DataSetObserver observer) {
    observable.unregisterObserver(observer);
  }

}
