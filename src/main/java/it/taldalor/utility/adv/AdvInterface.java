package it.taldalor.utility.adv;

/**
 * An ad that FactoryAdv builds and the screens start.
 */
public interface AdvInterface {
  void loadBanner();

  void loadInterstitial();
}
