// Stand-in for the zuo.biao.library OnBottomDragListener (not served by any registry): only what this app calls.
package zuo.biao.library.interfaces;

/**
 * Told about a horizontal swipe across the bottom part of a screen.
 */
public interface OnBottomDragListener {

    /**
     * @param rightToLeft true when the finger moved from right to left
     */
    void onDragBottom(boolean rightToLeft);
}
