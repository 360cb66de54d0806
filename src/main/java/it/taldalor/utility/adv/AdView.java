package it.taldalor.utility.adv;

import android.content.Context;

import java.util.List;

/**
 * What every ad holds: where it shows, its unit, its sizes and who hears the result.
 */
public abstract class AdView {
  protected Context context;
  protected String unitId;
  protected List sizeList;
  protected AdvCallBack listener;

  public AdView(Context context, String unitId, List sizeList, AdvCallBack listener) {
    this.context = context;
    this.unitId = unitId;
    this.sizeList = sizeList;
    this.listener = listener;
  }
}
