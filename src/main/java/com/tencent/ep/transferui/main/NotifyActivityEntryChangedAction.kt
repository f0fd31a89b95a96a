/*
 * Asks the given view to refresh its activity entry when invoked.
 */
package com.tencent.ep.transferui.main

internal class NotifyActivityEntryChangedAction(
    private val view: DataBackupView
) : Function0<Unit> {

    override fun invoke() {
        view.refreshActivityEntry()
    }
}
