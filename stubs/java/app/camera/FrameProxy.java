// Stand-in for CameraX's ImageProxy, the frame an analyzer receives (named by CameraTask and
// PoseTracker): a YUV_420_888 media Image whose luma plane holds the picture, its rotation and
// its capture time.
package app.camera;

import android.media.Image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class FrameProxy implements ImageHandle {
    public final ImageSource imageSource;
    public final ImageInfo imageInfo;
    public final int width;
    public final int height;
    public volatile boolean closed;

    public FrameProxy(byte[] luma, int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.imageSource = new ImageSource(new FrameImage(luma, width, height, timestampNs));
        this.imageInfo = new ImageInfo(rotation, timestampNs);
    }

    /** Reads an image file (PNG, JPEG, BMP, GIF) as the camera's sensor would see it. */
    public static FrameProxy fromFile(File file, int rotation, long timestampNs) throws IOException {
        BufferedImage picture = ImageIO.read(file);
        if (picture == null) throw new IOException("not an image");
        int w = picture.getWidth(), h = picture.getHeight();
        byte[] luma = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = picture.getRGB(x, y);
                int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
                luma[y * w + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
        }
        return new FrameProxy(luma, w, h, rotation, timestampNs);
    }

    @Override
    public void close() {
        closed = true;
        imageSource.image.close();
    }

    public static final class ImageSource {
        final Image image;

        ImageSource(Image image) { this.image = image; }

        public Image getImage() { return image; }
    }

    public static final class ImageInfo {
        private final int rotation;
        private final long timestamp;

        ImageInfo(int rotation, long timestamp) {
            this.rotation = rotation;
            this.timestamp = timestamp;
        }

        public int getRotation() { return rotation; }

        public long getTimestamp() { return timestamp; }
    }

    /** A YUV_420_888 image: the Y plane carries the picture, U and V are neutral grey. */
    public static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FrameImage(byte[] luma, int width, int height, long timestampNs) {
            this.width = width;
            this.height = height;
            setTimestamp(timestampNs);
            int chroma = ((width + 1) / 2) * ((height + 1) / 2);
            byte[] grey = new byte[chroma];
            java.util.Arrays.fill(grey, (byte) 128);
            planes = new Plane[]{new FramePlane(luma, width, 1), new FramePlane(grey, (width + 1) / 2, 1), new FramePlane(grey.clone(), (width + 1) / 2, 1)};
            mIsImageValid = true;
        }

        @Override public int getFormat() { return android.graphics.ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        private long timestamp;
        @Override public long getTimestamp() { return timestamp; }
        @Override public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * No validity check here: planes stay readable after close, unlike a platform Image, which
         * throws IllegalStateException once closed.
         */
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { mIsImageValid = false; }
    }

    static final class FramePlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(byte[] data, int rowStride, int pixelStride) {
            this.data = data;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return pixelStride; }
        @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data).asReadOnlyBuffer(); }
    }
}
