/*
 * Caches page HTML under its redirect target, keeps a map from requested URL to that target, and
 * tracks the last three URLs added. htmlMap is an LRU map capped at maxSize, and evicting a page
 * also drops every redirect that pointed to it, so the two maps stay consistent. All public
 * methods synchronize on the instance.
 */
package app.log2

import app.log2.WebViewLogger.logDebug
import app.log2.WebViewLogger.newBoundedList

class WebSizeCache(
    private val maxSize: Int,
    loadFactor: Float = 0.75f,
    accessOrder: Boolean = true
) {
    /**
     * With maxSize 20 and loadFactor 0.75, this gives 26 + 1 = 27, so the map never has to grow
     * before eviction starts.
     */
    private val initialCapacity = (maxSize / loadFactor).toInt() + 1
    private val redirectMap: HashMap<String, String> = HashMap(initialCapacity)
    /**
     * With accessOrder true, getHtml and hasPage's containsKey count as use, which moves an entry
     * toward the newest end.
     */
    private val htmlMap: LruMap = LruMap(initialCapacity, loadFactor, accessOrder)
    private val recentUrls: MutableList<String> = newBoundedList(3)

    private inner class LruMap(
        initialCapacity: Int,
        loadFactor: Float,
        accessOrder: Boolean
    ) : LinkedHashMap<String, String>(initialCapacity, loadFactor, accessOrder) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean {
            // This is called by LinkedHashMap after each insertion. Returning true removes the
            // eldest entry.
            return shouldEvict(size, eldest)
        }
    }

    private fun shouldEvict(
        size: Int,
        eldest: MutableMap.MutableEntry<String, String>?
    ): Boolean {
        // This runs inside putPage's lock on the same object, so the reentrant lock is taken again
        // without blocking.
        synchronized(this) {
            logDebug("WebSizeCache removeEldestEntry size: $size maxSize: $maxSize")
            if (size <= maxSize) {
                return false
            }
            if (eldest != null) {
                // This removes every redirect whose target is the evicted page, which can be
                // several source URLs.
                redirectMap.values.removeAll { it == eldest.key }
            }
            return true
        }
    }

    @Synchronized
    fun putPage(url: String?, redirectUrl: String?, content: String) {
        logDebug("WebSizeCache set redirect: $url direct: $redirectUrl")
        // If either URL is null, nothing is stored and the content is dropped.
        if (redirectUrl == null || url == null) {
            return
        }
        redirectMap[url] = redirectUrl
        htmlMap[redirectUrl] = content
    }

    @Synchronized
    fun hasPage(url: String?): Boolean {
        // The exact redirect is tried first, then any stored source URL that is a prefix of the
        // given URL.
        val effectiveUrl = getRedirect(url) ?: findRedirectTarget(url)
        return effectiveUrl?.let { htmlMap.containsKey(it) } ?: false
    }

    @Synchronized
    fun getHtml(url: String?): String? = url?.let { htmlMap[it] }

    @Synchronized
    fun getRedirect(url: String?): String? = url?.let { redirectMap[it] }

    @Synchronized
    fun addUrl(url: String) {
        recentUrls.add(url)
    }

    @Synchronized
    fun removeUrl(url: String) {
        recentUrls.remove(url)
    }

    @Synchronized
    fun containsUrl(url: String): Boolean = url in recentUrls

    @Synchronized
    fun findRedirectTarget(originalUrl: String?): String? {
        if (originalUrl == null) return null
        // This returns the first prefix match in HashMap iteration order, which is unspecified
        // when several sources match.
        return redirectMap.entries.find { (source, _) ->
            originalUrl.startsWith(source)
        }?.value
    }
}
