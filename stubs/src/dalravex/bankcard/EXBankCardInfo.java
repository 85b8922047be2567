// Stand-in for the bank-card recognition engine's result (the native card scanner behind
// dalravex.bankcard is not in the tree and can't be had): what the engine read from one card.
package dalravex.bankcard;

import android.graphics.Bitmap;

public class EXBankCardInfo {
    /** Number of characters recognised; 0 when nothing was read. */
    public int charCount;
    /** The card area, marked. */
    public Bitmap bitmap;
    /** The whole camera frame. */
    public Bitmap fullImage;
    public String strBankName;
    public String strNumbers;
    /** Recognition start and end, epoch millis. */
    public long timestart;
    public long timeend;
}
