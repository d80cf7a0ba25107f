/**
 * Stand-in for CameraX's Preview use case: no frames are shown. The app binds a preview only to
 * reach the camera's torch.
 */
package androidx.camera.core;

public final class Preview {

    public interface SurfaceProvider {
    }

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
