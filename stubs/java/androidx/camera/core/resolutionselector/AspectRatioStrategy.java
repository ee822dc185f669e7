// Stand-in for CameraX's AspectRatioStrategy: a preferred ratio and its fallback rule.
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
    public static final int RATIO_4_3 = 0;
    public static final int FALLBACK_RULE_AUTO = 1;
    public static final AspectRatioStrategy RATIO_4_3_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(RATIO_4_3, FALLBACK_RULE_AUTO);

    public final int preferredAspectRatio;
    public final int fallbackRule;

    public AspectRatioStrategy(int preferredAspectRatio, int fallbackRule) {
        this.preferredAspectRatio = preferredAspectRatio;
        this.fallbackRule = fallbackRule;
    }
}
