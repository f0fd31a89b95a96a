/*
 * Carries a classification notification: an event id plus, depending on which of the four
 * constructors is used, an ImageBucket result, a percentage, or a long timeLineInterrupt value.
 * Fields not set by the chosen constructor keep Java defaults, null or zero.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.service.classification.obj.ImageBucket;

public class ClassifyEvent {
	public int eventId;
	public ImageBucket result;
	public int percent;
	public long timeLineInterrupt;

	public ClassifyEvent(int id, ImageBucket r) {
		this.eventId = id;
		this.result = r;
	}

	public ClassifyEvent(int id) {
		this.eventId = id;
	}

	public ClassifyEvent(int id, long timeLineInterrupt) {
		this.eventId = id;
		this.timeLineInterrupt = timeLineInterrupt;
	}

	public ClassifyEvent(int id, ImageBucket r, int ps) {
		this.eventId = id;
		this.result = r;
		this.percent = ps;
	}

	@Override
	public String toString() {
		// Labels use the m-prefixed names spelled as shown here, not the field names, so log
		// searches must match this text.
		return "ClassifyEvent{" + "mEvent=" + eventId + ", mResult=" + result + ", mPercent=" + percent
				+ ", mTimeLineInertrup=" + timeLineInterrupt + '}';
	}
}
