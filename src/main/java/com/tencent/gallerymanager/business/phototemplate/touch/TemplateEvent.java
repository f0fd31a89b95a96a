/*
 * Carries an event type to EventBus subscribers; TemplateManager reloads templates for types 100,
 * 200 and 300.
 */
package com.tencent.gallerymanager.business.phototemplate.touch;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;

import java.util.ArrayList;

public class TemplateEvent {

    public int eventType;

    public TemplateEvent(int eventId, ArrayList<TemplateInfo> items) {
        eventType = eventId;
    }
}
