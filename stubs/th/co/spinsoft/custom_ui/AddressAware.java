/**
 * Stand-in for the maker's AddressAware: a dialer part that works on the address field.
 */
package th.co.spinsoft.custom_ui;

public interface AddressAware {
    void setAddressWidget(AddressText address);
}
