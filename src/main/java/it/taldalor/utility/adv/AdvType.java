package it.taldalor.utility.adv;

/**
 * The kinds of ad FactoryAdv builds: a Google Ad Manager banner or a plain image.
 */
public enum AdvType {
  GOOGLE,
  STANDARD
}
