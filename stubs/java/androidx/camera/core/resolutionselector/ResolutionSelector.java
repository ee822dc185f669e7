// Stand-in for CameraX's ResolutionSelector: it only holds the strategies it was built with.
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
    public final AspectRatioStrategy aspectRatioStrategy;
    public final ResolutionStrategy resolutionStrategy;

    private ResolutionSelector(Builder builder) {
        aspectRatioStrategy = builder.aspectRatioStrategy;
        resolutionStrategy = builder.resolutionStrategy;
    }

    public static final class Builder {
        AspectRatioStrategy aspectRatioStrategy;
        ResolutionStrategy resolutionStrategy;

        /**
         * Left unset this stays null here; CameraX's builder defaults to 4:3 with auto fallback.
         */
        public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) { aspectRatioStrategy = strategy; return this; }

        public Builder setResolutionStrategy(ResolutionStrategy strategy) { resolutionStrategy = strategy; return this; }

        public ResolutionSelector build() { return new ResolutionSelector(this); }
    }
}
