package com.android.inputmethod.latin;

/**
 * Frees memory around large allocations (keyboard views, draw buffers, background images).
 */
public final class MemoryMonitor
{
	private static final MemoryMonitor instance = new MemoryMonitor();

	public static MemoryMonitor getInstance()
	{
		return instance;
	}

	/** Before a large allocation: collects garbage when less than a quarter of the heap is free. */
	public void trimCaches()
	{
		Runtime runtime = Runtime.getRuntime();
		if (freeMemory(runtime) < runtime.maxMemory() / 4)
			System.gc();
	}

	/** After an OutOfMemoryError: collects garbage and tells whether that freed memory to try again. */
	public boolean canRetry()
	{
		Runtime runtime = Runtime.getRuntime();
		long before = freeMemory(runtime);
		System.gc();
		return freeMemory(runtime) > before;
	}

	private static long freeMemory(Runtime runtime)
	{
		return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
	}
}
