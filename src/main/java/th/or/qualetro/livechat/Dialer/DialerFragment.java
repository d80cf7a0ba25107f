/*
 * Dialer screen: inflates the keypad layout, connects the address field to the erase button, the
 * call button and an optional numpad, and fills the field from any arguments. The last created
 * fragment is kept in a static field, so other code can reach it through instance() and push a
 * number into the address bar. The call button starts an outgoing call through LiveChatManager.
 * For redial it fetches call logs and copies the first outgoing entry's destination into the
 * field. onCreateView must run before resetLayout or displayTextInAddressBar, since both use views
 * that it assigns.
 */
package th.or.qualetro.livechat.Dialer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.List;

import th.co.spinsoft.custom_ui.AddressAware;
import th.co.spinsoft.custom_ui.AddressText;
import th.co.spinsoft.custom_ui.CallButton;
import th.co.spinsoft.custom_ui.EraseButton;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Managers.LiveChatManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.R;

public class DialerFragment extends Fragment {

    /**
     * Set in onCreateView, not at construction; it is null until a view is first created and then
     * points to the most recent fragment.
     */
    private static DialerFragment instance;
    private AddressText mAddress;
    private CallButton callButton;
    private ImageView addContactButton;

    public static DialerFragment instance() {
        return instance;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = this;

        View view = inflater.inflate(R.layout.fragment_dialer,container,false);

        mAddress = view.findViewById(R.id.Adress);
        // Every text change in the address field re-evaluates the add-contact button.
        mAddress.setListener(s -> enableDisableAddContact());

        EraseButton erase = view.findViewById(R.id.Erase);
        erase.setAddressWidget(mAddress);

        callButton = view.findViewById(R.id.Call);
        callButton.setAddressWidget(mAddress);
        callButton.setLisTener(new CallButton.CallButtonListener() {
            @Override
            public void newOutGoingCall(String numberOrSipAddress) {
                // Dials the address field's current text rather than the numberOrSipAddress
                // argument.
                LiveChatManager.getInstance(getActivity()).newOutGoingCall(mAddress.getText().toString());
            }

            @Override
            public void getLatestCallLog() {
                CallLogDaoHelper.getInstance(getActivity()).getAllCallLog(new CallLogDaoHelper.CallLogDaoHelperListener() {
                    @Override
                    public void onGetSuccess(List<CallLog> callLogs) {
                        // first log with direction 0 (outgoing)
                        CallLog lastOutCall = null;
                        // Takes the first log with direction 0, so the result depends on the order
                        // getAllCallLog returns; an empty list or one with no outgoing entry
                        // leaves the field unchanged.
                        for (CallLog callLog: callLogs){
                            if(callLog.getDirection() == 0){
                                lastOutCall = callLog;
                                break;
                            }
                        }
                        if(lastOutCall == null)return;
                        mAddress.setText(lastOutCall.getTo());
                        // Moves the cursor to the end of the restored text so further typing
                        // appends to it.
                        mAddress.setSelection(mAddress.getText().toString().length());
                    }
                });
            }
        });

        AddressAware addressAware = view.findViewById(R.id.numpad);
        // The numpad view may be absent from the layout, so it is linked only when found.
        if (addressAware != null) {
            addressAware.setAddressWidget(mAddress);
        }

        addContactButton = view.findViewById(R.id.addContact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Arguments are optional. SipUri is written even when it is null, while DisplayName and
        // PhotoUri are applied only when present.
        if (getArguments() != null) {
            String sipUri = getArguments().getString("SipUri");
            String displayName = getArguments().getString("DisplayName");
            String pictureUri = getArguments().getString("PhotoUri");

            mAddress.setText(sipUri);
            if (displayName != null){
                mAddress.setDisplayedName(displayName);
            }

            if (pictureUri != null) {
                mAddress.setPictureUri(Uri.parse(pictureUri));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so addContactButton is already assigned when
        // resetLayout uses it.
        resetLayout();
    }

    public void resetLayout() {
        addContactButton.setEnabled(true);
        enableDisableAddContact();
    }

    public void displayTextInAddressBar(String number) {
        mAddress.setText(number);
    }

    /**
     * Only fills the address bar; it does not start a call.
     */
    public void newOutgoingCall(String numberOrSipAddress) {
        displayTextInAddressBar(numberOrSipAddress);
    }

    public void enableDisableAddContact() {
        String value = mAddress.getText().toString();
        if (!value.equals("")) {
            addContactButton.setVisibility(View.INVISIBLE);
        } else {
            addContactButton.setVisibility(View.INVISIBLE);
        }
    }
}
