package unnamed;

/**
 *  Pen position in normalized coordinates.
 */
public final class PenPosition extends NormalizedPoint {
    /**
     * Coordinates start at the NormalizedPoint defaults; the preview panel sets them to -1 itself.
     */
    public PenPosition() {
        super();
    }
}
