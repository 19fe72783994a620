/*
 * Abstract base holding only a public width and height, with no behaviour.
 */
package unnamed;

public abstract class BannerSize {

    public int width;
    public int height;

}
