/*
 * This eager singleton holds the six timeline tabs in a fixed order, with one fragment per tab.
 * Both lists are built when the class first loads. The sign-in tab gets a MainQianDaoFragment;
 * each other tab gets a TongzhiFragment created with its tab id. The lists are static and mutable
 * and returned directly, so their fragments live as long as the class.
 */
package com.example.beixin.data;

import com.example.belvavio.common.CommonString;
import com.example.belvavio.fragment.BaseIndexFragment;
import com.example.belvavio.fragment.MainQianDaoFragment;
import com.example.belvavio.fragment.TongzhiFragment;
import com.example.belvavio.model.TimeLineModel;

import java.util.ArrayList;
import java.util.List;

public final class TimelineRegistry {
  public static TimelineRegistry                 instance = null;
  private static List<TimeLineModel>             timelineModels  = null;
  private static List<BaseIndexFragment>         fragments = null;

  private TimelineRegistry() {
    super();
    instance = this;
    timelineModels = new ArrayList<>();
    fragments = new ArrayList<>();

    // This order is the tab order. initFragments walks it in the same order, so fragments.get(i)
    // belongs to timelineModels.get(i).
    timelineModels.add(new TimeLineModel(CommonString.TabModules.LATEST.getName(), CommonString.TabModules.LATEST.getId(), false));
    timelineModels.add(new TimeLineModel(CommonString.TabModules.SIGN_IN.getName(), CommonString.TabModules.SIGN_IN.getId(), false));
    timelineModels.add(new TimeLineModel(CommonString.TabModules.NOTICE.getName(), CommonString.TabModules.NOTICE.getId(), false));
    timelineModels.add(new TimeLineModel(CommonString.TabModules.STUDY.getName(), CommonString.TabModules.STUDY.getId(), false));
    timelineModels.add(new TimeLineModel(CommonString.TabModules.PRACTICE.getName(), CommonString.TabModules.PRACTICE.getId(), false));
    timelineModels.add(new TimeLineModel(CommonString.TabModules.HOMEWORK.getName(), CommonString.TabModules.HOMEWORK.getId(), false));

    // This must follow the list filling above, since it iterates over timelineModels.
    initFragments();
  }

  private final void initFragments() {
    for(TimeLineModel item: timelineModels){
      if(item.getType() == CommonString.TabModules.SIGN_IN.getId()){
        fragments.add(MainQianDaoFragment.Factory.create());
      }else {
        fragments.add(TongzhiFragment.Companion.newInstance(item.getType()));
      }
    }
  }

  static {
    // Keep this block below the field declarations. Static initializers run in text order, so
    // placing it earlier would let the "= null" initializers wipe instance and both lists after
    // the constructor filled them.
    new TimelineRegistry();
  }

  public final List<TimeLineModel> getTimelineModels() {
    return timelineModels;
  }

  public final List<BaseIndexFragment> getFragments() {
    return fragments;
  }

}
