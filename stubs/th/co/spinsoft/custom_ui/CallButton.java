/**
 * Stand-in for the maker's CallButton: a click calls the address field's text, or, with the field
 * empty, asks for the latest call log.
 */
package th.co.spinsoft.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CallButton extends Button implements AddressAware {

    public interface CallButtonListener {
        void newOutGoingCall(String numberOrSipAddress);

        void getLatestCallLog();
    }

    private AddressText address;
    private CallButtonListener listener;

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            String numberOrSipAddress = address.getText().toString();
            if (!numberOrSipAddress.isEmpty()) {
                listener.newOutGoingCall(numberOrSipAddress);
            } else {
                listener.getLatestCallLog();
            }
        });
    }

    @Override
    public void setAddressWidget(AddressText address) {
        this.address = address;
    }

    public void setLisTener(CallButtonListener listener) {
        this.listener = listener;
    }
}
