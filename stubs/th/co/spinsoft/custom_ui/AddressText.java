/**
 * Stand-in for the maker's AddressText: the dialer's address field, an EditText that tells its
 * listener of every text change and holds the name and picture of the contact being dialed.
 */
package th.co.spinsoft.custom_ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.EditText;

public class AddressText extends EditText {

    public interface AddressChangedListener {
        void onAddressChanged(String address);
    }

    private AddressChangedListener listener;
    private String displayedName;
    private Uri pictureUri;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AddressChangedListener listener) {
        this.listener = listener;
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }

    public void setPictureUri(Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The view sets its text while it is built, before any listener is given.
        if (listener != null) {
            listener.onAddressChanged(text.toString());
        }
    }
}
