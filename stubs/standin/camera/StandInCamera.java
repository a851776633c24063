/*
 * Stand-in for the device camera, which is not here: Robolectric's camera service has no camera,
 * and CameraX gets no frames from the one it can be given. This adds a phone's back camera (with a
 * flash unit) and front camera, both with autofocus, metering regions and digital zoom up to 4x, to
 * Robolectric's camera service, so that CameraX opens them and binds the SDK's use cases as on a
 * device, and makes one image file what they see: every preview frame the analyzer set on an
 * ImageAnalysis receives (YUV_420_888), and the photo ImageCapture.takePicture hands to its callback
 * (JPEG). As a phone does, it gives the preview's SurfaceView a surface and answers each capture
 * request with its result; CameraX waits for those to report the preview streaming and to complete
 * torch, zoom and focus requests.
 *
 * Its shadows are joined to every test and the example through robolectric.properties, so that all
 * run in one Robolectric sandbox (OpenCV's native library can be loaded by one class loader only).
 * Call StandInCamera.install(imageFile) before the capture screen opens; until then the cameras see
 * nothing and deliver no frame or photo. StandInCamera.see(imageFile) moves the camera to another
 * view. The SDK's own CameraX code runs unchanged.
 */
package standin.camera;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class StandInCamera {

    /** Preview frames come at 10 per second. */
    private static final long FRAME_INTERVAL_MS = 100;

    /** What the camera sees: the image as a JPEG photo and as Y, U and V planes. */
    private static volatile Picture picture;

    private StandInCamera() {}

    /** Adds the back and front cameras to the camera service and makes [image] what they see. */
    public static void install(File image) throws IOException {
        see(image);
        addBackCamera();
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
    }

    /** Makes [image] what the camera sees from the next frame on, as when the camera is moved. */
    public static void see(File image) throws IOException {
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
    }

    /** Adds the back camera alone, for a run that needs no image. */
    public static void addBackCamera() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
    }

    /**
     * A phone camera with the HAL formats and VGA size CameraX binds on Robolectric: autofocus, one
     * metering region each for AF, AE and AWB, digital zoom up to 4x, and a flash unit if it faces back.
     */
    private static void addCamera(String id, int facing) {
        boolean back = facing == CameraCharacteristics.LENS_FACING_BACK;
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {0x21, 0x22, 0x23}) {
            map.addOutputSize(format, new Size(640, 480));
            map.addOutputSize(format, new Size(320, 240));
        }
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, back ? 90 : 270);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, back);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {
                CameraCharacteristics.CONTROL_AF_MODE_OFF, CameraCharacteristics.CONTROL_AF_MODE_AUTO,
                CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 1);
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 4f));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera(id, characteristics);
    }

    /**
     * The preview's display: the SurfaceView that shows the preview gets a surface of the size it
     * asks for, as on a phone, so that CameraX opens its capture session.
     */
    @Implements(SurfaceView.class)
    public static class ShadowPreviewSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override public Surface getSurface() { return surface; }

            @Override
            public void setFixedSize(int width, int height) {
                emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * The capture session: the camera answers each request with its result, and its repeating request
     * with one result a frame, as its stream goes on, until the session is closed. An autofocus trigger
     * starts a scan, which the trigger's result and the next report; then the lens is focused and locked.
     */
    @Implements(CameraCaptureSessionImpl.class)
    public static class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSessionImpl realSession;
        private CaptureRequest repeating;
        private Executor repeatingExecutor;
        private CameraCaptureSession.CaptureCallback repeatingCallback;
        private Thread stream;
        private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
        private int scanResults;

        @Implementation
        @Override
        protected synchronized int setSingleRepeatingRequest(CaptureRequest request, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            repeating = request;
            repeatingExecutor = executor;
            repeatingCallback = callback;
            if (stream == null) {
                stream = new Thread(this::streamResults, "stand-in camera results");
                stream.setDaemon(true);
                stream.start();
            }
            return 1;
        }

        @Implementation
        protected synchronized int captureBurstRequests(List<CaptureRequest> requests, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            for (CaptureRequest request : requests) answer(request, executor, callback);
            return 1;
        }

        @Implementation
        @Override
        protected void close() {
            synchronized (this) {
                if (stream != null) stream.interrupt();
            }
            super.close();
        }

        private void streamResults() {
            try {
                while (true) {
                    synchronized (this) {
                        answer(repeating, repeatingExecutor, repeatingCallback);
                    }
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            } catch (InterruptedException | RejectedExecutionException e) {
                // The session was closed, or its executor shut down: the stream ends.
            }
        }

        private void answer(CaptureRequest request, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            Integer trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
            if (Objects.equals(trigger, CaptureRequest.CONTROL_AF_TRIGGER_START)) {
                afState = CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN;
                scanResults = 2;
            } else if (Objects.equals(trigger, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)) {
                afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
            } else if (afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN && --scanResults == 0) {
                afState = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
            }
            TotalCaptureResult result =
                    TotalCaptureResultBuilder.newBuilder().set(CaptureResult.CONTROL_AF_STATE, afState).build();
            ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
            executor.execute(() -> callback.onCaptureCompleted(realSession, request, result));
        }
    }

    /** Photos: takePicture hands the image, as a JPEG, to the callback on its executor. */
    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class ShadowImageCapture {
        @RealObject private ImageCapture realCapture;

        /** After each test the cameras see nothing again, for the next test. */
        @Resetter
        public static void reset() {
            picture = null;
        }

        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            if (realCapture.getCamera() == null) {
                executor.execute(() -> callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
                return;
            }
            Picture photo = picture;
            if (photo == null) return;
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
                    if (frame == null) continue;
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
