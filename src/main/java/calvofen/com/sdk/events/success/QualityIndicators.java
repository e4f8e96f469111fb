/*
 * Holds a single float score, fixed at construction and returned unchanged.
 */
package calvofen.com.sdk.events.success;

public class QualityIndicators {
    private final float score;

    public QualityIndicators(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }
}
