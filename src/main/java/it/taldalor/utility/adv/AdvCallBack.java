/*
 * Receives an ad's load outcome, as the loaded object, and its custom events.
 */
package it.taldalor.utility.adv;

public interface AdvCallBack<T,R> {
  void loadSuccess(T adv);
  void loadFailed(T adv);
  void onEventReceived(R adv);
}
