/*
 * Declares no members beyond i_2; Record and its builder implement it.
 */
package app.cache.proto;

import c.b.f.a.b.i_2;

public interface RecordOrBuilder extends i_2 {
}
