/*
 * Receives view-tree node callbacks. For a node whose root command id is 2211, it passes the
 * node's tags and the transport guid to the Sampler, which refreshes the stored hit flag. It then
 * reports the node back to TreeCallback with state 1, or with state 2 if anything throws,
 * including a bad tag value.
 */
package prinoren;

import app.service.ServiceManager;
import app.service.contract.tree.TreeCallback;
import app.service.contract.tree.ViewTree;
import app.service.contract.transport.JceTransport;

import java.util.ArrayList;

class ConfigCallback extends TreeCallback.NodeVisitor
{
	final Sampler controller;

	ConfigCallback(Sampler controller)
	{
		this.controller = controller;
	}

	@Override
	public void visit(ViewTree viewTree)
	{
		if (viewTree != null && viewTree.root != null)
		{
			try
			{
				ArrayList<String> levelctrl = viewTree.tags;

				if (viewTree.root.cmdId == 2211)
				{
					JceTransport transport = ServiceManager.getService(JceTransport.class);
					String guid = transport.getGuid();

					this.controller.updateHitState(levelctrl, guid);
				}
				ServiceManager.getService(TreeCallback.class).onNodeChanged(viewTree, 3, 1);
			}
			catch (Exception e)
			{
				ServiceManager.getService(TreeCallback.class).onNodeChanged(viewTree, 3, 2);
				e.printStackTrace();
			}
		}
	}
}
