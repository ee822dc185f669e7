// Stand-in for ML Kit's InputImage (ML Kit is not served here): the picture to analyse and the
// rotation that makes it upright.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

public final class InputImage {
    public final Image mediaImage;
    public final Bitmap bitmap;
    public final int rotationDegrees;

    private InputImage(Image mediaImage, Bitmap bitmap, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, null, rotationDegrees);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(null, bitmap, rotationDegrees);
    }
}
