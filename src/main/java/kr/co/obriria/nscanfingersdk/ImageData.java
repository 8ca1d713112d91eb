package kr.co.obriria.nscanfingersdk;

/**
 * An 8-bit gray image: width * height bytes, row-major.
 */
public class ImageData {
    private int width;
    private int height;
    private byte[] raw;

    public ImageData() {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }
}
