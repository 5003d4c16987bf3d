package app.cache.proto;

/**
 * Declares no members; both PageKey and its builder implement it.
 */
public interface PageKeyOrBuilder
    extends c.b.f.a.b.i_2 {
}
