/*
 * Loads an image with Picasso from the unit id string into an ImageView, either one passed in or
 * one created here, and hands that view to the listener on success or failure.
 */
package it.taldalor.utility.adv;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StandardAdv<Integer> extends AdView implements AdvInterface {

  private ImageView view;

  public StandardAdv(ImageView view,Context context, String unitId, List<Integer> sizeList, AdvCallBack listener) {
    super(context, unitId, sizeList, listener);
    this.view = view;
  }

  public StandardAdv(Context context,String unitId, List list, AdvCallBack listener){
    super(context,unitId,list,listener);
    this.view = new ImageView(context);
  }


  @Override
  public void loadBanner() {
    // The constructor without a view loads into an ImageView of its own.
    Picasso.get().load(this.unitId).into(view, new Callback() {
      @Override
      public void onSuccess() {
        if(listener!=null){
          listener.loadSuccess(view);
        }
      }

      @Override
      public void onError(Exception e) {
        if(listener!=null){
          listener.loadFailed(view);
        }
      }
    });
  }

  @Override
  public void loadInterstitial(){
    // Requires sizeList to hold the target width at index 0 and the height at index 1;
    // onlyScaleDown shrinks larger images to that size but never enlarges smaller ones.
    Picasso.get().load(this.unitId).resize((int)sizeList.get(0),(int)sizeList.get(1)).onlyScaleDown().into(view, new Callback() {
      @Override
      public void onSuccess() {
        if(listener!=null){
          listener.loadSuccess(view);
        }
      }

      @Override
      public void onError(Exception e) {
        if(listener!=null){
          listener.loadFailed(view);
        }
      }
    });
  }

}
