/*
 * Declares two no-argument callbacks, one for a home press and one for a long home press.
 */
package idn.dewa.wlb2c.unogg.mime;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
