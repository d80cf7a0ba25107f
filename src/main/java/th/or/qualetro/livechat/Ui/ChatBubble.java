/*
 * Holds one chat row and fills it from a ChatMessage. It tints the balloon, then shows the body as
 * an image, a map pinned at a coordinate, or text that can be copied with a long press. It also
 * sets the time label and font sizes. The body's prefix picks the branch, and each branch leaves
 * exactly one of the image, map and text views visible, because holders are reused for other
 * messages. The map branch starts an async map load. GoogleMapReadyListener then stores the map in
 * mGoogleMap and calls moveMapAndAddMarker.
 */
package th.or.qualetro.livechat.Ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import th.or.qualetro.livechat.ImageViewer.ImageViewerActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.ChatMessage;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.ImageLoaderUtil;

import timber.log.Timber;

public class ChatBubble extends RecyclerView.ViewHolder {

    /**
     * Looked up once in the constructor and refilled by every bind.
     */
    private TextView messageTv, timeView;
    private ImageView imageView;
    private View bubble;

    private MapView mapView;
    private GoogleMap mGoogleMap;
    private ChatMessage mChatMessage;

    private final String TAG = this.getClass().getSimpleName();

    public ChatBubble(View itemView) {
        super(itemView);
        messageTv = itemView.findViewById(R.id.message);
        timeView = itemView.findViewById(R.id.time);
        imageView = itemView.findViewById(R.id.image);
        bubble = itemView.findViewById(R.id.bubble);
        mapView = itemView.findViewById(R.id.map);
    }

    /**
     * Set by bind. The popup menu and the map callback read it later, so they use the context from
     * the latest bind.
     */
    private Context mContext;
    public void bind(final Context context, final ChatMessage chatMessage) {
        this.mChatMessage = chatMessage;
        this.mContext = context;

        Drawable bg = context.getDrawable(R.drawable.balloon_white);
        // Tint priority: a message with any type comes first, then any direction but outgoing, then
        // outgoing.
        if (chatMessage.getType() != null) {
            // SRC_IN keeps the balloon's shape from its alpha and paints it in the given opaque
            // ARGB color, so all three tints share one outline.
            bg.setColorFilter(new PorterDuffColorFilter(0xffECECEC, PorterDuff.Mode.SRC_IN));
        } else if (mChatMessage.getDirection() != ChatMessage.DIRECTION_OUTGOING){
            bg.setColorFilter(new PorterDuffColorFilter(0xffE3F2FD, PorterDuff.Mode.SRC_IN));
        }else {
            bg.setColorFilter(new PorterDuffColorFilter(0xffFFEFEF, PorterDuff.Mode.SRC_IN));
        }

        bubble.setBackground(bg);

        final String message = chatMessage.getMessage();
        // Example: "<image>abc</image>" gives the URL "abc". replace removes every occurrence of
        // either tag, not only the ones at the ends.
        if (message.startsWith("<image>")) {
            // FOR IMAGE
            final String imageUrl = message.replace("<image>", "").replace("</image>", "");
            ImageLoaderUtil.showImageLessResize(imageUrl, imageView, R.drawable.ic_picture_dark, R.drawable.ic_picture_dark);
            imageView.setVisibility(View.VISIBLE);
            messageTv.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image viewer gets the same URL the thumbnail was loaded from.
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putExtra(ImageViewerActivity.IMAGE_PATH, imageUrl);
                    context.startActivity(intent);
                }
            });

        } else if (message.startsWith("<location>")) {
            // Example: "<location>13.7, 100.5</location>" gives "13.7, 100.5", split at the comma
            // and trimmed into 13.7 and 100.5. A body without a comma or with non-numeric parts
            // throws here.
            final String rawLocationString = message.replace("<location>", "").replace("</location>", "");
            String[] splitString = rawLocationString.split(",");
            double latitude = Double.parseDouble(splitString[0].trim());
            double longitude = Double.parseDouble(splitString[1].trim());
            final LatLng destination = new LatLng(latitude, longitude);

            // A MapView must get its lifecycle calls forwarded. onCreate with no saved state and
            // onResume are run on every bind of a location message, before the map is requested.
            mapView.onCreate(null);
            mapView.onResume();
            // The callback fires later, so the pin appears after bind has returned.
            mapView.getMapAsync(new GoogleMapReadyListener(destination));

            mapView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            messageTv.setVisibility(View.GONE);

        } else {
            // FOR TEXT
            messageTv.setText(chatMessage.getMessage());
            imageView.setVisibility(View.GONE);
            messageTv.setVisibility(View.VISIBLE);

            mapView.setVisibility(View.GONE);

            // Only text rows get this listener. Returning false below leaves the long click
            // unconsumed.
            messageTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(mContext, view);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.message, popup.getMenu());

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the copy item is handled. Other items return false. A null
                            // clipboard service skips the copy but still counts as handled.
                            if (item.getItemId() == R.id.copy) {
                                ClipboardManager clipboardManager =
                                        (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clipboardManager != null) {
                                    // Copies the whole message text. "label" is only the clip's
                                    // description.
                                    ClipData clip = ClipData.newPlainText("label", chatMessage.getMessage());
                                    // A failure from setPrimaryClip is logged and reported with a
                                    // failure toast instead of being thrown.
                                    try {
                                        clipboardManager.setPrimaryClip(clip);
                                        Toast.makeText(mContext,
                                                mContext.getResources()
                                                        .getString(R.string.copy_success_message), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Timber.e(e);
                                        Toast.makeText(mContext,
                                                mContext.getResources()
                                                        .getString(R.string.copy_fail_message), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    popup.show();//showing popup menu
                    return false;
            }});

        }

        timeView.setText(timestampToHumanDate(chatMessage.getTime()));
        // The size is applied even when messageTv is hidden. With a preference of 18, the message
        // is 18 sp and the time label 14 sp.
        int fontSize = MyPreferenceManager.getInstance(context).getFontSize();
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        fontSize = fontSize - 4;
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * Carries the coordinate of the bind that made it, so the async callback pins that message's
     * location.
     */
    private class GoogleMapReadyListener implements OnMapReadyCallback {
        private LatLng coordinate;

        GoogleMapReadyListener(LatLng coordinate) {
            this.coordinate = coordinate;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Maps must be initialized before BitmapDescriptorFactory is used in
            // moveMapAndAddMarker.
            MapsInitializer.initialize(mContext.getApplicationContext());
            mGoogleMap = googleMap;
            // With scroll gestures off, the map stays centred on the pin; the toolbar is hidden as
            // well.
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

            moveMapAndAddMarker(coordinate);
        }
    }

    /**
     * Needs mGoogleMap to be set, which is why it is only called from onMapReady.
     */
    private void moveMapAndAddMarker(LatLng latlng) {
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_pin);
        // A recycled holder's map still holds the pin of its earlier message.
        mGoogleMap.clear();
        mGoogleMap.addMarker(
                        new MarkerOptions()
                                .position(latlng)
                                .icon(markerIcon)
                                .draggable(false));

        // Zoom level 13, with no tilt and bearing 0, so north is up.
        CameraPosition cameraPosition = new CameraPosition(latlng, 13, 0, 0);
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Uses the default time zone and locale. Example: today at 09:05 gives "09:05"; the same time
     * on another day gives "09:05 3 Mar".
     */
    private String timestampToHumanDate(long milliSec){
        String HOUR_MIN = "HH:mm";
        String HOUR_MIN_DATE_MON = "HH:mm d MMM";

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSec);
            SimpleDateFormat format;
            if (isToday(calendar)) {
                format = new SimpleDateFormat(HOUR_MIN);
            } else {
                format = new SimpleDateFormat(HOUR_MIN_DATE_MON);
            }
            return format.format(calendar.getTime());
        } catch (NumberFormatException e) {
            return String.valueOf(milliSec);
        }
    }

    private boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    /**
     * Compares era, year and day of year, so the same date a year earlier is not the same day. A
     * null calendar gives false.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1 != null && cal2 != null
                && (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
}
