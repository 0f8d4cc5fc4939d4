package jp.co.cyberagent.android.gpuimage.a;

/**
 * Stand-in for the filter-settings class ("c") of an unpublished, obfuscated gpuimage fork that
 * the app was built against. No registry serves that fork, so this class keeps the obfuscated
 * getter names the app calls and adds plain setters for the values the filter panels change.
 * It only holds values; com.jalralin.collagemaker.filter.ISGPUFilter turns them into pixels on
 * the CPU.
 *
 * Values and their neutral defaults (a new instance changes nothing):
 * brightness c -1..1 (0), contrast d 0..2 (1), hue e -180..180 degrees (0), saturation 0..2 (1),
 * light alpha g 0..1 (0), warmth h -1..1 (0), fade j 0..1 (0), highlights k -1..1 (0),
 * shadows l -1..1 (0), vignette m 0..1 (0), grain n() 0..1 (0), sharpen o 0..1 (0),
 * shadows tint p 0..1 (0), highlights tint q 0..1 (0), shadows/highlights tint colour r/s as a hue
 * in degrees 0..360, alpha t 0..1 (1): how strongly the filter look is mixed over the original.
 */
public class c_2 implements Cloneable {
    private String name;
    private String lookupPath;
    private float brightness = 0f;
    private float contrast = 1f;
    private float hue = 0f;
    private float saturation = 1f;
    private float lightAlpha = 0f;
    private float warmth = 0f;
    private float fade = 0f;
    private float highlights = 0f;
    private float shadows = 0f;
    private float vignette = 0f;
    private float grain = 0f;
    private float sharpen = 0f;
    private float shadowsTint = 0f;
    private float highlightsTint = 0f;
    private float shadowsTintColor = 0f;
    private float highlightsTintColor = 0f;
    private float alpha = 1f;

    public c_2() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Material (filter) name, null for none. */
    public String a() {
        return name;
    }

    /** Path of the filter's lookup image (512x512, 8x8 tiles of 64), null for a built-in look. */
    public String b() {
        return lookupPath;
    }

    public float c() {
        return brightness;
    }

    public float d() {
        return contrast;
    }

    public float e() {
        return hue;
    }

    public float g() {
        return lightAlpha;
    }

    public float h() {
        return warmth;
    }

    public float j() {
        return fade;
    }

    public float k() {
        return highlights;
    }

    public float l() {
        return shadows;
    }

    public float m() {
        return vignette;
    }

    public float n() {
        return grain;
    }

    /** Sets the filter intensity (alpha, read back with t()). */
    public void n(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    public float o() {
        return sharpen;
    }

    public float p() {
        return shadowsTint;
    }

    public float q() {
        return highlightsTint;
    }

    public float r() {
        return shadowsTintColor;
    }

    public float s() {
        return highlightsTintColor;
    }

    public float t() {
        return alpha;
    }

    public float getSaturation() {
        return saturation;
    }

    /** Brightness changed. */
    public boolean A() {
        return brightness != 0f;
    }

    /** Hue changed. */
    public boolean B() {
        return hue != 0f;
    }

    /** Warmth changed. */
    public boolean C() {
        return warmth != 0f;
    }

    /** Fade changed. */
    public boolean D() {
        return fade != 0f;
    }

    /** Vignette changed. */
    public boolean E() {
        return vignette != 0f;
    }

    /** Grain changed. */
    public boolean F() {
        return grain != 0f;
    }

    /** Sharpen changed. */
    public boolean G() {
        return sharpen != 0f;
    }

    /** Shadows tint changed. */
    public boolean H() {
        return shadowsTint != 0f;
    }

    /** Highlights tint changed. */
    public boolean I() {
        return highlightsTint != 0f;
    }

    /** Contrast changed. */
    public boolean J() {
        return contrast != 1f;
    }

    /** Highlights changed. */
    public boolean K() {
        return highlights != 0f;
    }

    /** Shadows changed. */
    public boolean L() {
        return shadows != 0f;
    }

    /** Saturation changed. */
    public boolean M() {
        return saturation != 1f;
    }

    /** Alpha (filter intensity) changed. */
    public boolean N() {
        return alpha != 1f;
    }

    /**
     * True when no adjustment differs from its default (the filter look and its intensity are
     * not adjustments).
     */
    public boolean y() {
        return !(A() || B() || C() || D() || E() || F() || G() || H() || I() || J() || K() || L()
                || M() || lightAlpha != 0f);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLookupPath(String lookupPath) {
        this.lookupPath = lookupPath;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setLightAlpha(float lightAlpha) {
        this.lightAlpha = lightAlpha;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    /** Puts every adjustment back to its default; the look (name, lookup, alpha) stays. */
    public void resetAdjustments() {
        brightness = 0f;
        contrast = 1f;
        hue = 0f;
        saturation = 1f;
        lightAlpha = 0f;
        warmth = 0f;
        fade = 0f;
        highlights = 0f;
        shadows = 0f;
        vignette = 0f;
        grain = 0f;
        sharpen = 0f;
        shadowsTint = 0f;
        highlightsTint = 0f;
        shadowsTintColor = 0f;
        highlightsTintColor = 0f;
    }
}
