/*
 * Declares no members of its own, only extending i_2 unchanged.
 */
package app.cache.proto;

import c.b.f.a.b.i_2;

public interface SeedOrBuilder extends i_2 {
}
