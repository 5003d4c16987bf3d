/*
 * Declares no members; both CacheRecord and its builder implement it.
 */
package app.cache.proto;

public interface CacheRecordOrBuilder
    extends c.b.f.a.b.i_2 {
}
