/*
 * Mutable box holding the VipPanelView that the panel tasks act on.
 */
package vip.pay;

class VipPanelHolder {
    VipPanelView panel;
}
