/*
 * Names four bottom navigation slots, one constant per slot, in order.
 */
package idn.dewa.wlb2c.unogg.enumCol;

public enum BottomNaviKey {

    BOTTOM_ONE,
    BOTTOM_TWO,
    BOTTOM_THREE,
    BOTTOM_FOUR;
}
