/*
 * Loads a Google publisher banner into a newly created ad view and reports it to the inherited
 * listener as loaded or failed. The constructors only store an optional targeting event and
 * location. loadBanner then builds a request from whichever of them are set, attaches the sizes,
 * unit id and listeners to the view, and starts the load. Progress messages go into a static log
 * list that every instance shares and that is cleared at the start of each banner load.
 */
package it.taldalor.utility.adv;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is named AdSize, so inside this class the library's AdSize is written with
 * its full package name.
 */
public class GoogleAdv<AdSize> extends AdView implements AdvInterface{

  public static final String ADV_UNIT_ID = "ADVGoogle.ADV_UNIT_ID";
  private static final String TEST_ADV_UNIT_ID = "/6499/example/banner";
  private String event;
  private Location location;
  public static final boolean TEST_ADV_MODE = false;
  /**
   * Device id passed to addTestDevice when TEST_ADV_MODE is true.
   */
  private static final String testDeviceId = "47AE740A9FED1B610061AA16B5C4353C";

  public static ArrayList<String> logs = new ArrayList<>();
  /**
   * Joins the shared log entries, adding a newline after each one: logs holding a and b give a,
   * newline, b, newline, and an empty or null list gives nothing.
   */
  public static String logsToString() {
    String tmp = "";
    if (logs != null && logs.size() > 0) {
      for (String str:logs) {
        tmp = tmp + str + "\n";
      }
    }
    return tmp;
  }

  public GoogleAdv(Context context, String unitId, List sizeList, AdvCallBack listener) {
    super(context, unitId, sizeList, listener);
  }

  public GoogleAdv(Context context, String unitId, List<AdSize> sizeList, String event, AdvCallBack listener) {
    super(context, unitId, sizeList, listener);
    this.event = event;
  }

  public GoogleAdv(Context context, String unitId, List<AdSize> sizeList, Location location, AdvCallBack listener) {
    super(context, unitId, sizeList, listener);
    this.location = location;
  }

  public GoogleAdv(Context context, String unitId, List<AdSize> sizeList, String event, Location location, AdvCallBack listener) {
    super(context, unitId, sizeList, listener);
    this.event = event;
    this.location = location;
  }

  public void loadBanner(){
    getAdvBanner();
  }

  @Override
  public void loadInterstitial() {

  }

  /**
   * Forwards only the app event named cliente to the listener, passing its info text; other events
   * are only logged.
   */
  private AppEventListener eventListener = new AppEventListener() {
    @Override
    public void onAppEvent(String eventName, String info) {
      Log.d("GoogleAdv", "EVENT NAME = " + eventName + " INFO = " + info);
      if("cliente".equals(eventName)){
        listener.onEventReceived(info);
      }
    }
  };


  private void getAdvBanner() {

    final PublisherAdView adView;
    adView = new PublisherAdView(context);
    // sizeList elements must be library AdSize objects, because the copy is later turned into a
    // typed AdSize array; a null list falls back to the single standard banner size.
    List<com.google.android.gms.ads.AdSize> tmpSize = new ArrayList<>();
    if(sizeList!=null){
      tmpSize.addAll(sizeList);
    }else{
      tmpSize.add(com.google.android.gms.ads.AdSize.BANNER);
    }
    PublisherAdRequest adRequest;

    // Because the list is cleared here, logsToString shows only the latest banner load across all
    // instances.
    logs.clear();
    logs.add("LOADING ADV = " + unitId);

    // Event plus location uses both; event alone adds only targeting; a location without an event
    // falls through to the plain request.
    if(event!=null && location!=null){
      adRequest = getRequest(event,location);
    }else if(event!=null){
      adRequest = getRequest(event);
    }else{
      adRequest = getRequest();
    }


    adView.setAdSizes(tmpSize.toArray(new com.google.android.gms.ads.AdSize[0]));
    adView.setAdUnitId(unitId);
    adView.setAppEventListener(eventListener);
    adView.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        logs.add("onAdLoaded");
        // The success callback fires only while the view has no parent, so loads that happen after
        // the caller has attached it to a layout are not reported again.
        if (adView.getParent() == null && listener != null)
          listener.loadSuccess(adView);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // The view is destroyed before loadFailed receives it, so the view handed over is already
        // unusable.
        adView.destroy();
        logs.add("onAdFailedToLoad with code = " + errorCode);
        if (listener != null) {
          listener.loadFailed(adView);
        }
      }

    });
    adView.loadAd(adRequest);
  }

  private static PublisherAdRequest getRequest() {
    return new PublisherAdRequest.Builder().build();
  }

  private static PublisherAdRequest getRequest(String event) {
    PublisherAdRequest adRequest = null;
    if(event!=null){
      Log.i("GoogleAdv","adRequest setting cliente = " + event);
      // With TEST_ADV_MODE off, the request carries the cliente targeting key and a log entry is
      // recorded; test mode adds the test device instead and records no entry.
      if(TEST_ADV_MODE) {
        adRequest = new PublisherAdRequest.Builder().addCustomTargeting("cliente", event)
                .addTestDevice(testDeviceId).build();
      }else{
        logs.add("addCustomTargeting('cliente', " + event + ")");
        adRequest = new PublisherAdRequest.Builder().addCustomTargeting("cliente", event).build();
      }
    }else {
      adRequest = new PublisherAdRequest.Builder().build();
    }

    return adRequest;
  }


  private static PublisherAdRequest getRequest(String event,Location location) {
    PublisherAdRequest adRequest = null;
    if(event!=null){
      if(TEST_ADV_MODE) {
        adRequest = new PublisherAdRequest.Builder().addCustomTargeting("cliente", event).setLocation(location)
                .addTestDevice(testDeviceId).build();
      }else{
        adRequest = new PublisherAdRequest.Builder().addCustomTargeting("cliente", event).setLocation(location).build();
      }
    }else {
      adRequest = new PublisherAdRequest.Builder().build();
    }

    return adRequest;
  }


}
