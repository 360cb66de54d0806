/*
 * Builds the ad loader that matches an AdvType, choosing a GoogleAdv or StandardAdv constructor
 * based on which optional inputs the overload receives. Overloads that take an event or a location
 * accept only GOOGLE, because only GoogleAdv has constructors for them.
 */
package it.taldalor.utility.adv;

import android.content.Context;
import android.location.Location;
import android.widget.ImageView;

import java.util.List;

public class FactoryAdv {

  public static AdvInterface getAdv(AdvType type, Context context, String unitId, List  list, AdvCallBack listener){
    // A null type makes the switch itself throw NullPointerException before any case is chosen.
    switch (type){
      case GOOGLE:
        return new GoogleAdv(context,unitId,list,listener);
      case STANDARD:
        return new StandardAdv(context,unitId,list,listener);
      default:
        throw new IllegalArgumentException("unknown adv type");
    }
  }

  public static AdvInterface getAdv(AdvType type, Context context, String unitId, List  list, String event, AdvCallBack listener){
    switch (type){
      case GOOGLE:
        return new GoogleAdv(context,unitId,list,event,listener);
      // STANDARD also lands here, so event targeting cannot be requested for image ads.
      default:
        throw new IllegalArgumentException("unknown adv type");
    }
  }


  public static AdvInterface getAdv(AdvType type, ImageView view, Context context, String unitId, List  list, AdvCallBack listener){
    switch (type){
      // The view is not passed on for GOOGLE, which builds its own ad view when it loads.
      case GOOGLE:
        return new GoogleAdv(context,unitId,list,listener);
      case STANDARD:
        return new StandardAdv(view,context,unitId,list,listener);
      default:
        throw new IllegalArgumentException("unknown adv type");
    }
  }


  public static AdvInterface getAdv(AdvType type, Context context, String unitId, List  list, String event, Location location, AdvCallBack listener){
    switch (type){
      case GOOGLE:
        return new GoogleAdv(context,unitId,list,event,location,listener);
      default:
        throw new IllegalArgumentException("unknown adv type");
    }
  }

  public static AdvInterface getAdv(AdvType type, Context context, String unitId, List  list, Location location, AdvCallBack listener){
    switch (type){
      case GOOGLE:
        return new GoogleAdv(context,unitId,list,location,listener);
      default:
        throw new IllegalArgumentException("unknown adv type");
    }
  }



}
