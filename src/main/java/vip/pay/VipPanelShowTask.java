/*
 * Runnable that hides the held panel's coupon banner and expands its app list.
 */
package vip.pay;

class VipPanelShowTask implements Runnable {
    VipPanelHolder holder;
    @Override
    public void run() {
        holder.panel.playBottomAnimation();
    }
}
