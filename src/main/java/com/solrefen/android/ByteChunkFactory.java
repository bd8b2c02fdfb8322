package com.solrefen.android;

import lib.shared.objects.pool.ObjectFactory;

/**
 * Creates new byte arrays of the fixed chunkSize for ChunkPool.
 */
final class ByteChunkFactory
    implements ObjectFactory
{

    public ByteChunkFactory(ChunkPool poolFactory, int i)
    {
        owner = poolFactory;
        chunkSize = i;
    }

    @Override
    public final Object createObject()
    {
        return new byte[chunkSize];
    }

    private int chunkSize;
    final ChunkPool owner;
}
