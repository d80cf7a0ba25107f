/**
 * Stand-in for the maker's EraseButton: a click deletes the character before the address field's
 * cursor, a long click clears the field.
 */
package th.co.spinsoft.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EraseButton extends Button implements AddressAware {

    private AddressText address;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            int cursor = address.getSelectionStart();
            if (cursor > 0) {
                address.getText().delete(cursor - 1, cursor);
            }
        });
        setOnLongClickListener(view -> {
            address.getText().clear();
            return true;
        });
    }

    @Override
    public void setAddressWidget(AddressText address) {
        this.address = address;
    }
}
