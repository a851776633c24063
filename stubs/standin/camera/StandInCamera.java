/*
 * Stand-in for the device camera, which is not here: Robolectric's camera service has no camera,
 * and CameraX gets no frames from the one it can be given. This adds a back camera to Robolectric's
 * camera service, so that CameraX opens it and binds the SDK's use cases as on a device, and makes
 * one image file what that camera sees: every preview frame the analyzer set on an ImageAnalysis
 * receives (YUV_420_888), and the photo ImageCapture.takePicture hands to its callback (JPEG).
 *
 * Join it with @Config(shadows = {StandInCamera.ShadowImageAnalysis.class,
 * StandInCamera.ShadowImageCapture.class}) and call StandInCamera.install(imageFile) before the
 * capture screen opens. The SDK's own CameraX code runs unchanged.
 */
package standin.camera;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.util.Size;
import androidx.camera.core.FlashState;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.impl.TagBundle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class StandInCamera {

    /** Preview frames come at 10 per second. */
    private static final long FRAME_INTERVAL_MS = 100;

    /** What the camera sees: the image as a JPEG photo and as Y, U and V planes. */
    private static volatile Picture picture;

    private StandInCamera() {}

    /** Adds the back camera to the camera service and makes [image] what it sees. */
    public static void install(File image) throws IOException {
        byte[] bytes = Files.readAllBytes(image.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) throw new IOException("Not an image: " + image);
        // A camera's photos are JPEG; an image in another format is encoded as one.
        if (bytes.length < 2 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            bytes = out.toByteArray();
        }
        picture = new Picture(bytes, bitmap);
        addBackCamera();
    }

    /** A back camera without flash, with the HAL formats and VGA size CameraX binds on Robolectric. */
    public static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {0x21, 0x22, 0x23}) {
            map.addOutputSize(format, new Size(640, 480));
            map.addOutputSize(format, new Size(320, 240));
        }
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", characteristics);
    }

    /** Photos: takePicture hands the image, as a JPEG, to the callback on its executor. */
    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class ShadowImageCapture {
        @RealObject private ImageCapture realCapture;

        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            if (realCapture.getCamera() == null) {
                executor.execute(() -> callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
                return;
            }
            Picture photo = picture;
            executor.execute(() -> {
                callback.onCaptureStarted();
                callback.onCaptureSuccess(new StandInImage(
                        ImageFormat.JPEG, photo.width, photo.height, new byte[][] {photo.jpeg},
                        new int[] {photo.width}, null));
            });
        }
    }

    /**
     * Preview frames: once an analyzer is set, a frame of the image goes to it on its executor every
     * FRAME_INTERVAL_MS while the use case is bound to the camera, the next one only after the last
     * is closed (CameraX's keep-only-latest). Frames stop when the analyzer is replaced or its
     * executor is shut down.
     */
    @Implements(value = ImageAnalysis.class, isInAndroidSdk = false)
    public static class ShadowImageAnalysis {
        @RealObject private ImageAnalysis realAnalysis;
        private Thread frames;

        @Implementation
        protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
            reflector(ImageAnalysisReflector.class, realAnalysis).setAnalyzer(executor, analyzer);
            stopFrames();
            frames = new Thread(() -> feed(executor, analyzer), "stand-in camera frames");
            frames.setDaemon(true);
            frames.start();
        }

        private void stopFrames() {
            if (frames != null) frames.interrupt();
            frames = null;
        }

        private void feed(Executor executor, ImageAnalysis.Analyzer analyzer) {
            try {
                while (!(executor instanceof ExecutorService && ((ExecutorService) executor).isShutdown())) {
                    Thread.sleep(FRAME_INTERVAL_MS);
                    if (realAnalysis.getCamera() == null) continue;
                    Picture frame = picture;
                    CountDownLatch closed = new CountDownLatch(1);
                    StandInImage image = new StandInImage(
                            ImageFormat.YUV_420_888, frame.width, frame.height,
                            new byte[][] {frame.y, frame.u, frame.v},
                            new int[] {frame.width, frame.chromaWidth, frame.chromaWidth},
                            closed::countDown);
                    executor.execute(() -> analyzer.analyze(image));
                    closed.await();
                }
            } catch (InterruptedException | RejectedExecutionException e) {
                // The analyzer was replaced, or its executor shut down: no more frames.
            }
        }
    }

    @ForType(ImageAnalysis.class)
    interface ImageAnalysisReflector {
        @Direct
        void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer);
    }

    /** The image, decoded once: its JPEG bytes and its YUV 4:2:0 planes (full-range BT.601). */
    private static final class Picture {
        final byte[] jpeg;
        final int width;
        final int height;
        final int chromaWidth;
        final byte[] y;
        final byte[] u;
        final byte[] v;

        Picture(byte[] jpeg, Bitmap bitmap) {
            this.jpeg = jpeg;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            y = new byte[width * height];
            u = new byte[chromaWidth * chromaHeight];
            v = new byte[chromaWidth * chromaHeight];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = argb[row * width + col];
                    int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                    y[row * width + col] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int i = (row / 2) * chromaWidth + col / 2;
                        u[i] = (byte) clamp(Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128));
                        v[i] = (byte) clamp(Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128));
                    }
                }
            }
        }

        private static long clamp(long value) {
            return Math.max(0, Math.min(255, value));
        }
    }

    /** An image as CameraX hands it over: planes over the stand-in's bytes, closed once used. */
    private static final class StandInImage implements ImageProxy {
        private final int format;
        private final int width;
        private final int height;
        private final PlaneProxy[] planes;
        private final Runnable onClose;
        private final ImageInfo info =
                ImmutableImageInfo.create(TagBundle.emptyBundle(), System.nanoTime(), 0, new Matrix(), FlashState.UNKNOWN);
        private Rect cropRect;

        StandInImage(int format, int width, int height, byte[][] planeBytes, int[] rowStrides, Runnable onClose) {
            this.format = format;
            this.width = width;
            this.height = height;
            this.onClose = onClose;
            cropRect = new Rect(0, 0, width, height);
            planes = new PlaneProxy[planeBytes.length];
            for (int i = 0; i < planes.length; i++) {
                ByteBuffer buffer = ByteBuffer.wrap(planeBytes[i]).asReadOnlyBuffer();
                int rowStride = rowStrides[i];
                planes[i] = new PlaneProxy() {
                    @Override public int getRowStride() { return rowStride; }
                    @Override public int getPixelStride() { return 1; }
                    @Override public ByteBuffer getBuffer() { return buffer; }
                };
            }
        }

        @Override public void close() { if (onClose != null) onClose.run(); }
        @Override public Rect getCropRect() { return cropRect; }
        @Override public void setCropRect(Rect rect) { cropRect = rect != null ? rect : new Rect(0, 0, width, height); }
        @Override public int getFormat() { return format; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        @Override public PlaneProxy[] getPlanes() { return planes; }
        @Override public ImageInfo getImageInfo() { return info; }
        @Override public Image getImage() { return null; }
    }
}
