// Stand-in for Netroid's (com.vincestyling.netroid.cache) DiskCache, the response cache. The project passes none to
// its RequestQueue, so answers are never cached and the type has no members.
package com.vincestyling.netroid.cache;

public class DiskCache {
}
