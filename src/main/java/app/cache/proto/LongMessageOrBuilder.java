/*
 * Common type of LongMessage and its builder; it declares no members itself.
 */
package app.cache.proto;

public interface LongMessageOrBuilder extends c.b.f.a.b.i_2 {}
