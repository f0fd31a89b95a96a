/*
 * UI-thread end of selection when the template's files are already cached: hides the loading view,
 * removes the pending timeout so it cannot later report -1, and hands the template id to the
 * callback.
 */
package com.tencent.gallerymanager.portrait;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;

class ShowTemplateRunnable implements Runnable {

    final ChooseTask task;
    final TemplateInfo template;

    ShowTemplateRunnable(ChooseTask task, TemplateInfo template) {
        this.task = task;
        this.template = template;
    }

    @Override
    public void run() {
        task.loader.hideLoading(task.activity);
        if (task.handler != null) {
            task.handler.removeCallbacks(task.timeoutRunnable);
        }
        task.callback.onResult(template.templateId);
    }
}
