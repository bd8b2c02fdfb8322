/*
 * Loops forever on the selector's daemon thread, waking every two minutes to check for a requested
 * refresh. On a request it clears the flag, marks selection in progress, fetches the server list,
 * picks the fastest server and hands the result to the listener, null if none was found. Errors
 * are logged and the loop goes on.
 */
package com.solrefen.api.serverselect;

import com.solrefen.api.model.ServerInfo;

import java.util.List;

final class SelectionWorker implements Runnable {

	final ServerSelector selector;
	
	private SelectionWorker(ServerSelector serverSelector)
	{
		selector = serverSelector;
	}
	public final void run()
	{
            while(true)
                try
                {
                    // The sleep comes first, so even a request made right after start-up waits up
                    // to 120000 ms, two minutes.
                    Thread.sleep(120000L);
                    if(selector.refreshRequested)
                    {
                    	selector.refreshRequested = false;
                    	selector.selectionInProgress = true;
                        if(selector.logger.isDebugEnabled())
                        	selector.logger.debug("Selector: getting best server");
                        List servers = selector.fetchServerList();
                        ServerInfo bestServer = null;
                        if(servers != null)
                        {
                            bestServer = selector.findFastestServer(servers);
                            if(bestServer != null)
                            	selector.logger.info("Selector: selected " + bestServer);
                            else
                            	selector.logger.warn("Selector: didn't find fastest server");
                        }
                        selector.listener.onServerSelected(bestServer);
                    }
                }
                catch(Exception x)
                {
                	selector.logger.error("Selector: Error on server selection asynchronous process", x);
                }
                finally
                {
                	// Runs after every iteration, so selectionInProgress is false again before
                	// each sleep.
                	selector.selectionInProgress = false;
                }
	}

	SelectionWorker(ServerSelector serverSelector, byte accessMarker) {
		this(serverSelector);
	}
}
