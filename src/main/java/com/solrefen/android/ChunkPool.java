/*
 * Lends reusable 500000-byte arrays from an ObjectPool and records each one lent, so returnChunks
 * can hand all of them back at once and empty the record. Pool failures are logged and turned into
 * an IOException.
 */
package com.solrefen.android;

import lib.shared.objects.pool.impl.ObjectPool;

import com.solrefen.api.ClientLogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ChunkPool
{

    private static int chunkSize = 500000;
    private ObjectPool chunkPool;
    List borrowedChunks;
    private ClientLogger logger;
    
    public ChunkPool(ClientLogger logger){
    	this.logger = logger;
        chunkPool = new ObjectPool(new ByteChunkFactory(this, chunkSize));
        borrowedChunks = new LinkedList();
    }

    public final byte[] borrowChunk() throws IOException {
    	try {
    		Object chunk = chunkPool.borrowObject();
    		borrowedChunks.add(chunk);
    		return (byte[])chunk;
    	}
    	catch (Exception e){
    		logger.error("CHUNK_POOL borrowObject failed", e);
    		throw new IOException();
        }
    }
    
    /**
     * Gives back every chunk lent since the last call, in borrow order; arrays still held by
     * callers go back to the pool too and can be lent out again.
     */
    public final void returnChunks() throws IOException
    {
    	try {
    		for(Iterator iter = borrowedChunks.iterator(); iter.hasNext();)
    			chunkPool.returnObject(iter.next());
    		borrowedChunks.clear();
    	}
    	catch (Exception e){
    		logger.error("CHUNK_POOL returnObject failed", e);
    		throw new IOException();
        }
    }

}
