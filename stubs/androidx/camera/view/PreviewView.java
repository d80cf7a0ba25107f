/**
 * Stand-in for CameraX's PreviewView: a plain view, inflatable from XML, that is its own surface
 * provider and shows no frames.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.Preview;

public class PreviewView extends View implements Preview.SurfaceProvider {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this;
    }
}
