/*
 * Pings one server on a pool thread and stores the round-trip time on it. On success it offers the
 * server to the shared holder, where the first successful task wins, and counts down the success
 * latch. The finally block counts the completion latch down once per run, whether the ping
 * succeeded, failed or threw.
 */
package com.solrefen.api.serverselect;

import com.solrefen.api.model.ServerInfo;

import java.util.concurrent.CountDownLatch;

final class PingTask implements Runnable
{
	private ServerInfo server;
	private CountDownLatch completionLatch;
	private CountDownLatch successLatch;
	private SelectedServerHolder fastestHolder;
	final ServerSelector owner;

	public PingTask(ServerSelector serverSelector, ServerInfo serverInfo, CountDownLatch completionLatch, CountDownLatch successLatch, SelectedServerHolder holder)
	{
		owner = serverSelector;
		server = serverInfo;
		this.completionLatch = completionLatch;
		this.successLatch = successLatch;
		fastestHolder = holder;
	}

	public final void run()
	{
		try
		{
			long pingRTT = owner.pingServer(server);

			server.setPingTime(Long.valueOf(pingRTT));

			// successful RTT
			if (pingRTT < Long.MAX_VALUE)
			{
				// Locking the holder makes the null check and the assignment atomic across
				// concurrent tasks.
				synchronized (fastestHolder)
				{
					if (fastestHolder.server == null)
					{
						fastestHolder.server = server;
					}
				}

				successLatch.countDown();
			}
		}
		catch (Exception e)
		{
			owner.logger.error("could not ping server "
					+ server.getUrl());
		}
		finally
		{
			completionLatch.countDown();
		}
	}

}
