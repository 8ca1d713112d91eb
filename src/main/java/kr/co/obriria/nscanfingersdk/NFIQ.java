package kr.co.obriria.nscanfingersdk;

/**
 * NFIQ level (1 best .. 5 worst) with the block quality map common_get_nfiq wrote and the size
 * that was scored.
 */
public class NFIQ {
    private final int nfiqLevel;
    private final byte[] image;
    private final int width;
    private final int height;

    NFIQ(int nfiqLevel, byte[] image, int width, int height) {
        this.nfiqLevel = nfiqLevel;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public int getNfiqLevel() {
        return nfiqLevel;
    }

    public byte[] getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
