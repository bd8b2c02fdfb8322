/*
 * Selects a server in the background. requestRefresh raises a flag that SelectionWorker picks up;
 * fetchServerList then tries its sources in order, and findFastestServer pings every listed server
 * in parallel on a bounded pool and returns the first one to answer 'SERVICE OK'. A successfully
 * loaded list is also saved in the store as XML for later fallback. Both the listener and the
 * server-list parser are used during a refresh, so they need to be set through their setters
 * first.
 */
package com.solrefen.api.serverselect;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.ClientStore;
import com.solrefen.api.ServerConnection;
import com.solrefen.api.StoreKey;
import com.solrefen.api.exception.ClientException;
import com.solrefen.api.model.ServerInfo;
import com.solrefen.api.parse.ResponseParser;
import com.solrefen.api.parse.ServerListParser;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A server selector class which is responsible for downloading the latest
 * server list, pinging the servers, and finally selecting the first one
 * that answers the ping.
 */
public final class ServerSelector 
{
	ClientLogger logger;
	private ExecutorService executor;
	private SelectionWorker worker;
	private ServerConnection serverService;
	private ClientStore serverListStore;
	/**
	 * Volatile because the caller's thread writes refreshRequested, while the worker thread reads
	 * and clears both flags.
	 */
	volatile boolean refreshRequested;
	volatile boolean selectionInProgress;
	SuggestionsView listener;
	private PingRejectionHandler rejectionHandler;
	private ResponseParser responseParser;
	private ServerListParser serverListParser;

	public ServerSelector(ServerConnection  connection, ClientStore store,
			ClientLogger logger)
	{
        serverService = connection;
        serverListStore = store;
        this.logger = logger;
		rejectionHandler = new PingRejectionHandler(this, logger, (byte) 0);
		// Three core threads, one queue slot and at most ten threads, with idle extra threads
		// ending after two seconds; a task that arrives when ten threads are busy and the slot is
		// full goes to rejectionHandler.
		executor = new ThreadPoolExecutor(3, 10, 2, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(1), new PingThreadFactory(),
				rejectionHandler);
		worker = new SelectionWorker(this, (byte) 0);
		Thread  selectionThread = new Thread(worker);
		selectionThread.setDaemon(true);
		selectionThread.setName("ServerSelectionBackgroundWorker");

		selectionThread.start();
	}

	final List fetchServerList() {
		String currentServer = null;
        try
        {
            // A ClientException here leaves currentServer null, so the stored list is tried next.
            currentServer = listener.getCurrentServerUrl(false);
        }
        catch (ClientException ce)
        {
        }
		List list = null;
		// Sources in order: the current server's /servers, then each server in the stored XML list
		// until one answers, then the predefined URL, with the built-in list as the last resort.
		if (currentServer != null) {
			try {
				list = loadServerList(currentServer + "/servers", false);
			} catch (Exception e) {
				logger.error("Could not get server list from current server", e);
			}
		}
		if (list == null) {
			try {
	            String xml = serverListStore.get(StoreKey.SERVER_LIST_XML);
	    		if (xml != null && xml.length() > 0) {
	        		List servers = serverListParser.parse(xml);
	        		for(ServerInfo server : (List<ServerInfo>) servers){
        				// The assignment inside the condition stops the loop at the first server
        				// whose list loads.
        				if((list = loadServerList(server.getUrl() + "/servers", false)) != null)
        					break;
	        		}
	    		}
			} catch (Exception e) {
				logger.error("Could not get server list from local XML", e);
			}
		}
		if (list == null) {
			try {
				list = loadServerList(serverListStore.getServerListUrl(), true);
			} catch (Exception e) {
				logger.error("Could not get server list from predefined URL", e);
			}
		}
		return list;
	}

	/**
	 * On any fetch or parse failure, null is returned, or the built-in list when builtIn is set
	 * (the last source). Null comes back then only if that list cannot be parsed.
	 */
	private List loadServerList(String url, boolean builtIn) 
	{
		List servers;
		try
		{
			String xml = serverService.fetch(url);
			if (logger.isDebugEnabled())
			{
				logger.debug("Selector: server list XML: " + xml);
			}
			// An error reported inside the response is turned into a failure, so it takes the
			// catch path.
			String error = ResponseParser.getError(xml);
			if (error != null)
			{
				throw new ClientException(error);
			}
			servers = serverListParser.parse(xml);
			// Only a parsed, error-free response is stored, and it replaces the previously stored
			// list.
			serverListStore.put(StoreKey.SERVER_LIST_XML, xml);
		}
		catch (Exception e)
		{
			if(logger.isDebugEnabled())
				logger.error("Could not retrieve server list from " + url, e);
			if (!builtIn)
				return null;
			try
			{
				// built-in fallback list
				servers =
						serverListParser.parse("<?xml version=\"1.0\" encoding=\"utf-8\"?> <Servers><Server Name=\"Middle East\">http://203.0.113.1/beta081</Server><Server Name=\"London\">http://203.0.113.2/beta081</Server><Server Name=\"New York\">http://203.0.113.3/beta081</Server></Servers>");
			}
			catch (ClientException px)
			{
				servers = null;
				if (logger.isDebugEnabled())
				{
					logger.error("Could not retrieve server list from " + url,
							e);
				}
			}
		}
		return servers;
	}

	final ServerInfo findFastestServer(List servers)
	{
		// Null or empty input returns null at once, before any latch or task is created.
		if (servers == null || servers.size() == 0) { return null; }

		SelectedServerHolder selectedWrapper = new SelectedServerHolder(this, (byte) 0);

		// wait for 1st server to report successful ping
		final CountDownLatch successLatch = new CountDownLatch(1);

		/*
		 * Wait for all the servers to report successful or failed ping.
		 */
		final CountDownLatch doneLatch = new CountDownLatch(servers.size());

		/* hand the done latch to the rejection handler */
		rejectionHandler.doneLatch = doneLatch;
		
		
		new PingCompletionWatcher(this, doneLatch,
				successLatch).start();

		/* execute a PingTask for each retrieved server */
		for (int i = 0, size = servers.size(); i < size; i++)
		{
			ServerInfo serverData = (ServerInfo) servers.get(i);

			executor.execute(new PingTask(this, serverData,
					doneLatch, successLatch, selectedWrapper));
		}

		// wait for the first successful ping
		try
		{
			// Blocks until a count-down of the success latch; PingTask counts it down only for a
			// successful ping.
			successLatch.await();
		}
		catch (InterruptedException ie)
		{
			logger.info(
						"Interrupted while waiting for pings",
						ie);
		}

		// The first successful server, or null if the wait ended without one, e.g. on interrupt.
		return selectedWrapper.server;
	}

	/**
	 * Pings the given server and returns its RTT. Returns Long.MAX_VALUE if
	 * failure.
	 */
	final long pingServer(ServerInfo server)
	{
		// Long.MAX_VALUE marks failure: an exception, or any reply other than 'SERVICE OK', leaves
		// it unchanged.
		long rtt = Long.MAX_VALUE;

		try
		{
			long start = System.currentTimeMillis();
				String url = server.getUrl() + "/ping";
				String pingResponse =serverService.fetch(url);

				// Wall-clock time of the fetch, e.g. a start of 1000 and an end of 1240 gives an
				// RTT of 240 ms.
				long elapsed = System.currentTimeMillis() - start;
				if (logger.isDebugEnabled())
				{
					logger.debug(
								"Selector: ping ["
										+ server.getName() + ","
										+ server.getUrl() + "] "
										+ pingResponse + " "
										+ elapsed + " milliseconds");
				}

				if (!"SERVICE OK".equals(pingResponse))
				{
					logger.warn(
								"Selector: ping failed: " + server);
				}
				else
				{
					rtt = elapsed;
				}
		}
		catch (Exception e)
		{
			// ignore this failed pingServer
		}
		return rtt;
	}

	public final void setResponseParser(ResponseParser parser) {
		responseParser = parser;
	}

	public final void setServerListParser(ServerListParser parser) {
		serverListParser = parser;
	}
	
	public final void requestRefresh()
	{
		// A request made while a selection runs is ignored, not queued.
		if (!selectionInProgress) {
			refreshRequested = true;
		}
	}

	public final void setListener(SuggestionsView suggestionsView) {
		listener = suggestionsView;
	}
}
