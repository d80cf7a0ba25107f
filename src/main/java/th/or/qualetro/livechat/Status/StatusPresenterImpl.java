/*
 * Fills the status text through UserLocationManager. init registers a listener that shows the
 * geocode, or a "can't get location" string on failure. A chosen location is stored in the manager
 * and then shown with its name as a label.
 */
package th.or.qualetro.livechat.Status;

import th.or.qualetro.livechat.Managers.UserLocationManager;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.R;

class StatusPresenterImpl implements StatusPresenter {

    private StatusView mView;

    StatusPresenterImpl(StatusView view) {
        this.mView = view;
    }

    @Override
    public void init() {
        UserLocationManager.GetGeoCoderListener listener = new UserLocationManager.GetGeoCoderListener() {
            @Override
            public void onComplete(LocationImpl location) {
                mView.setStatusText(location.getGeoCode());
            }

            @Override
            public void onFail() {
                // getContext can be null once the fragment is detached; in that case no fail text
                // is set.
                if (mView.getContext() != null) {
                    String failText = mView.getContext().getString(R.string.cant_get_location);
                    mView.setStatusText(failText);
                }
            }
        };

        // With no context, no listener is registered, and the text stays unchanged until the next
        // init.
        if (mView.getContext() != null) {
            UserLocationManager.getInstance(mView.getContext()).addGetGeoCoderListener(listener);
        }
    }

    @Override
    public void onClickStatusBar() {
        mView.startLocationChooserActivity();
    }

    @Override
    public void onChooseLocation(LocationImpl location) {
        // Example: a name of "Home" and a geocode of G give "Home : G". An empty name gives just
        // G.
        String statusText = "";
        if (!location.getLocationName().isEmpty()) {
            statusText += location.getLocationName() + " : ";
        }
        statusText += location.getGeoCode();

        // The location is stored in the manager first, then the text is shown.
        UserLocationManager.getInstance(mView.getContext()).setLocation(location);
        mView.setStatusText(statusText);
    }
}
