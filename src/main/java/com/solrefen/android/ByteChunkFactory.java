/*
 * Pool factory that creates each new pooled object as a byte array of the chunk size given at
 * construction.
 */
package com.solrefen.android;

import lib.shared.objects.pool.ObjectFactory;

final class ByteChunkFactory
    implements ObjectFactory
{

    public ByteChunkFactory(ChunkPool owner, int chunkSize)
    {
        this.owner = owner;
        this.chunkSize = chunkSize;
    }

    @Override
    public final Object createObject()
    {
        return new byte[chunkSize];
    }

    private int chunkSize;
    final ChunkPool owner;
}
