/*
 * Completion callback for one uploaded batch. It tells the listener about the batch's records,
 * with success meaning state and retCode are both 0. On any failure it also logs a monitor onError
 * event labelled with the state.
 */
package prinoren;

import com.qq.taf.jce.JceStruct;

import app.service.contract.transport.FinishListener;

import java.util.List;

class ReportCallback implements FinishListener
{

	final EventReporter.ReportListener listener;
	final List events;

	ReportCallback(EventReporter reporter, EventReporter.ReportListener listener, List events)
	{
		this.listener = listener;
		this.events = events;
	}

	@Override
	public void onFinish(int seq, int command, int state, int retCode, JceStruct resp)
	{
		String tag = EventReporter.TAG;
		String msg = "ReportPPReq onFinish() seqNo: " + seq + " cmdId: " + command + " retCode: " + state + " dataRetCode: " + retCode;

		if (this.listener != null)
		{
			boolean success = state == 0 && retCode == 0;
			this.listener.onResult(success, this.events);
		}

		if (state != 0 || retCode != 0)
		{
			PrinoRen.getInstance().onCount("monitor", state);
		}
	}
}
