/*
 * Wraps a Retrofit callback so each request counts as pending work for the Espresso idling
 * resource. The count rises when the wrapper is built and falls before either result is passed on
 * to the wrapped callback.
 */
package th.or.qualetro.livechat.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import th.or.qualetro.livechat.Utils.EspressoIdlingResource;

class CustomCallback<T> implements Callback<T> {

  private Callback<T> mCallback;

  CustomCallback(Callback<T> cb) {
    this.mCallback = cb;
    EspressoIdlingResource.increment();
  }

  @Override
  public void onResponse(Call call, Response response) {
    EspressoIdlingResource.decrement();
    mCallback.onResponse(call, response);
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    EspressoIdlingResource.decrement();
    mCallback.onFailure(call, t);
  }
}
