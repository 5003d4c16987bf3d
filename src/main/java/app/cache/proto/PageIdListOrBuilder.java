package app.cache.proto;

/**
 * Read accessor type for PageIdList.
 */
public interface PageIdListOrBuilder
    extends c.b.f.a.b.i_2 {
}
