/*
 * Declares no members of its own and only extends c.b.f.a.b.i_2.
 */
package app.cache.proto;

public interface CacheConfigOrBuilder
    extends c.b.f.a.b.i_2 {
}
